/*
 * Asks the ad server whether a pre-roll ad is available for a video and reports the answer to an
 * AdCallback on the main thread. sendPreRequest posts the request and, at the same time, schedules
 * timeoutTask; whichever comes first, the response callback or the timeout, decides the outcome.
 * The callback cancels the timeout. The timeout path clears the listener, and every path checks it
 * first, so one call of sendPreRequest leads to at most one of onSuccess or onFailure.
 */
package com.bravovio.ad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bravovio.ad.modules.ApiCheckPreCinemaResult;
import com.bravovio.util.BodyEncoder;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.HttpClient;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;

public class PixelPreRequest {
	private Context context;
	private AdCallback listener;
	private Handler handler;
	private int videoId;
	/**
	 * Set from seconds in the constructor; the three-argument constructor passes 1, giving 1000
	 * ms.
	 */
	private int timeoutMillis;
	
	
	public PixelPreRequest(Context context, int videoId, AdCallback listener) {
		this(context, videoId, listener, 1);
	}
	
	public PixelPreRequest(Context context, int videoId, AdCallback listener, int timeoutSeconds) {
		handler = new Handler(Looper.getMainLooper());
		this.context = context;
		this.videoId = videoId;
		this.listener = listener;
		timeoutMillis = timeoutSeconds * 1000;
		
	}
	
	public void sendPreRequest() {
		HttpRequest request = HttpRequest.post("http://tcad.wedolook.com/api/pixel/media/video/pre_request")
				.setBody(BodyEncoder.encode(buildPreRequestBody(context, videoId)));
		HttpClient.send(request, ApiCheckPreCinemaResult.class, preRequestCallback, 0, null);
		// If no response arrives within timeoutMillis, timeoutTask reports failure and clears the
		// listener.
		handler.postDelayed(timeoutTask, timeoutMillis);
	}
	
	
	// Reports failure once, either on timeout or when no pre-roll is available
	private final Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onFailure();
			}
			// Clearing the listener makes a late response skip both callbacks.
			listener = null;
		}
	};
	
	private final ResponseCallback preRequestCallback = new ResponseCallback() {
		@Override
		public void onResponse(ApiResponse response) {
			// Cancels the pending timeout first, so a response that arrives in time does not also
			// trigger onFailure.
			handler.removeCallbacks(timeoutTask);
			if (response != null && response.data instanceof ApiCheckPreCinemaResult) {
				final ApiCheckPreCinemaResult result = (ApiCheckPreCinemaResult) response.data;
				if (result.available && listener != null) {
					// adType is overwritten with a fixed tag before it is handed to onSuccess.
					result.adType = "pixelmedia-pre";
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Rechecked on the main thread when the posted runnable actually runs.
							if (listener != null) {
								listener.onSuccess(result.adType);
							}
						}
					});
					return;
					
				}
			}
			// A null response, an unexpected data type or an unavailable result all reuse
			// timeoutTask, posted to the main thread, to report failure and clear the listener.
			if (listener != null) {
				handler.post(timeoutTask);
			}
		}
	};
	
	
	/**
	 * The body holds the device, the TCAD_ID manifest meta-data value as key, the video id when it
	 * is non-negative, and a timestamp in seconds. If the package lookup fails, the key field is
	 * left out.
	 */
	private static String buildPreRequestBody(Context context, int videoId) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"device\":").append(DeviceInfo.toJson(context)).append(",");
		
		try {
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            String key = bundle.getString("TCAD_ID");
			sb.append("\"key\":\"").append(key).append("\",");
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		
		
		if (videoId >= 0) {
			sb.append("\"video_id\":\"").append(videoId).append("\",");
		}
		sb.append("\"timestamp\":").append((int) (System.currentTimeMillis() / 1000)).append("}");
		return sb.toString();
	}
}
