/*
 * Sends ad tracking reports and never reads the replies. Each public track method picks an
 * endpoint path and an event name, builds a JSON body with a device object and a timestamp in
 * seconds, encodes it with BodyEncoder and posts it through HttpClient with no result class or
 * callback. Three groups share this path: related-ads events keyed by video, episode and item id;
 * video ad events under a per-module path; and splash events. Separately, sendTrackUrl and
 * sendTrackUrls queue tracking URLs on the "other" task queue, where a TrackTask fills in a client
 * timestamp placeholder and requests each URL with a chosen User-Agent.
 */
package com.bravovio.ad;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bravovio.AppEnvironment;
import com.bravovio.task.QueuedTask;
import com.bravovio.task.TaskManager;
import com.bravovio.util.BodyEncoder;
import com.bravovio.web.HttpClient;
import com.bravovio.web.HttpConnectUtils;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;

import java.util.Locale;

public class AdTracker {
	
	/**
	 * Builds the JSON by hand. Negative ids and a null event are left out, and each included field
	 * is written as a JSON string, while timestamp is a bare number. Each optional field ends with
	 * a comma because timestamp always closes the object. For example, videoId 12, episodeId -1,
	 * id 3 and event "show" give
	 * {"device":…,"video_id":"12","id":"3","event":"show","timestamp":…}.
	 */
	public static String buildEventBody(Context context, int videoId, int episodeId, int id, String event) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"device\":").append(DeviceInfo.toJson(context)).append(",");
		if (videoId >= 0) {
			sb.append("\"video_id\":\"").append(videoId).append("\",");
		}
		if (episodeId >= 0) {
			sb.append("\"episode_id\":\"").append(episodeId).append("\",");
		}
		if (id >= 0) {
			sb.append("\"id\":\"").append(id).append("\",");
		}
		if (event != null) {
			sb.append("\"event\":\"").append(event).append("\",");
		}
		// Current time in seconds since the epoch, cast to int.
		sb.append("\"timestamp\":").append((int) (System.currentTimeMillis() / 1000)).append("}");
		return sb.toString();
	}
	
	/**
	 * Same shape as buildEventBody, but for ad events. time is written only when positive, so both
	 * 0 and -1 drop it. position is dropped when it is null or empty. adId and data are kept for
	 * any non-null value, including an empty one.
	 */
	public static String buildAdEventBody(Context context, int videoId, String adId, int time, String data, String position) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"device\":").append(DeviceInfo.toJson(context)).append(",");
		if (videoId >= 0) {
			sb.append("\"video_id\":\"").append(videoId).append("\",");
		}
		if (adId != null) {
			sb.append("\"ad_id\":\"").append(adId).append("\",");
		}
		if (time > 0) {
			sb.append("\"time\":\"").append(time).append("\",");
		}
		if (data != null) {
			sb.append("\"data\":\"").append(data).append("\",");
		}
		if (!TextUtils.isEmpty(position)) {
			sb.append("\"position\":\"").append(position).append("\",");
		}
		sb.append("\"timestamp\":").append((int) (System.currentTimeMillis() / 1000)).append("}");
		return sb.toString();
	}
	
    public static void trackShow(Context context, int videoId, int episodeId, int id) {
    	sendRelatedAdsTrack(context, "show", videoId, episodeId, id);
    }
	
	/**
	 * Passes no result class and no callback, so nothing here looks at the server's reply.
	 */
	private static void sendRelatedAdsTrack(Context context, String event, int videoId, int episodeId, int id) {
		HttpRequest request = HttpRequest.post("http://tcad.wedolook.com/api/relatedAds/track.json")
				.setBody(BodyEncoder.encode(AdTracker.buildEventBody(context, videoId, episodeId, id, event)));
		HttpClient.send(request, null, (ResponseCallback) null, 0, null);
	}
    
    /**
     * With a null adId and time -1, the request body carries only device, position and timestamp.
     */
    public static void trackRequest(Context context, String moduleName, String position){
    	sendVideoTrack(context, moduleName, "request", null, -1, null, position);
    }
    
    public static void trackClosed(Context context, String moduleName, String adId, int time, String position) {
    	sendVideoTrack(context, moduleName, "closed", adId, time, null, position);
    }
    
    public static void trackVideoShow(Context context, String moduleName, String adId, String position) {
    	sendVideoTrack(context, moduleName, "show", adId, -1, null, position);
    }
    
    /**
     * The error text travels in the body's data field under the event name "error_track"; no other
     * track method fills data.
     */
    public static void trackError(Context context, String moduleName, String adId, String error, String position) {
    	sendVideoTrack(context, moduleName, "error_track", adId, -1, error, position);
    }
    
    /**
     * moduleName is formatted into the path and the event is appended after the trailing slash, so
     * module "m" and event "click" end in /api/m/video/click. The body always passes -1 for the
     * video id, so video_id is never sent from here.
     */
    private static void sendVideoTrack(Context context, String moduleName, String event, String adId, int time, String data, String position) {
    	HttpRequest request = HttpRequest.post(String.format("http://tcad.wedolook.com/api/%s/video/", moduleName) + event)
    			.setBody(BodyEncoder.encode(AdTracker.buildAdEventBody(context, -1, adId, time, data, position)));
    	HttpClient.send(request, null, (ResponseCallback) null, 0, null);
    }
    
    public static void trackSkipped(Context context, String moduleName, String adId, int time, String position) {
    	sendVideoTrack(context, moduleName, "skipped", adId, time, null, position);
    }
    
    public static void trackCompleted(Context context, String moduleName, String adId, int time, String position) {
    	sendVideoTrack(context, moduleName, "completed", adId, time, null, position);
    }
    
    public static void trackClick(Context context, String moduleName, String adId, int time, String position) {
    	sendVideoTrack(context, moduleName, "click", adId, time, null, position);
    }
    
    public static void trackPause(Context context, String moduleName, String adId, int time, String position) {
    	sendVideoTrack(context, moduleName, "pause", adId, time, null, position);
    }
    
    public static void trackResume(Context context, String moduleName, String adId, int time, String position) {
    	sendVideoTrack(context, moduleName, "resume", adId, time, null, position);
    }

    public static void trackSplashShow(Context context, String adId, String position) {
    	sendSplashTrack(context, "show_track", adId, position);
    }
    
    /**
     * Appends the event to the splashes path and sends only the ad id and position; time -1 keeps
     * the time field out of the body.
     */
    private static void sendSplashTrack(Context context, String event, String id, String position) {
    	HttpRequest request = HttpRequest.post("http://tcad.wedolook.com/api/splashes/" + event)
    			.setBody(BodyEncoder.encode(AdTracker.buildAdEventBody(context, -1, id, -1, null, position)));
    	HttpClient.send(request, null, (ResponseCallback)null, 0, null);
    }
    
    public static void trackSplashClick(Context context, String adId, String position) {
    	sendSplashTrack(context, "click_track", adId, position);
    }
    
    public static void trackShowDetail(Context context, int videoId, int episodeId, int id) {
    	sendRelatedAdsTrack(context, "show_detail", videoId, episodeId, id);
    }
    
    public static void trackClose(Context context, int videoId, int episodeId, int id) {
    	sendRelatedAdsTrack(context, "close",videoId,episodeId,id);
    }
    
    public static void trackClick(Context context, int videoId, int episodeId, int id) {
    	sendRelatedAdsTrack(context, "click", videoId, episodeId, id);
    }
	
	/**
	 * A null or empty URL is dropped before anything is queued; the request itself runs later,
	 * when TaskManager starts the task.
	 */
	public static void sendTrackUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			TaskManager.submit("other", new TrackTask(url));
		}
	}
	
	public static void sendTrackUrls(String[] urls) {
		if (urls != null && urls.length > 0) {
			TaskManager.submit("other", new TrackTask(urls));
		}
	}
	
	/**
	 * Holds either a single URL or an array, depending on which constructor was used; onStart
	 * checks both fields, so either form is sent.
	 */
	private static class TrackTask extends QueuedTask {
		private String url;
		private String[] urls;
		
		public TrackTask(String url) {
			this.url = url;
		}
		
		public TrackTask(String[] urls) {
			this.urls = urls;
		}
		
		@Override
		protected void onStart() {
			// Array URLs are requested one after another in array order, and each gets its own
			// fresh timestamp.
			if (urls != null && urls.length > 0) {
				for (String url : urls) {
	    			url = replaceTimestamp(url);
	    			HttpRequest request = new HttpRequest(url);
	    			// A URL whose host passes isImrHost gets the app-built User-Agent; every other
	    			// URL gets the platform's http.agent system property.
	    			if (isImrHost(url)) {
	    				request.addHeader("User-Agent", buildUserAgent());
	    			} else {
	    				request.addHeader("User-Agent", System.getProperty("http.agent"));
	    			}
	    			HttpConnectUtils.connect(request);
				}
			}
			if (url != null) {
    			url = replaceTimestamp(url);
    			HttpRequest request = new HttpRequest(url);
    			if (isImrHost(url)) {
    				request.addHeader("User-Agent", buildUserAgent());
    			} else {
    				request.addHeader("User-Agent", System.getProperty("http.agent"));
    			}
    			HttpConnectUtils.connect(request);
			}
		}
		
	}
	
	/**
	 * Joins the app version, the platform name, the OS release and the default locale's language;
	 * for example, version 3.1 on Android 9 in English ends in 3.1(Android;9;en).
	 */
	private static String buildUserAgent() {
		return String.format("QianXun%s(%s;%s;%s)",
				AppEnvironment.appVersion,
				"Android", Build.VERSION.RELEASE, Locale.getDefault().getLanguage());
	}

	/**
	 * replaceAll takes a regex, but the placeholder holds no regex metacharacters, so each
	 * occurrence is matched literally and replaced with the current time in milliseconds.
	 */
	private static String replaceTimestamp(String url) {
		if (url != null && url.contains("%TS_CLIENT%")) {
			return url.replaceAll("%TS_CLIENT%", String.valueOf(System.currentTimeMillis()));
		}
		return url;
	}
	
	/**
	 * Only the parsed host is compared, and it must match exactly. Scheme, port and path don't
	 * matter, a subdomain does not match, and a URL with no host returns false.
	 */
	private static boolean isImrHost(String url) {
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		if ("secure-gl.imrworldwide.com".equals(host)) {
			return true;
		}
		return false;
	}
	
	
}
