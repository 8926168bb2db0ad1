/*
 * Builds tracking events as JSON and posts them to fixed tracking endpoints without waiting for a
 * reply. Each builder stamps its event with the current time and device details. buildVideoTrack
 * and buildProgramTrack return fastjson objects, while the other builders return org.json strings.
 * Each post method encodes the string body with BodyEncoder and sends it with no response type and
 * no callback, so failures never reach the caller.
 */
package com.sysato.tv.helper.tracking;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.bravovio.ad.DeviceInfo;
import com.bravovio.util.BodyEncoder;
import com.bravovio.web.HttpClient;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;

import org.json.JSONException;

public class TrackingReporter {

    private static final String TAG = TrackingReporter.class.getSimpleName();

    private static final String THIRD_PARTY_TRACK_URL = "http://thirdparty.tracker.example/api/track/index";
    private static final String TV_PLAY_TRACK_URL = "http://play.tracker.example/video_kankan_tags/v2/api/videos/playTrack.json";
    private static final String SEARCH_SUGGESTION_CLICK_URL = "http://station.tracker.example/api/track/uploadSearchSuggestionClick";
    private static final String PAY_PAGE_OPEN_URL = "http://station.tracker.example/api/track/paymentPageOpen";
    private static final String HOMEPAGE_CHILD_MENU_CLICK_URL = "http://station.tracker.example/api/track/homepageChildMenuClick";

    /**
     * timestamp is in milliseconds, and searIndex is stored as search_position.
     */
    public static JSONObject buildVideoTrack(Context context, String type, int videoId, int searIndex){
        long cur = System.currentTimeMillis();
        JSONObject track = new JSONObject();
        track.put("timestamp", cur);
        track.put("devices_info", DeviceInfo.forFastJson(context));
        track.put("type", type);
        track.put("video_id", videoId);
        track.put("search_position", searIndex);
        return track;
    }

    /**
     * name is stored under program_id, and keepTime is stored as given with no unit change.
     */
    public static JSONObject buildProgramTrack(Context context, String type, String name, long keepTime){
        long cur = System.currentTimeMillis();
        JSONObject track = new JSONObject();
        track.put("timestamp", cur);
        track.put("devices_info", DeviceInfo.forFastJson(context));
        track.put("type", type);
        track.put("program_id", name);
        track.put("keep_time", keepTime);
        return track;
    }

    /**
     * A JSONException is only printed, and the partly filled object is still returned, so the
     * string can lack keys added after the failure.
     */
    public static String buildIdJson(Context context, int id) {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("timestamp", System.currentTimeMillis());
            json.put("devices_info", DeviceInfo.forOrgJson(context));
            json.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static String buildServiceJson(Context context, String from, String service) {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("timestamp", System.currentTimeMillis());
            json.put("devices_info", DeviceInfo.forOrgJson(context));
            json.put("from", from);
            json.put("service_type", service);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Unlike the other builders, the timestamp here is in whole seconds (5,500 ms becomes 5), and
     * device details go under device. The vip flag is written unchanged as is_free.
     */
    public static String buildPlaybackJson(Context context, String id, String source, boolean vip, long duration) {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("device", DeviceInfo.forOrgJson(context));
            json.put("video_id", id);
            json.put("source", source);
            json.put("is_free", vip);
            json.put("played_seconds", duration);
            json.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Each post method below follows this pattern and differs only in the target URL.
     */
    public static void postThirdPartyTrack(String trackJson) {
        HttpRequest req = HttpRequest.post(THIRD_PARTY_TRACK_URL);
        req.setBody(BodyEncoder.encode(trackJson));

        // No result type and no callback are given, so the reply is discarded.
        HttpClient.send(req, null, (ResponseCallback) null, 0, null);
    }

    public static void postPlayTrack(String trackJson) {
        HttpRequest req = HttpRequest.post(TV_PLAY_TRACK_URL);
        req.setBody(BodyEncoder.encode(trackJson));

        HttpClient.send(req, null, (ResponseCallback) null, 0, null);
    }

    public static void postSearchSuggestionClick(String trackJson) {
        HttpRequest req = HttpRequest.post(SEARCH_SUGGESTION_CLICK_URL);
        req.setBody(BodyEncoder.encode(trackJson));

        HttpClient.send(req, null, (ResponseCallback) null, 0, null);
    }

    public static void postPaymentPageOpen(String trackJson) {
        HttpRequest req = HttpRequest.post(PAY_PAGE_OPEN_URL);
        req.setBody(BodyEncoder.encode(trackJson));

        HttpClient.send(req, null, (ResponseCallback) null, 0, null);
    }

    public static void postHomepageChildMenuClick(String trackJson) {
        HttpRequest req = HttpRequest.post(HOMEPAGE_CHILD_MENU_CLICK_URL);
        req.setBody(BodyEncoder.encode(trackJson));

        HttpClient.send(req, null, (ResponseCallback) null, 0, null);
    }
}
