// Part of the backend stand-in (see BackendServer): the station/kankan/tcconfig endpoints (TvApi, request helpers).
package stubs.backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class Station {
    private final Catalogue c;
    private final Videos videos;

    Station(Catalogue c, Videos videos) {
        this.c = c;
        this.videos = videos;
    }

    void register(Router r) {
        String tv = "/video_kankan_tags/v2/api";
        r.on(null, "/api/list/menu", this::menu);
        r.on(null, "/api/homepage/items", this::homepageItems);
        r.on(null, "/api/homepage/getChildMenuItems", this::childMenuItems);
        r.on(null, "/api/homepage/announcement", this::announcements);
        r.on(null, "/api/activities/preference", this::launcherRecommend);
        r.on(null, "/api/applications/details", this::appDetails);
        r.on(null, "/api/applications/appList", this::appList);
        r.on(null, "/api/applications/packagename", this::games);
        r.on(null, "/api/categories/index", this::categoryVideos);
        r.on(null, "/api/search/recommend", this::searchRecommend);
        r.on(null, "/api/search/AutoComplete\\.json", this::autoComplete);
        r.on(null, "/api/videos/isLoginLookVideoItems", this::loginLook);
        r.on(null, "/api/childvideos/index", this::childVideos);
        r.on(null, "/api/youtube/index", this::youtubeChannels);
        r.on(null, "/api/favorites/merge", this::mergeFavourites);
        r.on(null, "/api/favorites", this::favourites);
        r.on(null, tv + "/videos/youtubeids\\.json", this::youtubeIds);
        r.on(null, tv + "/tv/people\\.json", this::people);
        r.on(null, tv + "/tv/peopleVideo\\.json", this::peopleVideos);
        r.on(null, tv + "/people/detailInfo/(\\d+)", this::starDetail);
        r.on(null, tv + "/tv/dig\\.json", this::topics);
        r.on(null, tv + "/tv/digVideo\\.json", this::topicVideos);
        r.on(null, tv + "/tv/upfeedback\\.json", this::feedback);
        r.on(null, "/api/configurations/tv_setting\\.json", this::tvSetting);
        r.on(null, "/api/configurations/(?:tv_android_version|tvboxCableTv)\\.json", this::version);
        r.on(null, "/api/configurations/web_lines_conf\\.json", this::webLines);
        r.on(null, "/api\\.domain\\.conf", this::domain);
        r.on(null, "/api/live/dig", this::liveCategories);
        r.on(null, "/api/live/rooms", this::liveRooms);
        r.on(null, "/api/live/check", this::liveCheck);
        r.on(null, "/api/live/list", this::liveList);
        r.on(null, "/api/live/site", this::liveSite);
    }

    private static JSONObject ok() {
        return Videos.ok();
    }

    private static JSONObject ok(Object data) {
        return Videos.ok(data);
    }

    private JSONObject menuEntry(String id) {
        for (Object o : c.array("menu")) {
            if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
        }
        return null;
    }

    /** GET /api/list/menu: the home tabs (ViewPagerTitle). */
    private Reply menu(Req r) {
        JSONArray tabs = new JSONArray();
        for (Object o : c.array("menu")) {
            JSONObject m = (JSONObject) o;
            JSONObject t = new JSONObject(true);
            t.put("id", m.getString("id"));
            t.put("name", m.getString("name"));
            t.put("show_type", m.getIntValue("show_type"));
            tabs.add(t);
        }
        return Reply.json(ok(tabs));
    }

    /** A home tile for a video (HomePagerBaseResult.Data and the expand items). */
    private JSONObject homeTile(JSONObject v, boolean locked) {
        int id = v.getIntValue("id");
        JSONObject t = new JSONObject(true);
        t.put("id", id);
        t.put("title", v.getString("title"));
        t.put("subtitle", v.getString("year") + " " + c.areaName(v));
        t.put("image_url", Catalogue.image("poster", id));
        t.put("url", Videos.detailLink(id));
        t.put("action_url", Videos.detailLink(id));
        t.put("action_type", 0); // a poster tile: LauncherItemView plays 1 (a stream url), 2 (YouTube), 3 inline
        t.put("type", v.getString("type"));
        t.put("locked", locked);
        t.put("superscript_url", v.getBooleanValue("vip") ? Catalogue.image("badge", 1) : "");
        // the fields of a row item (HomePagerExpandBaseResult)
        t.put("bg_url", Catalogue.image("poster", id));
        t.put("superscript", v.getBooleanValue("vip") ? Catalogue.image("badge", 1) : "");
        t.put("tag", v.getBooleanValue("vip") ? "VIP" : "");
        t.put("child_menu_id", id);
        return t;
    }

    private JSONObject appTile(JSONObject a) {
        JSONObject t = new JSONObject(true);
        t.put("id", a.getIntValue("id"));
        t.put("title", a.getString("title"));
        t.put("subtitle", a.getString("category"));
        t.put("image_url", Catalogue.image("app", a.getIntValue("id")));
        String link = "truecolor-apk://detail/" + a.getIntValue("id") + "/" + a.getString("package_name");
        t.put("url", link);
        t.put("action_url", link);
        t.put("action_type", 0);
        t.put("type", "app");
        t.put("locked", false);
        return t;
    }

    private List<JSONObject> ofCategory(String type) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject v : c.videos()) if (v.getString("type").equals(type)) list.add(v);
        Videos.sort(list, "top_played");
        return list;
    }

    /** GET /api/homepage/items?menu_id: the tab's first grid (top of its category, its groups, or its apps). */
    private Reply homepageItems(Req r) {
        JSONObject m = menuEntry(r.str("menu_id", ""));
        if (m == null) return Reply.json(Videos.error("no such menu"));
        boolean locked = m.getBooleanValue("locked");
        JSONArray tiles = new JSONArray();
        if (m.getString("category") != null) {
            for (JSONObject v : Videos.page(ofCategory(m.getString("category")), 0, 8)) tiles.add(homeTile(v, locked));
        } else if (m.getJSONArray("groups") != null) {
            JSONObject history = new JSONObject(true);
            history.put("type", "history");
            history.put("title", "Continue watching");
            history.put("image_url", Catalogue.image("history", 1));
            history.put("url", "kankantv://children_history");
            for (Object id : m.getJSONArray("groups").getJSONObject(0).getJSONArray("videos")) {
                tiles.add(homeTile(c.video((Integer) id), locked));
            }
            // second, not first: the grid reads the first tile's background padding, which the history tile clears
            tiles.add(Math.min(1, tiles.size()), history);
        } else {
            for (Object a : c.array("apps")) tiles.add(appTile((JSONObject) a));
        }
        return Reply.json(ok(tiles));
    }

    /** GET /api/homepage/getChildMenuItems?menu_id: the rows below the grid, each a title with items. */
    private Reply childMenuItems(Req r) {
        JSONObject m = menuEntry(r.str("menu_id", ""));
        if (m == null) return Reply.json(Videos.error("no such menu"));
        boolean locked = m.getBooleanValue("locked");
        JSONArray rows = new JSONArray();
        if (m.getString("category") != null) {
            JSONObject cat = c.category(m.getString("category"));
            for (Object o : cat.getJSONArray("subtypes")) {
                JSONObject sub = (JSONObject) o;
                JSONArray items = new JSONArray();
                for (JSONObject v : ofCategory(cat.getString("type"))) {
                    if (v.getJSONArray("subtypes").contains(sub.getInteger("id"))) items.add(homeTile(v, locked));
                }
                rows.add(row(sub.getString("name"), "kankantv://category/" + cat.getString("type") + "/0/" + sub.getIntValue("id"), items));
                rows.getJSONObject(rows.size() - 1).put("id", sub.getIntValue("id"));
            }
        } else if (m.getJSONArray("groups") != null) {
            JSONArray groups = m.getJSONArray("groups");
            for (int g = 1; g < groups.size(); g++) {
                JSONArray items = new JSONArray();
                for (Object id : groups.getJSONObject(g).getJSONArray("videos")) items.add(homeTile(c.video((Integer) id), locked));
                rows.add(row(groups.getJSONObject(g).getString("title"), null, items));
            }
            JSONArray links = new JSONArray();
            JSONArray child = m.getJSONArray("child_menu");
            for (int i = 0; child != null && i < child.size(); i++) {
                JSONObject e = child.getJSONObject(i);
                JSONObject t = new JSONObject(true);
                t.put("id", i + 1);
                t.put("title", e.getString("title"));
                t.put("image_url", Catalogue.image(e.getString("image"), i + 1));
                t.put("url", e.getString("link"));
                t.put("action_url", e.getString("link"));
                t.put("locked", e.getBooleanValue("locked"));
                t.put("bg_url", t.getString("image_url"));
                t.put("child_menu_id", 100 + i);
                links.add(t);
            }
            if (!links.isEmpty()) rows.add(row("More", null, links));
            JSONArray stars = new JSONArray();
            for (JSONObject p : c.people()) {
                JSONObject t = new JSONObject(true);
                t.put("id", p.getIntValue("id"));
                t.put("title", p.getString("name"));
                t.put("image_url", Catalogue.image("people", p.getIntValue("id")));
                t.put("bg_url", Catalogue.image("people", p.getIntValue("id")));
                t.put("url", "kankantv://star_describe/" + p.getIntValue("id"));
                t.put("child_menu_id", 200 + p.getIntValue("id"));
                if (stars.size() < 7) stars.add(t);
            }
            rows.add(row("People", "kankantv://star", stars));
            rows.getJSONObject(rows.size() - 1).put("type", 4);
        } else {
            JSONArray items = new JSONArray();
            for (Object a : c.array("apps")) {
                if (((JSONObject) a).getBooleanValue("game")) items.add(appTile((JSONObject) a));
            }
            rows.add(row("Games", "kankantv://download_game", items));
        }
        return Reply.json(ok(rows));
    }

    private static JSONObject row(String title, String link, JSONArray items) {
        JSONObject o = new JSONObject(true);
        o.put("title", title);
        if (link != null) {
            o.put("url", link);
            o.put("action_url", link);
        }
        o.put("image_url", items.isEmpty() ? null : items.getJSONObject(0).getString("image_url"));
        o.put("items", items);
        // the row's layout: 1 three tiles, 2 four, 3 six (4, people, is set by the caller)
        o.put("type", items.size() <= 3 ? 1 : items.size() < 6 ? 2 : 3);
        return o;
    }

    /** GET /api/homepage/announcement?type: the announcements of that type (0: all, the notices list), newest first. */
    private Reply announcements(Req r) {
        int type = r.integer("type", 0);
        JSONArray list = new JSONArray();
        for (Object o : c.array("announcements")) {
            JSONObject a = (JSONObject) o;
            if (type > 0 && a.getIntValue("type") != type) continue;
            JSONObject n = new JSONObject(true);
            n.put("id", a.getIntValue("id"));
            n.put("title", a.getString("title"));
            n.put("content", a.getString("content"));
            n.put("url", a.getString("url"));
            n.put("jump_link", a.getString("url"));
            n.put("jump_countdown", a.getString("url").isEmpty() ? 0 : 5);
            n.put("images", a.getJSONArray("images"));
            n.put("created", a.getString("created_at"));
            list.add(0, n);
        }
        return Reply.json(ok(list));
    }

    /** GET /api/activities/preference: the launcher's recommendation (title, the line under it as "id", link as "subtitle"). */
    private Reply launcherRecommend(Req r) {
        JSONObject rec = c.object("launcher_recommend");
        JSONObject d = new JSONObject(true);
        d.put("title", rec.getString("title"));
        d.put("id", rec.getString("subtitle")); // LauncherTop.setAssistantInfo shows it as the subtitle
        d.put("subtitle", rec.getString("link"));
        return Reply.json(ok(d));
    }

    JSONObject appItem(JSONObject a) throws IOException {
        String pkg = a.getString("package_name");
        byte[] apk = Media.apk(pkg, a.getIntValue("version_code"));
        JSONObject i = new JSONObject(true);
        i.put("id", a.getIntValue("id"));
        i.put("name", a.getString("title"));
        i.put("title", a.getString("title"));
        i.put("package_name", pkg);
        i.put("icon_url", Catalogue.image("app", a.getIntValue("id")));
        i.put("description", a.getString("description"));
        i.put("download_url", Media.apkUrl(pkg));
        i.put("md5", Media.md5(apk));
        i.put("size", apk.length);
        i.put("version", a.getString("version_name"));
        i.put("version_code", a.getIntValue("version_code"));
        i.put("version_name", a.getString("version_name"));
        i.put("rating", a.getFloatValue("rating"));
        i.put("category", a.getString("category"));
        JSONArray shots = new JSONArray();
        shots.add(Catalogue.image("screenshot", a.getIntValue("id") * 10 + 1));
        shots.add(Catalogue.image("screenshot", a.getIntValue("id") * 10 + 2));
        i.put("screenshots", shots);
        JSONArray modes = new JSONArray();
        JSONObject mode = new JSONObject(true);
        mode.put("type", 1);
        mode.put("name", "remote");
        mode.put("title", "Remote control");
        modes.add(mode);
        i.put("modes", modes);
        return i;
    }

    private JSONObject app(String id) {
        for (Object o : c.array("apps")) {
            JSONObject a = (JSONObject) o;
            if (String.valueOf(a.getIntValue("id")).equals(id) || a.getString("package_name").equals(id)) return a;
        }
        return null;
    }

    /** GET /api/applications/details?id: one app with its APK link and md5. */
    private Reply appDetails(Req r) throws IOException {
        JSONObject a = app(r.str("id", ""));
        if (a == null) return Reply.json(Videos.error("no such app"));
        JSONObject o = ok();
        o.put("item", appItem(a));
        return Reply.json(o);
    }

    /** GET /api/applications/appList: the must-install apps. */
    private Reply appList(Req r) throws IOException {
        JSONArray apps = new JSONArray();
        for (Object o : c.array("apps")) {
            if (((JSONObject) o).getBooleanValue("necessary")) apps.add(appItem((JSONObject) o));
        }
        JSONObject o = ok();
        o.put("apps", apps);
        return Reply.json(o);
    }

    /** POST /api/applications/packagename: the packages that are games. */
    private Reply games(Req r) {
        JSONArray games = new JSONArray();
        for (Object o : c.array("apps")) {
            JSONObject a = (JSONObject) o;
            if (!a.getBooleanValue("game")) continue;
            JSONObject g = new JSONObject(true);
            g.put("package_name", a.getString("package_name"));
            g.put("name", a.getString("title"));
            games.add(g);
        }
        JSONObject o = ok();
        o.put("games", games);
        return Reply.json(o);
    }

    /**
     * GET /api/categories/index?id: the videos of a sub-type id (or of the n-th category); for a video's id
     * (a recommend link), the videos recommended with it, as its detail page's related list.
     */
    private Reply categoryVideos(Req r) {
        int id = r.integer("id", -1);
        JSONArray items = new JSONArray();
        JSONArray cats = c.array("categories");
        JSONObject video = c.video(id);
        if (video != null) {
            items = videos.relatedOf(video);
        } else {
            for (JSONObject v : c.videos()) {
                boolean inCategory = id >= 0 && id < cats.size() && cats.getJSONObject(id).getString("type").equals(v.getString("type"));
                if (inCategory || v.getJSONArray("subtypes").contains(id)) items.add(videos.tile(v));
            }
        }
        JSONObject o = ok(items);
        o.put("total", items.size());
        return Reply.json(o);
    }

    private JSONObject recommendItem(JSONObject v) {
        JSONObject t = videos.tile(v);
        t.put("poster", t.getString("image"));
        return t;
    }

    /** GET /api/search/recommend: the hot videos shown before typing. */
    private Reply searchRecommend(Req r) {
        JSONArray items = new JSONArray();
        for (Object id : c.array("search_hot")) items.add(recommendItem(c.video((Integer) id)));
        JSONObject o = ok(items);
        o.put("items", items);
        return Reply.json(o);
    }

    /** GET /api/search/AutoComplete.json?word: titles and names that start with (then hold) the word. */
    private Reply autoComplete(Req r) {
        String word = r.str("word", "").trim().toLowerCase();
        List<String> first = new ArrayList<String>(), then = new ArrayList<String>();
        if (!word.isEmpty()) {
            List<String> names = new ArrayList<String>();
            for (JSONObject v : c.videos()) names.add(v.getString("title"));
            for (JSONObject p : c.people()) names.add(p.getString("name"));
            for (String n : names) {
                String low = n.toLowerCase();
                if (low.startsWith(word)) first.add(n);
                else if (low.contains(word)) then.add(n);
            }
        }
        first.addAll(then);
        JSONObject o = ok();
        o.put("words", first);
        return Reply.json(o);
    }

    /** GET /api/videos/isLoginLookVideoItems: videos only signed-in users may watch, with their episodes. */
    private Reply loginLook(Req r) {
        JSONArray list = new JSONArray();
        for (Object id : c.array("login_look")) {
            JSONObject v = c.video((Integer) id);
            JSONObject e = new JSONObject(true);
            e.put("id", v.getIntValue("id"));
            JSONArray eps = new JSONArray();
            for (Object ep : v.getJSONArray("episodes")) eps.add(((JSONObject) ep).getIntValue("id"));
            e.put("episodes_id", eps);
            list.add(e);
        }
        return Reply.json(ok(list));
    }

    /** GET /api/childvideos/index?offset&limit: the children's channel, paged by offset. */
    private Reply childVideos(Req r) {
        List<JSONObject> kids = new ArrayList<JSONObject>();
        for (JSONObject v : c.videos()) if (v.getBooleanValue("kids")) kids.add(v);
        int offset = Math.max(0, r.integer("offset", 0));
        int limit = r.integer("limit", 20);
        if (limit <= 0) limit = 20;
        JSONArray items = new JSONArray();
        for (int i = offset; i < kids.size() && items.size() < limit; i++) {
            JSONObject t = videos.tile(kids.get(i));
            t.put("cover_url", t.getString("image"));
            items.add(t);
        }
        JSONObject o = ok(items);
        o.put("total", kids.size());
        return Reply.json(o);
    }

    /** GET /api/youtube/index: the YouTube channels. */
    private Reply youtubeChannels(Req r) {
        JSONArray channels = new JSONArray();
        int n = 0;
        for (Object o : c.array("youtube")) {
            JSONObject y = (JSONObject) o;
            JSONObject ch = new JSONObject(true);
            ch.put("id", y.getJSONArray("videos").getString(0)); // YouTubeActivity plays an entry's id as a video id
            ch.put("title", y.getString("title"));
            ch.put("image", Catalogue.image("youtube", ++n));
            ch.put("description", y.getString("description"));
            ch.put("videos", y.getJSONArray("videos"));
            channels.add(ch);
        }
        JSONObject o = ok();
        o.put("channels", channels);
        return Reply.json(o);
    }

    /** GET .../videos/youtubeids.json?id&episode_id: the YouTube ids of a video's episode, if it has any. */
    private Reply youtubeIds(Req r) {
        JSONObject v = c.video(r.integer("id", -1));
        String yt = v == null ? null : v.getString("youtube_id");
        JSONObject item = new JSONObject(true);
        item.put("has_ids", yt != null);
        JSONArray ids = new JSONArray();
        if (yt != null) ids.add(yt);
        item.put("youtube_ids", ids);
        item.put("ids", ids);
        JSONObject o = ok();
        o.put("item", item);
        return Reply.json(o);
    }

    /** The account (or, signed out, the device) a request is for. */
    String owner(Req r) {
        String token = r.str("access_token", r.header("Access-Token"));
        if (token == null) token = r.str("token");
        JSONObject account = token == null ? null : c.sessions.get(token);
        if (account != null) return "account:" + account.getString("account");
        String device = r.str("_udid", r.header("Client-Mac-Address"));
        return "device:" + (device == null ? "unknown" : device);
    }

    private Map<Integer, JSONObject> favouritesOf(String owner) {
        Map<Integer, JSONObject> f = c.favourites.get(owner);
        if (f == null) c.favourites.put(owner, f = new HashMap<Integer, JSONObject>());
        return f;
    }

    /**
     * POST /api/favorites/merge s, favorites="id,deleteMark,ts;...": the newer of the device's and the cloud's
     * state wins for each video; the answer tells the device what to change: action 0 add, 1 delete.
     */
    private Reply mergeFavourites(Req r) {
        JSONArray actions = new JSONArray();
        synchronized (c) {
            Map<Integer, JSONObject> cloud = favouritesOf(owner(r));
            Map<Integer, Boolean> local = new HashMap<Integer, Boolean>();
            for (String entry : r.str("favorites", "").split(";")) {
                String[] f = entry.trim().split(",");
                if (f.length < 3) continue;
                try {
                    int id = Integer.parseInt(f[0].trim());
                    boolean deleted = !"0".equals(f[1].trim());
                    long ts = Long.parseLong(f[2].trim());
                    local.put(id, !deleted);
                    JSONObject known = cloud.get(id);
                    if (known == null || ts > known.getLongValue("updated_at")) {
                        JSONObject e = new JSONObject(true);
                        e.put("video_id", id);
                        e.put("is_deleted", deleted ? 1 : 0);
                        e.put("updated_at", ts);
                        cloud.put(id, e);
                    }
                } catch (NumberFormatException ignored) {
                    // a malformed entry is skipped
                }
            }
            for (JSONObject e : cloud.values()) {
                int id = e.getIntValue("video_id");
                boolean wanted = e.getIntValue("is_deleted") == 0;
                Boolean has = local.get(id);
                if (wanted && (has == null || !has) || !wanted && has != null && has) {
                    JSONObject a = new JSONObject(true);
                    a.put("action", wanted ? 0 : 1);
                    a.put("video_id", id);
                    actions.add(a);
                }
            }
        }
        return Reply.json(ok(actions));
    }

    /** GET /api/favorites: the cloud favourites of the account (CloudFavoritesParser). */
    private Reply favourites(Req r) {
        JSONArray list = new JSONArray();
        synchronized (c) {
            list.addAll(favouritesOf(owner(r)).values());
        }
        return Reply.json(ok(list));
    }

    private JSONObject personItem(JSONObject p) {
        JSONObject o = new JSONObject(true);
        o.put("id", p.getIntValue("id"));
        o.put("name", p.getString("name"));
        o.put("image_url", Catalogue.image("people", p.getIntValue("id")));
        o.put("job", p.getString("job"));
        return o;
    }

    /** GET .../tv/people.json: the people list. */
    private Reply people(Req r) {
        JSONArray list = new JSONArray();
        for (JSONObject p : c.people()) list.add(personItem(p));
        JSONObject o = ok(list);
        o.put("people", list);
        return Reply.json(o);
    }

    /** GET .../tv/peopleVideo.json?id: a person's videos. */
    private Reply peopleVideos(Req r) {
        JSONObject p = c.person(r.integer("id", -1));
        if (p == null) return Reply.json(Videos.error("no such person"));
        JSONArray items = new JSONArray();
        for (JSONObject v : c.videosOf(p.getIntValue("id"))) items.add(videos.tile(v));
        JSONObject o = ok(items);
        o.put("people", personItem(p));
        o.put("total", items.size());
        return Reply.json(o);
    }

    /** GET .../people/detailInfo/<id>: a person's profile and filmography. */
    private Reply starDetail(Req r) {
        JSONObject p = c.person(Integer.parseInt(r.groups[0]));
        if (p == null) return Reply.json(Videos.error("no such person"));
        int id = p.getIntValue("id");
        JSONObject info = new JSONObject(true);
        info.put("id", id);
        info.put("name", p.getString("name"));
        info.put("nationality", p.getString("nationality"));
        info.put("blood_type", p.getString("blood_type"));
        info.put("job", p.getString("job"));
        info.put("constellation", p.getString("constellation"));
        info.put("height", p.getIntValue("height") + " cm");
        info.put("description", p.getString("description"));
        info.put("avatar", Catalogue.image("people", id));
        info.put("image", Catalogue.image("people", id));
        info.put("poster", Catalogue.image("people-poster", id));
        JSONArray list = new JSONArray();
        for (JSONObject v : c.videosOf(id)) {
            JSONObject pv = new JSONObject(true);
            pv.put("id", v.getIntValue("id"));
            pv.put("title", v.getString("title"));
            pv.put("cover", Catalogue.image("poster", v.getIntValue("id")));
            list.add(pv);
        }
        info.put("videos", list);
        JSONObject o = ok();
        o.put("info", info);
        return Reply.json(o);
    }

    /** GET .../tv/dig.json: the topics. */
    private Reply topics(Req r) {
        JSONArray list = new JSONArray();
        for (Object o : c.array("topics")) {
            JSONObject t = (JSONObject) o;
            JSONObject i = new JSONObject(true);
            i.put("id", t.getIntValue("id"));
            i.put("title", t.getString("name"));
            i.put("name", t.getString("name"));
            i.put("description", t.getString("description"));
            i.put("image_url", Catalogue.image("topic", t.getIntValue("id")));
            list.add(i);
        }
        JSONObject o = ok(list);
        o.put("items", list);
        return Reply.json(o);
    }

    /** GET .../tv/digVideo.json?id: a topic's videos. */
    private Reply topicVideos(Req r) {
        JSONObject t = c.byId("topics", r.integer("id", -1));
        if (t == null) return Reply.json(Videos.error("no such topic"));
        JSONArray items = new JSONArray();
        for (Object id : t.getJSONArray("videos")) items.add(videos.tile(c.video((Integer) id)));
        JSONObject o = ok(items);
        o.put("title", t.getString("name"));
        o.put("description", t.getString("description"));
        o.put("total", items.size());
        return Reply.json(o);
    }

    /**
     * POST .../tv/upfeedback.json type, video_id: a report on a known video, kept; GET lists the reports kept
     * (of video_id when given), oldest first.
     */
    private Reply feedback(Req r) {
        if ("GET".equals(r.method)) {
            JSONArray list = new JSONArray();
            synchronized (c) {
                for (JSONObject f : c.feedback) {
                    if (r.str("video_id") == null || f.getIntValue("video_id") == r.integer("video_id", -1)) list.add(f);
                }
            }
            return Reply.json(ok(list));
        }
        JSONObject v = c.video(r.integer("video_id", -1));
        if (v == null || r.str("type") == null) return Reply.json(Videos.error("unknown video or type"));
        JSONObject f = new JSONObject(true);
        f.put("video_id", v.getIntValue("id"));
        f.put("type", r.integer("type", 0));
        synchronized (c) {
            c.feedback.add(f);
        }
        return Reply.json(ok());
    }

    private Reply tvSetting(Req r) {
        JSONObject s = c.object("tv_setting");
        JSONObject o = ok();
        o.put("enabled", s.getBooleanValue("enabled"));
        o.put("domain", s.getString("domain"));
        return Reply.json(o);
    }

    /** The version record, with the APK's link and md5. */
    private Reply version(Req r) throws IOException {
        JSONObject v = c.object("version");
        String pkg = v.getString("package_name");
        byte[] apk = Media.apk(pkg, v.getIntValue("version_code"));
        JSONObject o = ok();
        o.put("version_code", v.getIntValue("version_code"));
        o.put("version_name", v.getString("version_name"));
        o.put("url", Media.apkUrl(pkg));
        o.put("download_url", Media.apkUrl(pkg));
        o.put("file_name", pkg + ".apk");
        o.put("md5", Media.md5(apk));
        o.put("force_update", v.getBooleanValue("force_update"));
        o.put("title", v.getString("title"));
        o.put("description", v.getString("description"));
        return Reply.json(o);
    }

    private Reply webLines(Req r) {
        JSONObject o = ok();
        o.put("web_lines", c.array("web_lines"));
        return Reply.json(o);
    }

    /** GET /api.domain.conf: the domain as plain text. */
    private Reply domain(Req r) {
        return Reply.text("text/plain; charset=utf-8", c.domain());
    }

    /** GET /api/live/dig?page: the live categories. */
    private Reply liveCategories(Req r) {
        JSONArray items = new JSONArray();
        for (Object o : c.array("live")) {
            JSONObject l = (JSONObject) o;
            JSONObject i = new JSONObject(true);
            i.put("id", l.getIntValue("id"));
            i.put("name", l.getString("name"));
            i.put("image", Catalogue.image("live", l.getIntValue("id")));
            items.add(i);
        }
        JSONObject o = ok();
        o.put("items", Videos.page(items, r.integer("page", 0), r.integer("page_size", 20)));
        o.put("total", items.size());
        return Reply.json(o);
    }

    static String liveUrl(String stream) {
        return "http://live.media-hub.example/hls/live/" + stream + "/index.m3u8";
    }

    /** GET /api/live/rooms?special_id&page&page_size: the rooms of a live category (all for none). */
    private Reply liveRooms(Req r) {
        int special = r.integer("special_id", -1);
        List<JSONObject> rooms = new ArrayList<JSONObject>();
        for (Object o : c.array("live")) {
            JSONObject l = (JSONObject) o;
            if (special >= 0 && l.getIntValue("id") != special) continue;
            for (Object x : l.getJSONArray("rooms")) {
                JSONObject room = (JSONObject) x;
                JSONObject i = new JSONObject(true);
                i.put("id", room.getIntValue("id"));
                i.put("title", room.getString("title"));
                i.put("nickname", room.getString("nickname"));
                i.put("online", room.getIntValue("online"));
                i.put("status", room.containsKey("status") ? room.getIntValue("status") : 2);   // 0 and 1: not on air
                i.put("image", Catalogue.image("room", room.getIntValue("id")));
                i.put("link", "zhanqi-live://detail/" + l.getIntValue("id") + "/" + room.getIntValue("id"));
                i.put("play_url", liveUrl(room.getString("stream")));
                rooms.add(i);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("rooms", Videos.page(rooms, r.integer("page", 0), r.integer("page_size", 12)));
        data.put("total", rooms.size());
        return Reply.json(ok(data));
    }

    /** GET /api/live/list: each live category with its channels (rooms). */
    private Reply liveList(Req r) {
        JSONArray data = new JSONArray();
        for (Object o : c.array("live")) {
            JSONObject l = (JSONObject) o;
            JSONArray items = new JSONArray();
            for (Object x : l.getJSONArray("rooms")) {
                JSONObject room = (JSONObject) x;
                JSONObject i = new JSONObject(true);
                i.put("id", room.getIntValue("id"));
                i.put("name", room.getString("title"));
                i.put("is_charge", room.getIntValue("is_charge"));
                items.add(i);
            }
            JSONObject type = new JSONObject(true);
            type.put("name", l.getString("name"));
            type.put("items", items);
            data.add(type);
        }
        return Reply.json(ok(data));
    }

    /**
     * GET /api/live/site?id: a free channel's play site (VideoSite), its Lua site script giving the channel's HLS
     * stream; a charged channel needs the live service, which nobody has here.
     */
    private Reply liveSite(Req r) {
        JSONObject room = liveRoom(r.integer("id", -1));
        if (room == null) return Reply.json(Videos.error("no such channel"));
        if (room.getIntValue("is_charge") != 0) return Reply.json(Videos.error("this channel needs the live service"));
        String url = liveUrl(room.getString("stream"));
        JSONObject site = new JSONObject(true);
        site.put("id", "live" + room.getIntValue("id"));
        site.put("type", "live");
        site.put("name", room.getString("title"));
        site.put("url", url);
        site.put("script", "function get_urls(o)\n  return { suffix = \"m3u8\", segments = { { url = \"" + url
                + "\", duration = 0 } } }\nend\n");
        JSONArray sites = new JSONArray(), urls = new JSONArray();
        sites.add(site);
        urls.add(url);
        JSONObject v = ok();
        v.put("sites", sites);
        v.put("urls", urls);
        return Reply.json(v);
    }

    /** The live room (channel) of this id, or null. */
    private JSONObject liveRoom(int id) {
        for (Object o : c.array("live")) {
            for (Object x : ((JSONObject) o).getJSONArray("rooms")) {
                if (((JSONObject) x).getIntValue("id") == id) return (JSONObject) x;
            }
        }
        return null;
    }

    /** GET /api/live/check?id: a free channel plays; a charged one needs the live service, which nobody has here. */
    private Reply liveCheck(Req r) {
        JSONObject room = liveRoom(r.integer("id", -1));
        if (room == null) return Reply.json(Videos.error("no such channel"));
        boolean free = room.getIntValue("is_charge") == 0;
        JSONObject d = new JSONObject(true);
        d.put("status", free);
        if (!free) {
            d.put("unlock_link", "kankantv://tv_pay_center/live");
            d.put("service_type", "live");
            d.put("service_message", "This channel needs the live service.");
        }
        return Reply.json(ok(d));
    }
}
