// Part of the backend stand-in (see BackendServer): the video catalogue (VideoApi, ApiUrls, search, people, topics).
package stubs.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class Videos {
    static final int PAGE_SIZE = 10;

    private final Catalogue c;

    Videos(Catalogue c) {
        this.c = c;
    }

    void register(Router r) {
        String api = "/video_tags/v2/api";
        r.on(null, "/api/box/menu\\.json", this::menu);
        r.on(null, api + "/videos/all_(years|areas|tags)(?:\\.xml|\\.json)?", this::filters);
        r.on(null, api + "/videos\\.json", this::videos);
        r.on(null, api + "/box/videosOfSubtype\\.json", this::videosOfSubtype);
        r.on(null, api + "/box/RecommendVideos\\.json", this::recommend);
        r.on(null, api + "/search\\.json", this::search);
        r.on(null, api + "/(movies|tvs|cartoons|varieties|sports|shorts)/mp4Script\\.json", this::sources);
        r.on(null, api + "/(?:videos|movies|tvs|cartoons|varieties|sports|shorts)/(\\d+)/related(?:\\.json)?", this::related);
        r.on(null, api + "/(?:videos|movies|tvs|cartoons|varieties|sports|shorts)/(\\d+)(?:\\.json)?", this::detail);
    }

    // ---- shapes shared by several endpoints

    static JSONObject ok() {
        JSONObject o = new JSONObject(true);
        o.put("status", "success");
        o.put("message", "ok");
        return o;
    }

    static JSONObject ok(Object data) {
        JSONObject o = ok();
        o.put("data", data);
        return o;
    }

    static JSONObject error(String message) {
        JSONObject o = new JSONObject(true);
        o.put("status", "error");
        o.put("message", message);
        return o;
    }

    static String detailLink(int id) {
        return "kankantv://detail/" + id;
    }

    /** A poster tile: the fields ApiVideoParser, ApiItemsParser and the grid models read. */
    JSONObject tile(JSONObject v) {
        JSONObject o = new JSONObject(true);
        int id = v.getIntValue("id");
        o.put("id", id);
        o.put("video_id", id);
        o.put("title", v.getString("title"));
        o.put("image", Catalogue.image("poster", id));
        o.put("cover", Catalogue.image("poster", id));
        o.put("image_url", Catalogue.image("poster", id));
        o.put("link", detailLink(id));
        o.put("type", v.getString("type"));
        o.put("score", v.getFloatValue("score"));
        o.put("year", v.getString("year"));
        o.put("episodes_count", v.getJSONArray("episodes").size());
        o.put("is_vip_movie", v.getBooleanValue("vip"));
        o.put("is_following", false);
        return o;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(page, 0) * size;
        if (from >= all.size()) return new ArrayList<T>();
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static int pageSize(Req r) {
        int size = r.integer("page_size", r.integer("limit", r.integer("count", PAGE_SIZE)));
        return size > 0 ? size : PAGE_SIZE;
    }

    private JSONObject pageOf(List<JSONObject> found, Req r) {
        JSONArray items = new JSONArray();
        for (JSONObject v : page(found, r.integer("page", 0), pageSize(r))) items.add(tile(v));
        JSONObject o = ok(items);
        o.put("total_count", found.size());
        o.put("total", found.size());
        return o;
    }

    /** The videos of a category ("movie", "movies"), or all when the type is absent or unknown. */
    private List<JSONObject> ofType(String type) {
        JSONObject cat = c.category(type);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject v : c.videos()) {
            if (cat == null || cat.getString("type").equals(v.getString("type"))) list.add(v);
        }
        return list;
    }

    private static boolean hasSubtype(JSONObject v, String subtype) {
        if (subtype == null) return true;
        for (Object id : v.getJSONArray("subtypes")) {
            if (String.valueOf(id).equals(subtype)) return true;
        }
        return false;
    }

    // ---- endpoints

    /** GET /api/box/menu.json: the categories with their sub-types (AllTypeParser). */
    private Reply menu(Req r) {
        JSONArray types = new JSONArray();
        for (Object o : c.array("categories")) {
            JSONObject cat = (JSONObject) o;
            JSONObject t = new JSONObject(true);
            t.put("type", cat.getString("type"));
            t.put("name", cat.getString("name"));
            t.put("subtypes", cat.getJSONArray("subtypes"));
            types.add(t);
        }
        return Reply.json(ok(types));
    }

    /** GET .../videos/all_years|all_areas|all_tags?type=: the filter values the type's videos have, as XML (FilterListParser). */
    private Reply filters(Req r) {
        String kind = r.groups[0];
        List<JSONObject> videos = ofType(r.str("type"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<").append(kind).append('>');
        if ("years".equals(kind)) {
            TreeSet<String> years = new TreeSet<String>(Collections.<String>reverseOrder());
            for (JSONObject v : videos) years.add(v.getString("year"));
            for (String y : years) xml.append("<year id=\"").append(y).append("\">").append(y).append("</year>");
        } else {
            String list = kind;                          // areas or tags
            String field = "areas".equals(kind) ? "area_id" : "tags";
            String tag = "areas".equals(kind) ? "area" : "tag";
            TreeSet<Integer> ids = new TreeSet<Integer>();
            for (JSONObject v : videos) {
                if ("area_id".equals(field)) ids.add(v.getIntValue("area_id"));
                else for (Object id : v.getJSONArray("tags")) ids.add((Integer) id);
            }
            for (int id : ids) {
                JSONObject e = c.byId(list, id);
                if (e != null) xml.append('<').append(tag).append(" id=\"").append(id).append("\">")
                        .append(escape(e.getString("name"))).append("</").append(tag).append('>');
            }
        }
        xml.append("</").append(kind).append('>');
        return Reply.xml(xml.toString());
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * GET .../videos.json?type&inner_type&area&year&order&tag_id&area_id&page: a channel page, filtered and
     * sorted (top_played, top_rated, top_updated), PAGE_SIZE a page, page counted from 0.
     */
    private Reply videos(Req r) {
        String area = r.str("area");
        JSONObject areaByName = c.byName("areas", area);
        int areaId = r.integer("area_id", areaByName != null ? areaByName.getIntValue("id") : -1);
        if (areaId < 0 && area != null) areaId = parseOr(area, -2);   // an area given that no video has
        String year = r.str("year");
        int tagId = r.integer("tag_id", r.integer("tag", -1));
        String inner = r.str("inner_type");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject v : ofType(r.str("type"))) {
            if (areaId != -1 && v.getIntValue("area_id") != areaId) continue;
            if (year != null && !year.equals(v.getString("year"))) continue;
            if (tagId >= 0 && !v.getJSONArray("tags").contains(tagId)) continue;
            if (!hasSubtype(v, inner)) continue;
            found.add(v);
        }
        sort(found, r.str("order"));
        return Reply.json(pageOf(found, r));
    }

    private static int parseOr(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static void sort(List<JSONObject> list, String order) {
        if (order == null) return;
        final String key = "top_rated".equals(order) ? "score" : "top_updated".equals(order) ? "updated_at" : "play_count";
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return "updated_at".equals(key) ? b.getString(key).compareTo(a.getString(key))
                        : Double.compare(b.getDoubleValue(key), a.getDoubleValue(key));
            }
        });
    }

    /** GET .../box/videosOfSubtype.json?type&subtype&page: one sub-type's videos, most played first. */
    private Reply videosOfSubtype(Req r) {
        String subtype = r.str("subtype");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject v : ofType(r.str("type"))) {
            if ("-1".equals(subtype) || hasSubtype(v, subtype)) found.add(v);
        }
        sort(found, "top_played");
        return Reply.json(pageOf(found, r));
    }

    /** GET .../box/RecommendVideos.json: the home rows, one per category, most played first. */
    private Reply recommend(Req r) {
        JSONArray rows = new JSONArray();
        for (Object o : c.array("categories")) {
            JSONObject cat = (JSONObject) o;
            List<JSONObject> list = ofType(cat.getString("type"));
            sort(list, "top_played");
            JSONArray items = new JSONArray();
            for (JSONObject v : page(list, 0, 6)) items.add(tile(v));
            JSONObject row = new JSONObject(true);
            row.put("type", cat.getString("type"));
            row.put("name", cat.getString("name"));
            row.put("items", items);
            rows.add(row);
        }
        return Reply.json(ok(rows));
    }

    /** A search hit: the fields SearchResultParser reads. */
    private JSONObject hit(JSONObject v) {
        JSONObject o = tile(v);
        int id = v.getIntValue("id");
        o.put("url", detailLink(id));
        o.put("play_url", "kankantv://play/" + id + "?episode=" + v.getJSONArray("episodes").getJSONObject(0).getIntValue("id"));
        o.put("line1_type", 1);
        o.put("line1_value", v.getString("year") + " " + c.areaName(v));
        o.put("line2_type", 2);
        o.put("line2_value", join(c.tagNames(v)));
        return o;
    }

    static String join(List<String> parts) {
        StringBuilder b = new StringBuilder();
        for (String p : parts) {
            if (b.length() > 0) b.append(" / ");
            b.append(p);
        }
        return b.toString();
    }

    static boolean matches(String text, String word) {
        return text != null && text.toLowerCase().contains(word.toLowerCase());
    }

    /**
     * GET .../search.json?word&page: videos whose title, a person's name or a tag holds the word; a page of
     * them, the videos of the same categories as "related", and the first person named.
     */
    private Reply search(Req r) {
        String word = r.str("word", "").trim();
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONObject person = null;
        if (!word.isEmpty()) {
            for (JSONObject p : c.people()) {
                if (person == null && matches(p.getString("name"), word)) person = p;
            }
            for (JSONObject v : c.videos()) {
                boolean hit = matches(v.getString("title"), word) || matches(join(c.tagNames(v)), word);
                for (String role : new String[]{"directors", "actors"}) {
                    for (JSONObject p : c.persons(v, role)) hit |= matches(p.getString("name"), word);
                }
                if (hit) found.add(v);
            }
        }
        JSONArray items = new JSONArray();
        for (JSONObject v : page(found, r.integer("page", 0), pageSize(r))) items.add(hit(v));
        JSONObject o = ok(items);
        o.put("total_count", found.size());
        JSONArray related = new JSONArray();
        if (!found.isEmpty()) {
            for (JSONObject v : ofType(found.get(0).getString("type"))) {
                if (!found.contains(v) && related.size() < 4) related.add(hit(v));
            }
        }
        o.put("related", related);
        if (person != null) {
            JSONObject p = new JSONObject(true);
            p.put("id", person.getIntValue("id"));
            p.put("name", person.getString("name"));
            p.put("weibo_id", person.getLongValue("weibo_id"));
            o.put("people", p);
        }
        return Reply.json(o);
    }

    static JSONArray named(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject e : list) {
            JSONObject o = new JSONObject(true);
            o.put("id", e.getIntValue("id"));
            o.put("name", e.getString("name"));
            a.add(o);
        }
        return a;
    }

    /** The video-detail JSON (VideoInfo); null for an unknown id. */
    JSONObject detailOf(int id) {
        JSONObject v = c.video(id);
        if (v == null) return null;
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("type", v.getString("type"));
        o.put("title", v.getString("title"));
        o.put("image", Catalogue.image("poster", id));
        o.put("description", v.getString("description"));
        o.put("pubdate", v.getString("updated_at"));
        o.put("year", v.getString("year"));
        o.put("play_count", v.getIntValue("play_count"));
        o.put("avg_score", v.getFloatValue("score"));
        o.put("duration", v.getIntValue("duration"));
        o.put("area", c.areaName(v));
        o.put("language", v.getString("language"));
        JSONArray tags = new JSONArray();
        for (Object t : v.getJSONArray("tags")) {
            JSONObject tag = c.byId("tags", (Integer) t);
            if (tag != null) tags.add(tag);
        }
        o.put("tags", tags);
        o.put("directors", named(c.persons(v, "directors")));
        o.put("writers", named(c.persons(v, "writers")));
        o.put("actors", named(c.persons(v, "actors")));
        JSONArray episodes = new JSONArray();
        for (Object e : v.getJSONArray("episodes")) {
            JSONObject ep = (JSONObject) e;
            JSONObject x = new JSONObject(true);
            x.put("id", ep.getIntValue("id"));
            x.put("title", ep.getString("title"));
            // a YouTube video's episodes link to YouTube (the players take the id from "https://youtu.be/<id>")
            x.put("link", v.getString("youtube_id") != null ? "https://youtu.be/" + v.getString("youtube_id")
                    : "kankantv://play/" + id + "?episode=" + ep.getIntValue("id"));
            episodes.add(x);
        }
        o.put("episodes_count", episodes.size());
        o.put("episodes", episodes);
        o.put("lost_episodes", new JSONArray());
        o.put("is_following", false);
        o.put("is_vip_movie", v.getBooleanValue("vip"));
        if (v.getBooleanValue("vip")) o.put("vip_bg_image", Catalogue.image("vip", id));
        String youtube = v.getString("youtube_id");
        o.put("is_youtube", youtube != null);
        if (youtube != null) o.put("youtube_id", youtube);
        o.put("inner_type", v.getJSONArray("subtypes").getIntValue(0));
        o.put("link", detailLink(id));
        o.put("status", 1);                                  // playable (VIP ones as a trial)
        o.put("pay_type", v.getBooleanValue("vip") ? 1 : 0);
        o.put("detail_url", detailLink(id));
        o.put("play_url", "kankantv://play/" + id);
        o.put("related_items", relatedOf(v));
        return o;
    }

    /** GET .../videos/<id>.json: the detail of one video. */
    private Reply detail(Req r) {
        JSONObject o = detailOf(Integer.parseInt(r.groups[0]));
        return o == null ? Reply.json(error("no such video")) : Reply.json(o);
    }

    /** Videos sharing the most tags and people with v, same category first. */
    JSONArray relatedOf(final JSONObject v) {
        List<JSONObject> others = c.videos();
        others.remove(v);
        final Map<Integer, Integer> score = new TreeMap<Integer, Integer>();
        for (JSONObject o : others) {
            int s = o.getString("type").equals(v.getString("type")) ? 2 : 0;
            for (Object t : o.getJSONArray("tags")) if (v.getJSONArray("tags").contains(t)) s++;
            for (Object p : o.getJSONArray("actors")) if (v.getJSONArray("actors").contains(p)) s++;
            score.put(o.getIntValue("id"), s);
        }
        Collections.sort(others, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return score.get(b.getIntValue("id")) - score.get(a.getIntValue("id"));
            }
        });
        JSONArray items = new JSONArray();
        for (JSONObject o : page(others, 0, 6)) {
            JSONObject t = tile(o);
            t.put("cover_url", t.getString("image"));
            items.add(t);
        }
        return items;
    }

    /**
     * GET .../<category>/mp4Script.json?id&type&definition&episode_id&operation: the play sources of an episode
     * (the first when none is given), the asked site type first, each with its Lua site script (the libsite
     * contract: get_urls and get_segment_url) made from the data file's template and this episode's numbers.
     */
    private Reply sources(Req r) {
        JSONObject v = c.video(r.integer("id", -1));
        JSONObject cat = c.category(r.groups[0]);
        if (v == null || cat == null || !cat.getString("type").equals(v.getString("type"))) {
            return Reply.json(error("no such video"));
        }
        JSONObject episode = v.getJSONArray("episodes").getJSONObject(0);
        int wanted = r.integer("episode_id", -1);
        for (Object e : v.getJSONArray("episodes")) {
            if (((JSONObject) e).getIntValue("id") == wanted) episode = (JSONObject) e;
        }
        if (wanted > 0 && episode.getIntValue("id") != wanted) return Reply.json(error("no such episode"));
        JSONObject hls = c.object("hls");
        String head = "local video, episode, parts, part_seconds = " + v.getIntValue("id") + ", " + episode.getIntValue("id")
                + ", " + hls.getIntValue("segments") + ", " + hls.getDoubleValue("segment_seconds") + "\n";
        // an episode that names its format gets that format's script from every site
        String format = episode.getString("format");
        String formatScript = null;
        for (Object o : c.array("sites")) {
            if (((JSONObject) o).getString("format").equals(format)) formatScript = ((JSONObject) o).getString("script");
        }
        String first = r.str("type");
        JSONArray sites = new JSONArray();
        JSONArray urls = new JSONArray();
        for (Object o : c.array("sites")) {
            JSONObject s = (JSONObject) o;
            if (!v.getJSONArray("sites").contains(s.getString("type"))) continue;
            JSONObject site = new JSONObject(true);
            site.put("id", s.getString("id"));
            site.put("type", s.getString("type"));
            site.put("name", s.getString("name"));
            site.put("description", s.getString("description"));
            site.put("website", s.getString("website"));
            site.put("icon_url", Catalogue.image("site", s.getIntValue("id")));
            String page = s.getString("website") + "/v/" + v.getIntValue("id") + "/" + episode.getIntValue("id");
            site.put("url", page);
            site.put("script", head + (formatScript != null ? formatScript : s.getString("script")));
            if (s.getString("type").equals(first)) {
                sites.add(0, site);
                urls.add(0, page);
            } else {
                sites.add(site);
                urls.add(page);
            }
        }
        JSONObject o = ok();
        o.put("sites", sites);
        o.put("urls", urls);
        return Reply.json(o);
    }

    /** GET .../videos/<id>/related.json: VideoRelated. */
    private Reply related(Req r) {
        JSONObject v = c.video(Integer.parseInt(r.groups[0]));
        if (v == null) return Reply.json(error("no such video"));
        JSONObject o = ok();
        o.put("items", relatedOf(v));
        return Reply.json(o);
    }
}
