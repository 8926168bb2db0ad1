// Part of the backend stand-in (see BackendServer): the catalogue data file and the state the server keeps.
package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Reads stubs/resources/backend/catalogue.json from the class path and answers look-ups over it. */
final class Catalogue {
    static final String RESOURCE = "/backend/catalogue.json";

    final JSONObject root;
    private final Map<Integer, JSONObject> videos = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, JSONObject> people = new LinkedHashMap<Integer, JSONObject>();

    /** Cloud favourites per account or device: video id to {video_id, is_deleted, updated_at}. */
    final Map<String, Map<Integer, JSONObject>> favourites = new HashMap<String, Map<Integer, JSONObject>>();
    /** Signed-in sessions: token to account. */
    final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
    /** Accounts that signed in or registered: account name to account. */
    final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
    /** QR sign-in codes handed out and not yet confirmed: code to token (null until a phone confirms it). */
    final Map<String, String> loginCodes = new HashMap<String, String>();
    /** Orders made: check code to order. */
    final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
    /** Feedback reports on videos: {video_id, type}, oldest first. */
    final List<JSONObject> feedback = new ArrayList<JSONObject>();
    /** Reports, tracks and pages received, newest last (bounded). */
    final List<String> received = new ArrayList<String>();

    private Catalogue(JSONObject root) {
        this.root = root;
        for (Object o : root.getJSONArray("videos")) {
            JSONObject v = (JSONObject) o;
            videos.put(v.getInteger("id"), v);
        }
        for (Object o : root.getJSONArray("people")) {
            JSONObject p = (JSONObject) o;
            people.put(p.getInteger("id"), p);
        }
    }

    static Catalogue load() throws IOException {
        InputStream in = Catalogue.class.getResourceAsStream(RESOURCE);
        if (in == null) throw new IOException(RESOURCE + " is not on the class path");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return new Catalogue(JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        } finally {
            in.close();
        }
    }

    String domain() {
        return root.getString("domain");
    }

    JSONArray array(String name) {
        JSONArray a = root.getJSONArray(name);
        return a == null ? new JSONArray() : a;
    }

    JSONObject object(String name) {
        JSONObject o = root.getJSONObject(name);
        return o == null ? new JSONObject() : o;
    }

    List<JSONObject> videos() {
        return new ArrayList<JSONObject>(videos.values());
    }

    JSONObject video(int id) {
        return videos.get(id);
    }

    JSONObject person(int id) {
        return people.get(id);
    }

    List<JSONObject> people() {
        return new ArrayList<JSONObject>(people.values());
    }

    /** The category whose type ("movie"), path name ("movies") or display name matches; null for none. */
    JSONObject category(String key) {
        if (key == null) return null;
        for (Object o : array("categories")) {
            JSONObject c = (JSONObject) o;
            if (key.equalsIgnoreCase(c.getString("type")) || key.equalsIgnoreCase(c.getString("path"))
                    || key.equalsIgnoreCase(c.getString("name"))) return c;
        }
        return null;
    }

    /** An entry of a named list (areas, tags, topics, apps, ...) by its id. */
    JSONObject byId(String list, int id) {
        for (Object o : array(list)) {
            JSONObject e = (JSONObject) o;
            if (e.getIntValue("id") == id) return e;
        }
        return null;
    }

    /** An entry of a named list by its name, ignoring case. */
    JSONObject byName(String list, String name) {
        if (name == null) return null;
        for (Object o : array(list)) {
            JSONObject e = (JSONObject) o;
            if (name.equalsIgnoreCase(e.getString("name"))) return e;
        }
        return null;
    }

    String areaName(JSONObject video) {
        JSONObject a = byId("areas", video.getIntValue("area_id"));
        return a == null ? null : a.getString("name");
    }

    List<String> tagNames(JSONObject video) {
        List<String> names = new ArrayList<String>();
        for (Object id : video.getJSONArray("tags")) {
            JSONObject t = byId("tags", (Integer) id);
            if (t != null) names.add(t.getString("name"));
        }
        return names;
    }

    List<JSONObject> persons(JSONObject video, String role) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray ids = video.getJSONArray(role);
        if (ids != null) {
            for (Object id : ids) {
                JSONObject p = person((Integer) id);
                if (p != null) list.add(p);
            }
        }
        return list;
    }

    /** Every video the person directed, wrote or acted in. */
    List<JSONObject> videosOf(int personId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject v : videos.values()) {
            for (String role : new String[]{"directors", "writers", "actors"}) {
                if (v.getJSONArray(role).contains(personId)) {
                    list.add(v);
                    break;
                }
            }
        }
        return list;
    }

    synchronized void remember(String what) {
        received.add(what);
        if (received.size() > 200) received.remove(0);
    }

    static String image(String kind, int id) {
        return "http://img.media-hub.example/" + kind + "/" + id + ".png";
    }
}
