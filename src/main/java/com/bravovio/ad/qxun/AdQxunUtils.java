/*
 * Requests banners, interstitials, related ads and splash screens from the ad server, and keeps a
 * small SQLite log of shown splash items that is sent with the next splash request. init must run
 * before the database methods, which throw otherwise. requestSplashes calls init itself and reads
 * the logged items into its request body. On a "success" reply it deletes the log, then either
 * hands the response to the caller or preloads the splash images. setupWebView prepares an ad
 * WebView and exposes a package-lookup bridge to page scripts under the name "kankan".
 */
package com.bravovio.ad.qxun;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bravovio.ad.DeviceInfo;
import com.bravovio.ad.modules.ApiBannerResult;
import com.bravovio.ad.modules.ApiInterstitialResult;
import com.bravovio.ad.modules.ApiSplashesResult;
import com.bravovio.ad.modules.ApiWatchingResult;
import com.bravovio.annotations.CalledByNative;
import com.bravovio.image.ImageLoader;
import com.bravovio.util.BodyEncoder;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.HttpClient;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;

/*package*/ class AdQxunUtils {
	/**
	 * Shared helper, created once by init from the application context; it is null until then.
	 */
	private static AdDatabaseHelper dbHelper;

	/**
	 * Shared by banner and interstitial requests. key and position are always written, while
	 * video_id appears only when videoId is non-negative.
	 */
	private static String buildBannerBody(Context context, String key, int videoId, String position) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"device\":").append(DeviceInfo.toJson(context)).append(",");
		sb.append("\"key\":\"").append(key).append("\",");
		if (videoId >= 0) {
			sb.append("\"video_id\":\"").append(videoId).append("\",");
		}
		sb.append("\"position\":\"").append(position).append("\",");
		sb.append("\"timestamp\":").append((int) (System.currentTimeMillis() / 1000)).append("}");
		return sb.toString();
	}
	
	/**
	 * is_vip is written as a bare JSON boolean. shows is an array filled from the splash table by
	 * appendSplashes, so the helper must already exist.
	 */
	private static String buildSplashBody(Context context, String key, boolean isVip, String position) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"device\":").append(DeviceInfo.toJson(context)).append(",");
		sb.append("\"key\":\"").append(key).append("\",");
		sb.append("\"is_vip\":").append(isVip).append(",");
		sb.append("\"position\":\"").append(position).append("\",");
		sb.append("\"shows\":[");
		appendSplashes(sb);
		sb.append("],");
		sb.append("\"timestamp\":").append((int) (System.currentTimeMillis() / 1000)).append("}");
		return sb.toString();
	}
	
	/**
	 * Opens qxunad.db at version 1, whose splash table holds one row per shown splash with an item
	 * id and a creation time in seconds.
	 */
	private static class AdDatabaseHelper extends SQLiteOpenHelper {

		AdDatabaseHelper(Context context) {
			super(context, "qxunad.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE splash (_id INTEGER PRIMARY KEY,item_id INTEGER,created_at INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	
	/**
	 * Logs one shown splash with the current time in seconds. Repeated item ids get separate rows
	 * because item_id is not unique. Rows are reported by the next requestSplashes and deleted
	 * once it succeeds.
	 */
	public static void insertSplashItem(int itemId) {
		if (dbHelper == null) {
			throw new IllegalArgumentException("AdDataUtils call init first");
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues(2);
		values.put("item_id", itemId);
		values.put("created_at", (int)(System.currentTimeMillis() / 1000));
		db.insert("splash", "_id", values);
	}
	
	/**
	 * video_id is always a query parameter and episode_id only when it is non-negative; the reply
	 * is parsed as ApiWatchingResult and passed to listener.
	 */
	public static void requestRelatedAds(int videoId, int episodeId, ResponseCallback listener) {
		HttpRequest request = HttpRequest.get("http://tcad.wedolook.com/api/relatedAds.json")
			.addQuery("video_id", videoId);
        if (episodeId >= 0) {
            request.addQuery("episode_id", episodeId);
        }
		HttpClient.send(request , ApiWatchingResult.class, listener, 0, null);
		
	}
	
	/**
	 * Only the first call creates the helper; the application context is used, so the static
	 * helper keeps no activity alive.
	 */
	public static void init(Context context) {
		if (dbHelper == null) {
			dbHelper = new AdDatabaseHelper(context.getApplicationContext());
		}
	}
	
	/**
	 * Enables JavaScript, DOM storage, database storage and an app cache in the app's cache
	 * directory with no size cap, and turns off file access. It then registers AdJsInterface under
	 * the name "kankan". A null WebView is ignored.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface" })
	public static void setupWebView(final Context context, WebView webView) {
		if (webView == null) {
			return;
		}
		webView.setWebChromeClient(new WebChromeClient() {
        });
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		setting.setDatabaseEnabled(true);
        setting.setDomStorageEnabled(true);
		setting.setAppCacheEnabled(true);
		setting.setAppCachePath(context.getCacheDir().getAbsolutePath());
		setting.setAppCacheMaxSize(Long.MAX_VALUE);
		setting.setAllowFileAccess(false);
		
		
		webView.setDrawingCacheEnabled(true);
		webView.addJavascriptInterface(new AdJsInterface(context), "kankan");
	}
	
	
	/**
	 * Bridge object whose annotated method page scripts can call to look up an installed package.
	 */
	private static class AdJsInterface {
		private Context context;
		public AdJsInterface(Context context) {
			this.context = context;
		}
		@SuppressLint("DefaultLocale")
		@CalledByNative
		@JavascriptInterface
		public String _getPackageInfo(String packageName) {
			String result = "{}";
			PackageInfo info;
			try {
				info = context.getPackageManager().getPackageInfo(packageName, 0);
				if (info != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						result = String.format("{\"package_name\":\"%s\",\"version_name\":\"%s\",\"version_code\":%d,\"first_install\":%d,\"last_update\":%d}",
								info.packageName,
								info.versionName,
								info.versionCode,
								info.firstInstallTime,
								info.lastUpdateTime);
					} else {
						result = String.format("{\"package_name\":\"%s\",\"version_name\":\"%s\",\"version_code\":%d}",
								info.packageName,
								info.versionName,
								info.versionCode);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
			return result;
		}
	}
	
	/**
	 * uniqueId is sent as the body's key field, and the reply is parsed as ApiBannerResult.
	 */
	public static void requestBanner(Context context, String uniqueId, int videoId, String position, ResponseCallback listener) {
		HttpRequest request = HttpRequest.post("http://tcad.wedolook.com/api/1kxun/banner/request")
				.setBody(BodyEncoder.encode(AdQxunUtils.buildBannerBody(context, uniqueId, videoId, position)));
    	HttpClient.send(request, ApiBannerResult.class, listener, 0, null);
    }
	
	public static void requestSplashes(Context context, String uniqueId, boolean isVip, String position, final ResponseCallback listener) {
		// Creates the helper if needed, because buildSplashBody reads the splash log.
		AdQxunUtils.init(context);
		HttpRequest request = HttpRequest.post("http://tcad.wedolook.com/api/splashes")
				.setBody(BodyEncoder.encode(AdQxunUtils.buildSplashBody(context, uniqueId, isVip, position)));
		HttpClient.send(request, ApiSplashesResult.class, new ResponseCallback() {
			@Override
			public void onResponse(ApiResponse response) {
				if (response != null && response.data instanceof ApiSplashesResult) {
					ApiSplashesResult result = (ApiSplashesResult) response.data;
					// Only a success status clears the log, so shown items keep being reported
					// until a request succeeds.
					if ("success".equals(result.status)) {
						AdQxunUtils.clearSplashes();
						// With a listener, the caller gets the response. Without one, the image of
						// every non-null item is preloaded through ImageLoader.
						if (listener != null) {
							listener.onResponse(response);
						} else if(result.items != null){
                            for (ApiSplashesResult.TCApiSplashesResultItem item : result.items) {
                                if(item != null)
                                    ImageLoader.preload(item.imageUrl);
                            }
                        }
					}
				}
			}
		}, 0, null);
	}
	
	/**
	 * Writes rows oldest first as comma-separated objects, with no comma after the last row; an
	 * empty table leaves the array empty. Throws if init has not run.
	 */
	private static void appendSplashes(StringBuilder sb) {
		if (dbHelper == null) {
			throw new IllegalArgumentException("AdDataUtils call init first");
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("splash", null, null, null, null, null, "created_at ASC");
		int itemIdIndex = cursor.getColumnIndex("item_id");
		int createdAtIndex = cursor.getColumnIndex("created_at");
		while (cursor.moveToNext()) {
			sb.append("{");
			sb.append("\"item_id\":").append(cursor.getInt(itemIdIndex)).append(",");
			sb.append("\"created_at\":").append(cursor.getInt(createdAtIndex));
			sb.append("}");
			if (!cursor.isLast()) {
				sb.append(",");
			}
		}
		cursor.close();
	}
	
	/**
	 * Deletes every row of the splash log; throws if init has not run.
	 */
	private static void clearSplashes() {
		if (dbHelper == null) {
			throw new IllegalArgumentException("AdDataUtils call init first");
		}
		dbHelper.getWritableDatabase().delete("splash", null, null);
	}
	
	/**
	 * Reuses the banner body layout and parses the reply as ApiInterstitialResult.
	 */
	public static void requestInterstitial(Context context, String uniqueId, int videoId, String position, ResponseCallback listener) {
		HttpRequest request = HttpRequest.post("http://tcad.wedolook.com/api/1kxun/interstitial_ad2/request")
				.setBody(BodyEncoder.encode(AdQxunUtils.buildBannerBody(context, uniqueId, videoId, position)));
    	HttpClient.send(request, ApiInterstitialResult.class, listener, 0, null);
	}
}
