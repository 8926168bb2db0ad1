/*
 * Launches other apps, and downloads and installs APK files. openPackageOrUri starts either a
 * package's launcher activity, which it records as recently used, or an intent URI. downloadApk
 * refuses a url that is already downloading by checking a shared synchronized set, then queues a
 * DownloadTask. That task picks a save folder, reuses or resumes an earlier file, checks the MD5
 * and passes the result to the system package installer. Listener callbacks report start, success
 * and failure from inside the task.
 */
package com.sysato.tv.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.sysato.db.RecentUseAppDb.RecentUseAppDao;
import com.sysato.db.RecentUseAppDb.RecentUseAppInfo;
import com.sysato.tvboy.R;
import com.bravovio.AppEnvironment;
import com.bravovio.task.QueuedTask;
import com.bravovio.task.TaskManager;
import com.bravovio.util.FileUtils;
import com.bravovio.util.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;

public class AppManager {
	
	/**
	 * Holds the urls with a download in progress. Every access is synchronized on the set itself,
	 * so the check in downloadApk and the removal in the task hooks do not interleave.
	 */
	private static final HashSet<String> downloadingUrls = new HashSet<String>();
	
	public static void openPackageOrUri(final Context context, final String packageName, final String openUri){
		// With an empty uri, the package's launcher activity is started directly. With a non-empty
		// uri, the uri wins and packageName is not used at all.
		if (TextUtils.isEmpty(openUri)) {
			try {
				PackageManager packageManager = context.getPackageManager();
		        Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
		        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		        launchIntent.setPackage(packageName);
		        
		        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(launchIntent, 0);
		        if (resInfos != null && resInfos.size() > 0) {
		        	// Only the first matching launcher activity is started. The recent-use record
		        	// is saved only after startActivity returns without throwing.
		        	ResolveInfo info = resInfos.get(0);
		        	
		        	if (info != null) {
		    			String pkgName = packageName;
		    			String mainName = info.activityInfo.name;
		    
		    			Intent intent = new Intent();
		    			intent.setComponent(new ComponentName(pkgName, mainName));
		    			
		    			context.startActivity(intent);
		    			
		    			RecentUseAppInfo appInfo = new RecentUseAppInfo();
		    			appInfo.appName = info.activityInfo.loadLabel(packageManager).toString();
		    			appInfo.packageName = packageName;
		    			appInfo.lastUseTime = System.currentTimeMillis();
		    			RecentUseAppDao.saveRecentApp(appInfo);
		    		}
		        }
			}
			catch (ActivityNotFoundException e) {
			}
		} else {
			try {
	    		// First the uri is tried as an intent URI. Any exception falls through to the
	    		// plain ACTION_VIEW attempt below, and a successful start returns early.
	    		Intent intent = Intent.parseUri(openUri, 0);
				context.startActivity(intent);
				return;
			} 
			catch (ActivityNotFoundException e) {
			} 
			catch (URISyntaxException e) {
			}
			catch (Exception e) {
			}
			
	    	// As a fallback, the uri is viewed as data, for example an http link. If nothing
	    	// handles it, the failure is silently dropped.
	    	try {
	    		Intent intent = new Intent(Intent.ACTION_VIEW);
	    		intent.setData(Uri.parse(openUri));
				context.startActivity(intent);
			} 
	    	catch (ActivityNotFoundException e) {
			}
		}
	}
	
	public static interface DownloadListener {
		void onStart();
		
		void onSuccess();
		
		void onFailure();
	}
	
	/**
	 * An empty url does nothing, and no listener method is called. A url already in
	 * downloadingUrls shows a toast and returns without queueing a second task.
	 */
	public static void downloadApk(final Context context, final String url, final String md5, final DownloadListener listener) {
		if (!TextUtils.isEmpty(url)) {
			synchronized (downloadingUrls) {
				if (downloadingUrls.contains(url)) {
					Toast.makeText(context, R.string.downloading_app, Toast.LENGTH_SHORT).show();
					return;
				}
				
				downloadingUrls.add(url);
			}
			
			TaskManager.submit(new DownloadTask(context, url, md5, listener));
		}
	}
	
	/**
	 * Returns true only when the package manager knows the name. An empty name or an unknown
	 * package gives false.
	 */
	public static boolean isPackageInstalled(final Context context, final String packageName) {
		boolean result = false;
		
		if (!TextUtils.isEmpty(packageName)) {
			PackageManager pm = context.getPackageManager();
			try {
				PackageInfo info = pm.getPackageInfo(packageName, 0);
				if (info != null) {
					result = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		
		return result;
	}

	private static boolean installApk(Context context, String path) {
		boolean result = false;
		
		if (!TextUtils.isEmpty(path)) {
			// The installer reads the file by its path, so a copy in the app's own folder must be
			// readable to it.
			new File(path).setReadable(true, false);
			String pathUrl = path;
			if (!pathUrl.startsWith("file://")) {
				pathUrl = "file://" + path;
			}
			
			Uri uri = Uri.parse(pathUrl);
			Intent intent = new Intent("android.intent.action.VIEW", uri);
	
			intent.setData(uri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// NEW_TASK lets a context that is not an activity start the installer.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Targets the installer activity by its explicit class name. If that component is
			// absent, startActivity throws and the method returns false.
			intent.setClassName("com.android.packageinstaller",
					"com.android.packageinstaller.PackageInstallerActivity");
	
			try {
				context.startActivity(intent);
				result = true;
			} catch (ActivityNotFoundException e) {
			}
		}
		
		return result;
	}
	
	/**
	 * Runs one whole download inside onStart. The url, the expected md5 (empty means no check) and
	 * the optional listener are fixed at construction.
	 */
	private static class DownloadTask extends QueuedTask {
		private String url;
		private String md5;
		private DownloadListener listener;
		
		public DownloadTask(Context context, String url, String md5, DownloadListener listener) {
			super(context);
			this.url = url;
			this.md5 = md5;
			this.listener = listener;
		}
		
		@Override
		public void onStart() {
			String url = this.url;
			String saveDir = "";
			
			// Uses external storage when it is mounted, otherwise the app's private files folder.
			// The private path gets a trailing slash so that saveDir + fileName forms a valid
			// path.
			if (AppEnvironment.externalStorageMounted) {
				saveDir = AppEnvironment.externalStorageDir;
			} else {
				saveDir = context.getFilesDir().getAbsolutePath() + "/";
			}
		
			File dir = new File(saveDir);
		    boolean b = dir.exists();
		    if (!b) {
		    	// Only one folder level is created. If it cannot be made, the listener gets
		    	// onFailure without ever getting onStart.
		    	b = dir.mkdir();
		    	if (!b) {
		    		if (listener != null) {
		    			listener.onFailure();
		    		}
		    		
		    		return;
		    	}
		    }

		    if (listener != null) {
	    		listener.onStart();
	    	}
		    
		    int p = url.lastIndexOf("?");
			if (p <= 0) {
				p = url.length();
			}
			String fileName = url.substring(url.lastIndexOf('/', p - 1) + 1, p);
			String path = saveDir + fileName;
			File dstFile = new File(path);
			// An existing file that passes the md5 check is installed with no network access; when
			// md5 is empty, any existing file counts as passing. A file that fails the check is
			// deleted and fetched again.
			if (dstFile.exists() && (TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(Md5Utils.getFileMd5(dstFile)))) {
				installApk(context, path);
				
				if (listener != null) {
					listener.onSuccess();
				}
				
				return;
			}
			else if (dstFile.exists()){
				dstFile.delete();
			}

			// Data is written to path_tmp first and renamed only after it is verified, so a
			// half-written file never sits at the final path.
			File tmpFile = new File(path + "_tmp");
			long completeFileSize = 0;

			HttpURLConnection conn = null;
			int repCode = 0;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestProperty("Connection", "keep-alive");
				conn.setRequestProperty("User-Agent", "stagefright/1.2 (Linux;Android 4.4.2)");
				// resume a partial download
				completeFileSize = tmpFile.length();
				// A leftover tmp file of, say, 1000 bytes makes the request ask for bytes=1000-
				// onward.
				if (completeFileSize > 0) {
					conn.setRequestProperty("Range", "bytes=" + completeFileSize + "-");
				}

				conn.setConnectTimeout(5*1000);
				conn.setReadTimeout(20*1000);
				conn.setInstanceFollowRedirects(true);
				HttpURLConnection.setFollowRedirects(true);

				repCode = conn.getResponseCode();
				// Redirects are followed by hand until a code other than a redirect arrives. Each
				// hop opens a new connection to the Location header and copies the timeouts and
				// the two headers.
				while (repCode == HttpURLConnection.HTTP_MOVED_TEMP || repCode == HttpURLConnection.HTTP_MOVED_PERM) {
					String newUrl = conn.getHeaderField("Location");
					conn = (HttpURLConnection) new URL(newUrl).openConnection();
					conn.setConnectTimeout(5*1000);
					conn.setReadTimeout(20*1000);
					conn.addRequestProperty("Connection", "keep-alive");
					conn.addRequestProperty("User-Agent", "stagefright/1.2 (Linux;Android 4.4.2)");
					repCode = conn.getResponseCode();
				}

			} catch (IOException e) {
			}

			// repCode stays 0 when the request throws, which lands in the default case and reports
			// failure.
			switch (repCode) {
			case HttpURLConnection.HTTP_OK:
			case HttpURLConnection.HTTP_PARTIAL:
				InputStream in = null;
				FileOutputStream fos = null;
				try {
					int size = conn.getContentLength();

					byte[] buf = new byte[65536];
					int r = 0;
					int lastTime = (int)(System.currentTimeMillis()/1000);
					int now = 0;
					in = conn.getInputStream();
					// The file is appended to only on 206 Partial Content. A 200 means the server
					// sent the whole file, so the tmp file is overwritten.
					fos = new FileOutputStream(tmpFile, repCode == HttpURLConnection.HTTP_PARTIAL);
					do {
						if ((r = in.read(buf)) > 0) {
							if (size > 0) {
								now = (int)(System.currentTimeMillis()/1000);
								if (now > lastTime) {
									lastTime = now;
								}
							}

							fos.write(buf, 0, r);
						}
					} while (r != -1);
					fos.close();
					in.close();

					// On an md5 mismatch or a failed rename, the tmp file is removed, so the next
					// attempt starts from zero.
					if ((TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(Md5Utils.getFileMd5(tmpFile))) && tmpFile.renameTo(dstFile)) {

					} else {
						tmpFile.delete();
						if (listener != null) {
			    			listener.onFailure();
			    		}
			    		
			    		return;
					}
				} catch (IOException e) {
					conn.disconnect();
					
					if (listener != null) {
		    			listener.onFailure();
		    		}
		    		
		    		return;
				} finally {
					FileUtils.closeQuietly(fos);
					FileUtils.closeQuietly(in);
					conn.disconnect();
				}

				break;
			default:
				if (listener != null) {
	    			listener.onFailure();
	    		}
	    		
	    		return;
			}
			
			// This point is reached only after the verified file has been renamed to path.
			installApk(context, path);
			
			if (listener != null) {
    			listener.onSuccess();
    		}
		}
		
		@Override
		protected void onSuccess() {
			
			// Removing the url lets a later downloadApk call for it queue a new task.
			synchronized (downloadingUrls) {
				downloadingUrls.remove(url);
			}
			
		}

		@Override
		protected void onFailure() {
			
			synchronized (downloadingUrls) {
				downloadingUrls.remove(url);
			}
			
		}
	}
}
