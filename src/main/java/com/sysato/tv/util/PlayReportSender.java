/*
 * Sends a fire-and-forget play or download report to the configured server: both public methods
 * build the same JSON body, encode it with BodyEncoder and send it with no response callback.
 */
package com.sysato.tv.util;

import android.content.Context;

import com.sysato.service.VideoApi;
import com.sysato.tv.models.api.ApiResult;
import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.settings.ApiConfig;
import com.bravovio.ad.DeviceInfo;
import com.bravovio.util.BodyEncoder;
import com.bravovio.web.HttpClient;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;

public class PlayReportSender {

    /**
     * Same as reportPlayWithSource with source, web address and error left out.
     */
    public static void reportPlay(Context context, String type, int videoId, int position, int style) {
        HttpRequest request = HttpRequest.get(ApiConfig.getServerUrl());
        request.setBody(BodyEncoder.encode(buildReportJson(context, type, videoId, position, style, null, null, null)));
        HttpClient.send(request, ApiResult.class, (ResponseCallback) null, 0, null);
    }

    public static void reportPlayWithSource(Context context, String type, int videoId, int position, int style, String source, String web_address, String error) {
        HttpRequest request = HttpRequest.get(ApiConfig.getServerUrl());
        request.setBody(BodyEncoder.encode(buildReportJson(context, type, videoId, position, style, source, web_address, error)));
        HttpClient.send(request, ApiResult.class, (ResponseCallback) null, 0, null);
    }

    /**
     * Optional fields are skipped when negative or null, and numbers are written as quoted
     * strings. Example: videoId 42, position 3, style 0 and no source give
     * {"device":…,"video_id":"42","episode_id":"3","mp4_script_url":"…","mode":"play"}.
     */
    private static String buildReportJson(Context context, String type, int videoId, int position, int style, String source, String web_address, String error) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"device\":").append(DeviceInfo.toJson(context));
        if (videoId >= 0) {
            sb.append(",\"video_id\":").append("\"").append(videoId).append("\"");
        }
        if (position >= 0) {
            sb.append(",\"episode_id\":").append("\"").append(position).append("\"");
        }
        VideoApi api = VideoApi.getInstance();
        String scriptUrl = api.buildVideoScriptRequest(VideoInfo.parseCategory(type), videoId, position, source, style == 1).getUriStr();
        if (scriptUrl != null) {
            sb.append(",\"mp4_script_url\":").append("\"").append(scriptUrl).append("\"");
        }
        // Style 1 means download mode here and is also passed to the script request as its boolean
        // flag.
        if (style == 1) {
            sb.append(",\"mode\":\"download\"");
        } else {
            sb.append(",\"mode\":\"play\"");
        }
        if (source != null) {
            sb.append(",\"source\":").append("\"").append(source).append("\"");
        }
        if (web_address != null) {
            sb.append(",\"web_address\":").append("\"").append(web_address).append("\"");
        }
        if (error != null) {
            sb.append(",\"error\":").append("\"").append(error).append("\"");
        }
        sb.append("}");
        return sb.toString();
    }
}
