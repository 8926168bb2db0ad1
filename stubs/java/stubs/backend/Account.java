// Part of the backend stand-in (see BackendServer): sign-in, user profile, pay and unlock. Plain: sign-in accepts the
// account it is given (a known account only with its password) and refuses an empty password; every pay, VIP and
// unlock status answers unpaid, and no order is ever paid.
package stubs.backend;

import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class Account {
    private static final String HOST = "http://thirdparty.media-hub.example";
    private final Catalogue c;
    private final AtomicLong serial = new AtomicLong(System.nanoTime() & 0xffffff);

    Account(Catalogue c) {
        this.c = c;
    }

    void register(Router r) {
        r.on(null, "/api/tvsdk/loginUrl", this::loginUrl);
        r.on(null, "/api/tvsdk/loginStatus", this::loginStatus);
        r.on(null, "/api/tvsdk/loginConfirm", this::loginConfirm);
        r.on(null, "/api/tvsdk/login", this::login);
        r.on(null, "/api/tvsdk/register", this::register);
        r.on(null, "/api/tvsdk/validate", this::validate);
        r.on(null, "/api/tvsdk/changePassword", this::changePassword);
        r.on(null, "/api/tvsdk/products", this::products);
        r.on(null, "/api/tvsdk/vip", this::vip);
        r.on(null, "/api/tvsdk/trade", this::trade);
        r.on(null, "/api/tvsdk/orderStatus", this::orderStatus);
        r.on(null, "/tvsdk/(qrlogin|pay)", this::page);
        r.on(null, "/api/users/authorization", this::authorization);
        r.on(null, "/api/users/profile", this::profile);
        r.on(null, "/api/users/serviceInformation", this::services);
        r.on(null, "/api/users/purchaseHistories", this::purchases);
        r.on(null, "/api/tvpaypage/index", this::payPage);
        r.on(null, "/api/extra/loadShortUrl", this::shortUrl);
        r.on(null, "/api/tv/status", this::tvStatus);
        r.on(null, "/api/video/checkStatus", this::videoStatus);
        r.on("thirdparty", "/api/(\\w+)/index", this::portraits);
        r.on("thirdparty", "/api/(\\w+)/check", this::portraitCheck);
    }

    private static JSONObject failed(String message) {
        JSONObject o = new JSONObject(true);
        o.put("status", "failed");
        o.put("message", message);
        return o;
    }

    private String next() {
        return Long.toString(serial.incrementAndGet(), 36) + Long.toString(System.nanoTime() & 0xffff, 36);
    }

    /** The account signed in with the request's token (query/form access_token or token, or the Access-Token header). */
    JSONObject account(Req r) {
        String token = r.str("access_token", r.str("token", r.header("Access-Token")));
        synchronized (c) {
            return token == null ? null : c.sessions.get(token);
        }
    }

    private JSONObject known(String name) {
        for (Object o : c.array("accounts")) {
            if (name.equalsIgnoreCase(((JSONObject) o).getString("account"))) return (JSONObject) o;
        }
        return null;
    }

    /** Signs the account in and answers ApiUserLogin: {status, token, user{id, nickname}}. */
    private JSONObject session(JSONObject account) {
        String token = "t" + next();
        synchronized (c) {
            c.sessions.put(token, account);
        }
        JSONObject o = Videos.ok();
        o.put("token", token);
        JSONObject user = new JSONObject(true);
        user.put("id", account.getString("id"));
        user.put("nickname", account.getString("nickname"));
        user.put("name", account.getString("nickname"));
        user.put("avatar", Catalogue.image("avatar", Integer.parseInt(account.getString("id"))));
        o.put("user", user);
        return o;
    }

    private JSONObject accountFor(String name, String password, String nickname) {
        synchronized (c) {
            JSONObject a = c.accounts.get(name.toLowerCase());
            if (a == null) {
                JSONObject k = known(name);
                a = new JSONObject(true);
                a.put("account", name);
                a.put("password", k != null ? k.getString("password") : password);
                a.put("nickname", k != null ? k.getString("nickname") : nickname != null ? nickname : name);
                a.put("id", k != null ? k.getString("id") : String.valueOf(20000 + (name.toLowerCase().hashCode() & 0x7fffffff) % 10000));
                c.accounts.put(name.toLowerCase(), a);
            }
            return a;
        }
    }

    /** POST /api/tvsdk/login account, password. */
    private Reply login(Req r) {
        String name = r.str("account"), password = r.str("password");
        if (name == null) return Reply.json(failed("Please enter your account."));
        if (password == null) return Reply.json(failed("Please enter your password."));
        JSONObject a = accountFor(name, password, null);
        if (!password.equals(a.getString("password"))) return Reply.json(failed("The account or password is wrong."));
        return Reply.json(session(a));
    }

    /** POST /api/tvsdk/register nickname, account, password. */
    private Reply register(Req r) {
        String name = r.str("account"), password = r.str("password");
        if (name == null) return Reply.json(failed("Please enter your account."));
        if (password == null) return Reply.json(failed("Please enter your password."));
        synchronized (c) {
            if (known(name) != null || c.accounts.containsKey(name.toLowerCase())) {
                return Reply.json(failed("This account is already registered."));
            }
        }
        return Reply.json(session(accountFor(name, password, r.str("nickname"))));
    }

    /** GET /api/tvsdk/loginUrl: a fresh QR sign-in code and the link the QR shows. */
    private Reply loginUrl(Req r) {
        String code = "c" + next();
        synchronized (c) {
            c.loginCodes.put(code, null);
        }
        JSONObject o = Videos.ok();
        o.put("url", HOST + "/tvsdk/qrlogin?code=" + code);
        o.put("code", code);
        o.put("key", code);
        return Reply.json(o);
    }

    /** GET /api/tvsdk/loginStatus?code: waiting until a phone confirms the code, then the session. */
    private Reply loginStatus(Req r) {
        String code = r.str("code", "");
        synchronized (c) {
            if (!c.loginCodes.containsKey(code)) return Reply.json(failed("This code has expired."));
            String account = c.loginCodes.get(code);
            if (account == null) {
                JSONObject o = new JSONObject(true);
                o.put("status", "waiting");
                return Reply.json(o);
            }
            c.loginCodes.remove(code);
            return Reply.json(session(c.accounts.get(account)));
        }
    }

    /** POST /api/tvsdk/loginConfirm code, account, password: the phone's side of a QR sign-in. */
    private Reply loginConfirm(Req r) {
        String code = r.str("code", ""), name = r.str("account"), password = r.str("password");
        if (name == null || password == null) return Reply.json(failed("Please enter your account and password."));
        JSONObject a = accountFor(name, password, null);
        if (!password.equals(a.getString("password"))) return Reply.json(failed("The account or password is wrong."));
        synchronized (c) {
            if (!c.loginCodes.containsKey(code)) return Reply.json(failed("This code has expired."));
            c.loginCodes.put(code, name.toLowerCase());
        }
        return Reply.json(Videos.ok());
    }

    /** POST /api/tvsdk/validate token: the user id and a game token for a session token. */
    private Reply validate(Req r) {
        JSONObject a = account(r);
        if (a == null) return Reply.json(failed("Please sign in again."));
        JSONObject d = new JSONObject(true);
        d.put("userId", Integer.parseInt(a.getString("id")));
        d.put("gameUserToken", "g" + r.str("token", r.str("access_token", "")));
        return Reply.json(Videos.ok(d));
    }

    /** POST /api/tvsdk/changePassword token, old_password, new_password. */
    private Reply changePassword(Req r) {
        JSONObject a = account(r);
        if (a == null) return Reply.json(failed("Please sign in again."));
        String old = r.str("old_password", ""), neu = r.str("new_password");
        synchronized (c) {
            if (!old.equals(a.getString("password"))) return Reply.json(failed("The old password is wrong."));
            if (neu == null) return Reply.json(failed("Please enter a new password."));
            a.put("password", neu);
        }
        return Reply.json(Videos.ok());
    }

    /** The products of the data file under the SDK's names. */
    private JSONArray productList() {
        JSONArray list = new JSONArray();
        for (Object o : c.array("products")) {
            JSONObject p = (JSONObject) o;
            JSONObject i = new JSONObject(true);
            i.put("productId", p.getIntValue("product_id"));
            i.put("code", p.getString("code"));
            i.put("count", p.getIntValue("count"));
            i.put("title", p.getString("title"));
            i.put("displayTitle", p.getString("display_title"));
            i.put("price", p.getFloatValue("price"));
            i.put("currency", p.getString("currency"));
            i.put("amount", p.getIntValue("amount"));
            i.put("description", p.getString("description"));
            i.put("imageUrl", Catalogue.image("product", p.getIntValue("product_id")));
            i.put("unit", p.getString("unit"));
            i.put("extra", "");
            i.put("tag", "");
            i.put("type", p.getIntValue("type"));
            i.put("vipTitle", p.getString("vip_title"));
            i.put("vipDiscount", p.getString("vip_discount"));
            i.put("vipPrice", p.getFloatValue("vip_price"));
            i.put("remark", "");
            list.add(i);
        }
        return list;
    }

    private Reply products(Req r) {
        JSONObject o = Videos.ok();
        o.put("products", productList());
        return Reply.json(o);
    }

    /** GET /api/tvsdk/vip?token: never VIP. */
    private Reply vip(Req r) {
        JSONObject d = new JSONObject(true);
        d.put("vipTime", "");
        return Reply.json(Videos.ok(d));
    }

    /** POST /api/tvsdk/trade ...: a new order, unpaid, with the page that would take payment. */
    private Reply trade(Req r) {
        if (r.str("code") == null && r.str("subject") == null) return Reply.json(failed("No product given."));
        String check = "k" + next();
        JSONObject order = new JSONObject(true);
        order.putAll(r.params);
        order.put("paid", false);
        synchronized (c) {
            c.orders.put(check, order);
        }
        JSONObject d = new JSONObject(true);
        d.put("url", HOST + "/tvsdk/pay?check_code=" + check);
        d.put("check_code", check);
        return Reply.json(Videos.ok(d));
    }

    /** GET /api/tvsdk/orderStatus?check_code: "0" (not paid) for an order made here, "-1" for an unknown one. */
    private Reply orderStatus(Req r) {
        boolean exists;
        synchronized (c) {
            exists = c.orders.containsKey(r.str("check_code", ""));
        }
        JSONObject o = new JSONObject(true);
        o.put("result", "success");
        o.put("status", exists ? "0" : "-1");
        return Reply.json(o);
    }

    private Reply page(Req r) {
        String title = "qrlogin".equals(r.groups[0]) ? "Sign in on the TV" : "Payment";
        String body = "qrlogin".equals(r.groups[0])
                ? "<form method=\"post\" action=\"/api/tvsdk/loginConfirm\"><input type=\"hidden\" name=\"code\" value=\""
                + Videos.escape(r.str("code", "")) + "\"><input name=\"account\"><input name=\"password\" type=\"password\"><button>Sign in</button></form>"
                : "<p>Payment is not available here; the order stays unpaid.</p>";
        return Reply.text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>");
    }

    /**
     * POST /api/users/authorization?tokens&package: another app asks for the account behind the first token; the
     * account signed in with it, else refused as expired (-1001).
     */
    private Reply authorization(Req r) {
        String first = r.str("tokens", "").split(",")[0].trim();
        JSONObject a;
        synchronized (c) {
            a = c.sessions.get(first);
        }
        if (a == null) {
            JSONObject o = failed("token expired");
            o.put("error_code", -1001);
            o.put("error_message", "token expired");
            return Reply.json(o);
        }
        int id = Integer.parseInt(a.getString("id"));
        JSONObject info = new JSONObject(true);
        info.put("user_id", id);
        info.put("token", first);
        info.put("nickname", a.getString("nickname"));
        info.put("avatar", Catalogue.image("avatar", id));
        JSONObject o = Videos.ok();
        o.put("error_code", 0);
        o.put("error_message", "");
        o.put("account_info", info);
        c.remember("authorization " + r.str("package"));
        return Reply.json(o);
    }

    /** GET /api/users/profile: the signed-in user's profile, every service expired. */
    private Reply profile(Req r) {
        JSONObject a = account(r);
        if (a == null) return Reply.json(failed("Not signed in."));
        JSONObject u = new JSONObject(true);
        int id = Integer.parseInt(a.getString("id"));
        u.put("user_id", id);
        u.put("nickname", a.getString("nickname"));
        u.put("avatar", Catalogue.image("avatar", id));
        u.put("qxcoin_balance", 0);
        for (String s : new String[]{"vip", "subscription", "cibn", "cstv", "ugirls", "jp_videos", "bangtv", "live", "japan_portrait"}) {
            u.put(s + "_expire_time", 0);
        }
        return Reply.json(Videos.ok(u));
    }

    /** GET /api/users/serviceInformation: the services, none of them held. */
    private Reply services(Req r) {
        JSONArray list = new JSONArray();
        for (Object o : c.array("services")) {
            JSONObject s = (JSONObject) o;
            JSONObject b = new JSONObject(true);
            b.put("type", s.getString("type"));
            b.put("title", s.getString("name"));
            b.put("end_time", 0);
            b.put("available", false);
            b.put("product_id", s.getJSONArray("products").getIntValue(0));
            b.put("prompt_text", "Not subscribed");
            JSONArray intro = new JSONArray();
            intro.add(s.getString("description"));
            b.put("intro_texts", intro);
            b.put("guest_image_url", Catalogue.image("service-guest", list.size() + 1));
            b.put("member_image_url", Catalogue.image("service-member", list.size() + 1));
            list.add(b);
        }
        JSONObject o = Videos.ok(list);
        o.put("services", list);
        return Reply.json(o);
    }

    /** GET /api/users/purchaseHistories?page: nothing was ever bought here. */
    private Reply purchases(Req r) {
        if (account(r) == null) return Reply.json(failed("Not signed in."));
        JSONObject o = Videos.ok(new JSONArray());
        o.put("total", 0);
        return Reply.json(o);
    }

    private JSONObject service(String type) {
        for (Object o : c.array("services")) {
            if (((JSONObject) o).getString("type").equals(type)) return (JSONObject) o;
        }
        return c.array("services").getJSONObject(0);
    }

    /** POST /api/tvpaypage/index original_url, service_type: the service's price cards. */
    private Reply payPage(Req r) {
        JSONObject s = service(r.str("service_type", "vip"));
        JSONArray items = new JSONArray();
        for (Object id : s.getJSONArray("products")) {
            for (Object o : c.array("products")) {
                JSONObject p = (JSONObject) o;
                if (p.getIntValue("product_id") != (Integer) id) continue;
                JSONObject i = new JSONObject(true);
                i.put("url", HOST + "/tvsdk/pay?product=" + p.getString("code") + "&service_type=" + s.getString("type"));
                i.put("name", p.getString("display_title"));
                i.put("price", String.valueOf(p.getFloatValue("vip_price")));
                i.put("currency", p.getString("currency"));
                i.put("original_price", String.valueOf(p.getFloatValue("price")));
                i.put("subscribe_tip", p.getString("description"));
                i.put("special_tip", "0".equals(p.getString("vip_discount")) ? "" : p.getString("vip_discount") + "% off");
                i.put("discount_icon_url", Catalogue.image("discount", p.getIntValue("product_id")));
                i.put("corner_icon_url", Catalogue.image("corner", p.getIntValue("product_id")));
                items.add(i);
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("url", HOST + "/tvsdk/pay?service_type=" + s.getString("type"));
        d.put("icon", Catalogue.image("service", 1));
        d.put("description", s.getString("description"));
        d.put("items", items);
        return Reply.json(Videos.ok(d));
    }

    /** POST /api/extra/loadShortUrl original_url, service_type: the pay link and amount for a service. */
    private Reply shortUrl(Req r) {
        JSONObject s = service(r.str("service_type", "vip"));
        JSONObject p = null;
        for (Object o : c.array("products")) {
            if (((JSONObject) o).getIntValue("product_id") == s.getJSONArray("products").getIntValue(0)) p = (JSONObject) o;
        }
        JSONObject d = new JSONObject(true);
        d.put("pay_url", HOST + "/tvsdk/pay?service_type=" + s.getString("type"));
        d.put("pay_amount", p == null ? "" : p.getFloatValue("price") + " " + p.getString("currency"));
        d.put("service_desc", s.getString("description"));
        d.put("image_url", Catalogue.image("service", 1));
        return Reply.json(Videos.ok(d));
    }

    /** POST /api/tv/status video_id: the episodes one may watch (all of a free video, none of a VIP one). */
    private Reply tvStatus(Req r) {
        JSONObject v = c.video(r.integer("video_id", -1));
        if (v == null) return Reply.json(failed("No such video."));
        JSONArray statuses = new JSONArray();
        if (!v.getBooleanValue("vip")) {
            for (Object e : v.getJSONArray("episodes")) {
                JSONObject s = new JSONObject(true);
                s.put("id", ((JSONObject) e).getIntValue("id"));
                s.put("status", true);
                statuses.add(s);
            }
        }
        JSONObject o = Videos.ok();
        o.put("statuses", statuses);
        return Reply.json(o);
    }

    /** POST /api/video/checkStatus video_id[, episode_id]: free videos play; VIP ones give a trial and the pay link. */
    private Reply videoStatus(Req r) {
        JSONObject v = c.video(r.integer("video_id", -1));
        if (v == null) return Reply.json(failed("No such video."));
        boolean free = !v.getBooleanValue("vip");
        JSONObject d = new JSONObject(true);
        d.put("status", free);
        d.put("free", free);
        d.put("url", free ? "" : "kankantv://tv_pay_center/vip/" + v.getIntValue("id"));
        d.put("pay_link_url", free ? "" : "kankantv://tv_pay_center/vip/" + v.getIntValue("id"));
        d.put("try_see", free ? 0 : 300);
        d.put("service_type", free ? null : "vip");
        d.put("can_play_full", free);
        d.put("can_download", free);
        return Reply.json(Videos.ok(d));
    }

    /** GET thirdparty /api/<company>/index?page&page_size: a company's photo sets, each to be bought. */
    private Reply portraits(Req r) {
        JSONArray all = c.object("portraits").getJSONArray(r.groups[0]);
        if (all == null) return Reply.notFound(r.path);
        int page = Math.max(r.integer("page", 1), 1) - 1, size = Math.max(r.integer("page_size", 8), 1);
        JSONArray list = new JSONArray();
        for (int i = page * size; i < all.size() && list.size() < size; i++) {
            JSONObject p = (JSONObject) all.getJSONObject(i).clone();
            p.put("image", Catalogue.image("portrait", p.getIntValue("id")));
            p.put("cover", Catalogue.image("portrait", p.getIntValue("id")));
            p.put("image_url", Catalogue.image("portrait", p.getIntValue("id")));
            p.put("link", "kankantv://portrait/" + r.groups[0] + "?site=" + r.groups[0] + "&video_id=" + p.getIntValue("id"));
            list.add(p);
        }
        JSONObject o = Videos.ok(list);
        o.put("portraits", list);
        o.put("total", all.size());
        return Reply.json(o);
    }

    /** GET thirdparty /api/<company>/check?video_id: not bought ("failed"), expired at 0. */
    private Reply portraitCheck(Req r) {
        if (c.object("portraits").getJSONArray(r.groups[0]) == null) return Reply.notFound(r.path);
        JSONObject o = failed("Not bought.");
        o.put("current_time", System.currentTimeMillis() / 1000);
        JSONObject t = new JSONObject(true);
        t.put("expire_time", 0);
        o.put("time_data", t);
        return Reply.json(o);
    }
}
