/*
 * Sends native ad requests and click reports to the ad server as encoded JSON bodies built by
 * hand. Each body starts with the device facts and ends with a timestamp in seconds.
 */
package com.bravovio.ad;

import android.app.Activity;

import com.bravovio.ad.modules.ApiNativeAdsResult;
import com.bravovio.util.BodyEncoder;
import com.bravovio.web.HttpClient;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;

/**
 * House native ads of the ad server.
 */
public class AdApi {

    /**
     * The filters (type, order, tag, area, year) describe the page the ad goes on; null ones are
     * left out.
     */
    public static void loadNativeAds(Activity activity, String key, String type, String order, String tag,
                                     String area, String year, String position, ResponseCallback callback) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // device is embedded as a JSON object, not as a quoted string.
        sb.append("\"device\":").append(DeviceInfo.toJson(activity)).append(",");
        // Each field that is present ends with a comma, so the timestamp written last closes the
        // object with no trailing comma. Fields left null are simply absent.
        appendField(sb, "key", key);
        appendField(sb, "type", type);
        appendField(sb, "order", order);
        appendField(sb, "tag", tag);
        appendField(sb, "area", area);
        appendField(sb, "year", year);
        appendField(sb, "position", position);
        sb.append("\"timestamp\":").append((int) (System.currentTimeMillis() / 1000)).append("}");
        HttpRequest request = HttpRequest.post("http://tcad.wedolook.com/api/1kxun/native_ads/request")
                .setBody(BodyEncoder.encode(sb.toString()));
        // The answer is parsed into ApiNativeAdsResult and handed to callback.
        HttpClient.send(request, ApiNativeAdsResult.class, callback, 0, null);
    }

    public static void reportClick(Activity activity, String id) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"device\":").append(DeviceInfo.toJson(activity)).append(",");
        appendField(sb, "id", id);
        sb.append("\"timestamp\":").append((int) (System.currentTimeMillis() / 1000)).append("}");
        HttpRequest request = HttpRequest.post("http://tcad.wedolook.com/api/1kxun/native_ads/click")
                .setBody(BodyEncoder.encode(sb.toString()));
        // With no result class and no callback, the click report is sent and its answer is
        // ignored.
        HttpClient.send(request, null, (ResponseCallback) null, 0, null);
    }

    private static void appendField(StringBuilder sb, String name, String value) {
        if (value != null) {
            // Writes "name":"value", with the value placed between the quotes as it is.
            sb.append("\"").append(name).append("\":\"").append(value).append("\",");
        }
    }
}
