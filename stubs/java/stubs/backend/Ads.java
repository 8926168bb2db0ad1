// Part of the backend stand-in (see BackendServer): the ad server (tcad), the app's ad endpoints and the trackers.
// Plain: every ad comes from the small ad config in the data file; tracks and reports are accepted and kept.
package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class Ads {
    private static final String MEDIA = "http://tcad.wedolook.com/media/";
    private final Catalogue c;

    Ads(Catalogue c) {
        this.c = c;
    }

    void register(Router r) {
        r.on("tcad", "/api/sites(?:\\.json)?", this::sites);
        r.on("tcad", "/api/splashes", this::splashes);
        r.on("tcad", "/api/splashes/(show_track|click_track)", this::track);
        r.on("tcad", "/api/1kxun/banner/request", q -> single(q, "banners", "banner"));
        r.on("tcad", "/api/1kxun/interstitial_ad2/request", q -> single(q, "interstitials", "interstitial"));
        r.on("tcad", "/api/1kxun/native_ads/request", this::nativeAd);
        r.on("tcad", "/api/1kxun/native_ads/click", this::track);
        r.on("tcad", "/api/relatedAds\\.json", this::related);
        r.on("tcad", "/api/relatedAds/track\\.json", this::track);
        r.on("tcad", "/api/pixel/media/video/pre_request", this::preRequest);
        r.on("tcad", "/api/(.+)/video/(request|show|closed|skipped|completed|click|pause|resume|error_track)", this::track);
        r.on(null, "/api/advertisements/advertisementQuit", this::exitAd);
        r.on(null, "/api/advertisements/tvPlayInterfaceAdvertisements", this::playInterface);
        r.on(null, "/api/advertisements/loop", this::loop);
        r.on(null, "/api/track/.*", this::track);
        r.on(null, "/video_kankan_tags/v2/api/videos/playTrack\\.json", this::track);
        r.on(null, "/api/reports/play", this::track);
        r.on(null, "/2604/play-url", this::p2pUrl);
    }

    private JSONObject ads() {
        return c.object("ads");
    }

    /** Tracks, clicks and reports: kept (newest 200) and answered with success. */
    private Reply track(Req r) {
        c.remember("track " + r.host + r.path + " " + r.params);
        return Reply.json(Videos.ok());
    }

    private static final String[] SLOTS = {"banner", "interstitial", "splash", "mini", "native", "transition"};

    /** POST /api/sites: the vendor config (ApiSitesResult, short keys: a intervals, b slots a..f, items a..f). */
    private Reply sites(Req r) {
        JSONObject sites = ads().getJSONObject("sites");
        JSONObject slots = new JSONObject(true);
        for (int i = 0; i < SLOTS.length; i++) {
            JSONArray items = new JSONArray();
            JSONArray list = sites.getJSONArray(SLOTS[i]);
            for (int k = 0; list != null && k < list.size(); k++) {
                JSONObject s = list.getJSONObject(k);
                JSONObject item = new JSONObject(true);
                item.put("a", s.getString("key"));
                item.put("b", s.getString("vendor"));
                item.put("c", s.getIntValue("weight"));
                item.put("d", false);
                item.put("e", false);
                item.put("f", s.getIntValue("timeout"));
                items.add(item);
            }
            slots.put(String.valueOf((char) ('a' + i)), items);
        }
        JSONObject o = new JSONObject(true);
        o.put("status", "success");
        o.put("a", ads().getJSONObject("intervals"));
        o.put("b", slots);
        return Reply.json(o);
    }

    private static JSONObject creative(JSONObject ad, String kind) {
        JSONObject o = (JSONObject) ad.clone();
        o.put("image_url", MEDIA + kind + "/" + ad.getIntValue("id") + ".png");
        o.put("image", MEDIA + kind + "/" + ad.getIntValue("id") + ".png");
        o.put("show_tracks", new JSONArray());
        o.put("click_tracks", new JSONArray());
        return o;
    }

    /** POST /api/splashes: the splash ads. */
    private Reply splashes(Req r) {
        JSONArray items = new JSONArray();
        for (Object o : ads().getJSONArray("splashes")) items.add(creative((JSONObject) o, "splash"));
        JSONObject o = Videos.ok(items);
        o.put("items", items);
        return Reply.json(o);
    }

    /** Banner and interstitial requests: one ad, the video's own when the config has one for it. */
    private Reply single(Req r, String list, String kind) {
        JSONArray ads = ads().getJSONArray(list);
        if (ads == null || ads.isEmpty()) return Reply.json(Videos.error("no ad"));
        int video = r.integer("video_id", -1);
        JSONObject pick = ads.getJSONObject(0);
        for (Object o : ads) if (((JSONObject) o).getIntValue("video_id") == video && video >= 0) pick = (JSONObject) o;
        return Reply.json(Videos.ok(creative(pick, kind)));
    }

    private Reply nativeAd(Req r) {
        JSONArray ads = ads().getJSONArray("natives");
        if (ads == null || ads.isEmpty()) return Reply.json(Videos.error("no ad"));
        JSONObject ad = creative(ads.getJSONObject(0), "native");
        ad.put("position", r.str("position", ""));
        ad.put("round_id", "r" + ad.getIntValue("id"));
        ad.put("round_click", ad.getString("click_url"));
        return Reply.json(Videos.ok(ad));
    }

    /** GET /api/relatedAds.json?video_id: the related-product ads of that video (none for most). */
    private Reply related(Req r) {
        int video = r.integer("video_id", -1);
        JSONArray list = new JSONArray();
        for (Object o : ads().getJSONArray("related")) {
            JSONObject a = (JSONObject) o;
            if (a.getIntValue("video_id") != video) continue;
            JSONObject ad = creative(a, "related");
            ad.remove("video_id");
            ad.put("web_url", "");
            ad.put("web_width", 0);
            ad.put("web_height", 0);
            ad.put("position_x", 0);
            ad.put("position_y", 0);
            ad.put("qr_image", MEDIA + "qr/" + a.getIntValue("id") + ".png");
            list.add(ad);
        }
        return Reply.json(Videos.ok(list));
    }

    /** POST /api/pixel/media/video/pre_request: no pre-roll here. */
    private Reply preRequest(Req r) {
        JSONObject o = Videos.ok();
        o.put("available", false);
        return Reply.json(o);
    }

    /** GET /api/advertisements/advertisementQuit: the exit dialog's ad. */
    private Reply exitAd(Req r) {
        JSONObject d = new JSONObject(true);
        d.put("image_url", MEDIA + "exit/1.png");
        d.put("link", ads().getJSONObject("exit").getString("link"));
        return Reply.json(Videos.ok(d));
    }

    /** GET /api/advertisements/tvPlayInterfaceAdvertisements?video_id: the image shown on pause (none on VIP videos). */
    private Reply playInterface(Req r) {
        JSONObject v = c.video(r.integer("video_id", -1));
        if (v == null) return Reply.json(Videos.error("no such video"));
        JSONObject conf = ads().getJSONObject("play_interface");
        JSONObject d = new JSONObject(true);
        d.put("frequency", conf.getIntValue("frequency"));
        d.put("click_url", conf.getString("click_url"));
        JSONArray items = new JSONArray();
        if (!v.getBooleanValue("vip")) {
            int n = 0;
            for (Object o : conf.getJSONArray("items")) {
                JSONObject i = (JSONObject) ((JSONObject) o).clone();
                i.put("url", MEDIA + "play/" + (++n) + ".png");
                items.add(i);
            }
        }
        d.put("items", items);
        return Reply.json(Videos.ok(d));
    }

    /** GET /api/advertisements/loop: the screensaver's pictures. */
    private Reply loop(Req r) {
        JSONArray list = new JSONArray();
        for (Object o : ads().getJSONArray("loop")) list.add(creative((JSONObject) o, "loop"));
        return Reply.json(Videos.ok(list));
    }

    /**
     * GET /2604/play-url?p=<video>: the P2P stream of a video, in the answer's format: Base64 of a JSON array of
     * URLs with one filler character put in at index 6.
     */
    private Reply p2pUrl(Req r) {
        String p = r.str("p");
        if (p == null) return new Reply(400, "text/plain; charset=utf-8", "p is missing".getBytes(StandardCharsets.UTF_8));
        JSONArray urls = new JSONArray();
        urls.add("p2p://p2p.play-api.example/" + p + ".ts");
        String s = Base64.getEncoder().encodeToString(urls.toJSONString().getBytes(StandardCharsets.UTF_8));
        JSONObject o = new JSONObject(true);
        o.put("u", s.substring(0, 6) + "X" + s.substring(6));
        return Reply.json(o);
    }
}
