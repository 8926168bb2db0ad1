/*
 * Package-manager helpers. They check whether a package is installed or has a given version name,
 * and launch a package's first launcher activity while recording it as recently used. They also
 * build an AppInfo with icon, label, launch intent and version, and open intent URIs. Each helper
 * queries the PackageManager anew, and none keeps state.
 */
package com.sysato.tv.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.sysato.db.RecentUseAppDb.RecentUseAppDao;
import com.sysato.db.RecentUseAppDb.RecentUseAppInfo;
import com.sysato.tv.models.api.AppInfo;

import java.net.URISyntaxException;
import java.util.List;

public class PackageUtils {

	/*
	 * 检测是否安装指定的软件
	 * @param context
	 * @param packageName：应用包名
	 * @return 是否安装
	 */
	public static boolean isInstalled(Context context, String packageName) {
		boolean ret = false;
		PackageManager pm = context.getPackageManager();
		// Scans every installed package rather than looking one up directly. A null packageName
		// never matches, so the result is false.
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		for (PackageInfo p : pinfo) {
			if (packageName != null && packageName.equals(p.packageName)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/*
	 * 检测当前版本
	 */
	public static boolean hasVersion(Context context, String packageName, String ver) {
		boolean ret = false;
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		for (PackageInfo p : pinfo) {
			if (packageName != null && packageName.equals(p.packageName)) {
				String localVer = p.versionName; // 本机版本号
				// The version name must match exactly, so 2.1 does not match 2.1.0. ver must be
				// non-null once the package is found. A missing package gives false.
				if (ver.equals(localVer)) {
					ret = true;
				}
				break;
			}
		}
		return ret;
	}

	/*
	 * 启动应用
	 */
	public static boolean launchApp(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			// An unknown package is logged and gives false before any intent is built.
			packageInfo = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		if (packageInfo == null) {
			return false;
		}
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageInfo.packageName);

		List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

		if (resolveinfoList != null && resolveinfoList.size() != 0) {
			// Only the first launcher activity is used. Its own package name, not the argument,
			// goes into the component and into the recent-use record.
			ResolveInfo resolveinfo = resolveinfoList.iterator().next();
			if (resolveinfo != null) {
				String pkgName = resolveinfo.activityInfo.packageName;
				String className = resolveinfo.activityInfo.name;

				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// NEW_TASK lets a context that is not an activity start the app.
				// RESET_TASK_IF_NEEDED applies when an existing task for the app is brought
				// forward.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				ComponentName cn = new ComponentName(pkgName, className);

				intent.setComponent(cn);
				context.startActivity(intent);
				
				RecentUseAppInfo appInfo = new RecentUseAppInfo();
				appInfo.appName = resolveinfo.activityInfo.loadLabel(context.getPackageManager()).toString();
				appInfo.packageName = pkgName;
				appInfo.lastUseTime = System.currentTimeMillis();
				RecentUseAppDao.saveRecentApp(appInfo);
				
				return true;
			}
		}
		return false;
	}

	/*
	 * 应用信息
	 */
	public static AppInfo getAppInfo(Context context, String packageName) {
		try {
			PackageManager packageManager = null;
			packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(packageInfo.packageName);

			List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

			// Returns on the first launcher activity, so the loop runs at most once. A package
			// without a launcher activity yields null, as does any exception, such as an unknown
			// name.
			for (ResolveInfo resolveinfo : resolveinfoList) {
				AppInfo info = new AppInfo();
				info.packageName = packageName;
				info.icon = resolveinfo.activityInfo.loadIcon(packageManager);
				info.label = resolveinfo.activityInfo.loadLabel(packageManager).toString();
				String activity = resolveinfo.activityInfo.name;
				ComponentName cn = new ComponentName(packageName, activity);
				Intent intent = new Intent().setComponent(cn);
				info.intent = intent;
				try {
					// The package is looked up twice more here. If that fails, the version falls
					// back to -1 and 1.0.0.
					info.versionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
					String versionName = packageManager.getPackageInfo(packageName, 0).versionName;
					info.versionName = versionName;
				} catch (PackageManager.NameNotFoundException e) {
					info.versionCode = -1; // 本机版本号
					info.versionName = "1.0.0";
				}
				return info;
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/*
	 * 通过URI启动应用
	 */
	public static void openIntentUri(Context context, String openUri) {
		// openUri must be non-null; an empty string does nothing.
		if(openUri.isEmpty()) {
			return ;
		}
		try {
			Intent intent = Intent.parseUri(openUri, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A malformed URI is only logged. An ActivityNotFoundException is not caught here and
			// reaches the caller.
			context.startActivity(intent);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
}
