/*
 * Turns a Uri, or a URL string via parseString, into an ActionItem subclass by checking the
 * scheme, then the host, then the slash-separated path segments and query parameters. Number and
 * flag values go through three lenient helpers, which return a caller-given default instead of
 * throwing, so a malformed id usually becomes -1 rather than a failure. Any scheme not listed,
 * including a missing one, yields a plain ActionItem around the Uri. The truecolor-watchingbuy
 * scheme instead starts activities as a side effect and returns null.
 */
package com.sysato.tv.link;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sysato.tv.AppConfig;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.tvsdk.truecolor.TrueColorSdk;
import com.bravovio.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uri解析类
 */
public class LinkParser {

    private static String TAG = LinkParser.class.getCanonicalName();

    /**
     * Returns def for null or empty text, or for anything Integer.parseInt rejects, including
     * out-of-range numbers: "42" gives 42, while "42a" and "99999999999" give def.
     */
    private static int parseIntOr(String value, int def) {
        if (!TextUtils.isEmpty(value)) {
            try {
                def = Integer.parseInt(value);
            } catch (NumberFormatException ignore) {
            }
        }
        return def;
    }

    /**
     * Same fallback rule for floats: "0.5" gives 0.5f, while "loud" gives def.
     */
    private static float parseFloatOr(String value, float def) {
        if (!TextUtils.isEmpty(value)) {
            try {
                def = Float.parseFloat(value);
            } catch (NumberFormatException ignore) {
            }
        }
        return def;
    }

    /**
     * Gives 1 for "true" in any letter case and 0 for any other non-empty text, so "yes" gives 0;
     * def is returned only for null or empty input.
     */
    private static int parseBooleanOr(String value, int def) {
        if (!TextUtils.isEmpty(value)) {
            try {
                def = Boolean.parseBoolean(value) ? 1 : 0;
            } catch (NumberFormatException ignore) {
            }
        }
        return def;
    }

    /**
     * Returns null for a null uri, and for a recognized scheme whose host or path shape matches no
     * branch; branches are tried in order and the first match wins.
     */
    public static ActionItem parseUri(Uri uri) {
        ActionItem item = null;
        if (uri != null) {
            // A null scheme, as from a relative string, matches no branch and reaches the final
            // else.
            String schem = uri.getScheme();
            if ("kankantv".equals(schem) || "truecolor-kankan".equals(schem)) {
                /**
                 * kankantv://myqianxun/
                 * kankantv://detail/:id
                 * kankantv://play/state
                 * kankantv://play/:id?episode=index&site=site
                 * kankantv://play/:id?episode=index&site=site&start_pos=10
                 * kankantv://videos/:id
                 * kankantv://videos/:id?episode=index&site=site
                 * kankantv://videos/:id?episode=index&site=site&start_pos=10
                 * kankantv://search/keyword
                 * kankantv://category/:id
                 * kankantv://category/:id/:beginDate
                 * kankantv://category/:id/:beginDate/:endDate
                 * kankantv://star/:id
                 * kankantv://xintv/:id
                 */
                String host = uri.getHost();
                String path = uri.getPath();
                // The path starts with "/", so element 0 is empty and real segments begin at index
                // 1; split also drops trailing empties, so "/42/" gives ["", "42"], "" gives [""]
                // and "/" gives an empty array.
                String[] pathItems = path.split("/");
                if("detail".equals(host)) {
                    if (pathItems.length >= 2) {
                        // A non-numeric segment still builds a DetailLink, with id -1.
                        int id = parseIntOr(pathItems[1], -1);
                        item = new DetailLink(uri, id);
                    }
                } else if ("play".equals(host)) {
                    if (pathItems.length >= 2) {
                        if ("state".equals(pathItems[1])) {
                            // Each value defaults to -1 when its parameter is absent or
                            // unparsable, marking it as not supplied.
                            int index = parseIntOr(uri.getQueryParameter("episode"), -1);
                            int segment_index = parseIntOr(uri.getQueryParameter("segment_index"), -1);
                            int segment_offset = parseIntOr(uri.getQueryParameter("segment_offset"), -1);
                            // Three states: -1 when absent, 1 for true, 0 for any other text.
                            int hdFirst = parseBooleanOr(uri.getQueryParameter("hd_first"), -1);
                            float volume = parseFloatOr(uri.getQueryParameter("volume"), -1);
                            String command = uri.getQueryParameter("command");
                            // The command maps play to 0 and pause to 1; an unknown or missing
                            // command leaves -1.
                            int cmd = -1;
                            if (!TextUtils.isEmpty(command)) {
                                if ("play".equals(command)) {
                                    cmd = 0;
                                } else if ("pause".equals(command)) {
                                    cmd = 1;
                                }
                            }
                            item = new PlayStateLink(uri, index, segment_index, segment_offset, hdFirst, volume, cmd);
                        } else {
                            // Example: play/42?episode=3&site=s gives PlayLink(42, 3, "s", 0);
                            // unlike the other values, start_pos defaults to 0.
                            int id = parseIntOr(pathItems[1], -1);
                            int index = parseIntOr(uri.getQueryParameter("episode"), -1);
                            String site = uri.getQueryParameter("site");
                            int startPos = parseIntOr(uri.getQueryParameter("start_pos"), 0);

                            item = new PlayLink(uri, id, index, site, startPos);
                        }
                    }
                } else if ("videos".equals(host)) {
                    if (pathItems.length >= 2) {
                        int id = parseIntOr(pathItems[1], -1);
                        // The id segment alone gives a DetailLink, while any further segment gives
                        // a PlayLink: videos/42 opens details and videos/42/x?episode=2 plays
                        // episode 2. Query parameters alone do not switch the result.
                        if (pathItems.length == 2) {
                            item = new DetailLink(uri, id);
                        } else {
                            int index = parseIntOr(uri.getQueryParameter("episode"), -1);
                            String site = uri.getQueryParameter("site");
                            int startPos = parseIntOr(uri.getQueryParameter("start_pos"), 0);

                            item = new PlayLink(uri, id, index, site, startPos);
                        }
                    }
                } else if ("search".equals(host)) {
                    // getPath is already decoded, so the keyword is plain text; a SearchLink is
                    // built even with no keyword, holding null.
                    String keyword = null;
                    if (pathItems.length >= 2) {
                        keyword = pathItems[1];
                    }
                    item = new SearchLink(uri, keyword);
                } else if ("category".equals(host)) {
                    if (pathItems.length >= 2) {
                        // The category id and both dates stay raw text; segments past the third
                        // are ignored.
                        String id = pathItems[1];
                        String beginDate = null;
                        String endDate = null;
                        if (pathItems.length > 2) {
                            beginDate = pathItems[2];
                            if (pathItems.length > 3) {
                                endDate = pathItems[3];
                            }
                        }
                        item = new CategoryLink(uri, id, beginDate, endDate);
                    }
                } else if ("topic".equals(host)) {
                    // Topic, ad_live, star and people links are built even without a segment,
                    // carrying -1.
                    int topicId = -1;
                    if (pathItems.length >= 2) {
                        topicId = parseIntOr(pathItems[1], -1);
                    }
                    item = new TopicLink(uri, topicId);
                } else if ("ad_live".equals(host)) {
                    int adId = -1;
                    if (pathItems.length >= 2) {
                        adId = parseIntOr(pathItems[1], -1);
                    }
                    item = new AdLiveLink(uri, adId);
                } else if ("star".equals(host) || "people".equals(host)) {
                    int starId = -1;
                    if (pathItems.length >= 2) {
                        starId = parseIntOr(pathItems[1], -1);
                    }
                    item = new StarLink(uri, starId);
                } else if ("myqianxun".equals(host)) {
                    item = new MySysatoLink(uri);
                } else if ("live".equals(host)) {
                    item = new LiveLink(uri);
                } else if ("update".equals(host)) {
                	item = new UpdateLink(uri);
                }else if ("setting".equals(host)) {
                    item = new SettingLink(uri);
                } else if ("remoter".equals(host)) {
                    // Only clear_history and clear_favorite are recognized; any other command, or
                    // a bare remoter link, returns null.
                    if (pathItems.length >= 2) {
                        if ("clear_history".equals(pathItems[1])) {
                            item = new ClearHistoryLink(uri);
                        } else if("clear_favorite".equals(pathItems[1])){
                            item = new ClearDbAction(uri);
                        }
                    }
                } else if ("app".equals(host)) {
                    String data = uri.getQueryParameter("data");
                    // Two forms: separate query parameters, or one JSON object in data, which wins
                    // when present.
                    if (data == null) {
                        String packageName = uri.getQueryParameter("package_name");
                        String downloadUrl = Uri.decode(uri.getQueryParameter("download_url"));
                        String md5 = uri.getQueryParameter("md5");
                        String downClickUrl = Uri.decode(uri.getQueryParameter("click_url"));
                        item = new AppLink(uri, packageName, downloadUrl, md5, downClickUrl);
                    } else {
                        try {
                            // optString yields empty strings for missing keys, so the JSON form
                            // never passes null fields; JSON that fails to parse leaves item null.
                            JSONObject jobj = new JSONObject(data);
                            String packageName = jobj.optString("package_name");
                            String downloadUrl = jobj.optString("download_url");
                            String md5 = jobj.optString("md5");
                            String downClickUrl = jobj.optString("click_url");
                            item = new AppLink(uri, packageName, downloadUrl, md5, downClickUrl);
                        } catch (JSONException ignore) {
                        }
                    }
                } else if ("webview".equals(host)) {
                    if (path.length() > 0) {
                        Uri link = Uri.parse(path.substring(1));
                        item = new ActionItem(link);
                    }
                } else if("download_game".equals(host)){
                    item = new DownloadGameLink(uri);
                } else if ("children-all".equals(host)){
                    item = new ChildrenAction(uri);
                } else if("children_history".equals(host)){
                    item = new ChildrenHistoryLink(uri);
                } else if("children-loop".equals(host)){
                    item = new ChildrenLoopLink(uri);
                } else if("children-play".equals(host)){
                    if (pathItems.length >= 2) {
                        int id = parseIntOr(pathItems[1], -1);
                        // Same shape rule as videos: the id alone gives a ChildrenPlayLink, and
                        // extra segments give a regular PlayLink.
                        if (pathItems.length == 2) {
                            item = new ChildrenPlayLink(uri,id);
                        } else {
                            int index = parseIntOr(uri.getQueryParameter("episode"), -1);
                            String site = uri.getQueryParameter("site");
                            int startPos = parseIntOr(uri.getQueryParameter("start_pos"), 0);

                            item = new PlayLink(uri, id, index, site, startPos);
                        }
                    }
                } else if ("recommend_video".equals(host)) {
                    int video_id = -1;
                    if(pathItems.length >= 2){
                        video_id = parseIntOr(pathItems[1],-1);
                    }
                    item = new RecommendVideoLink(uri,video_id);
                } else if ("xintv".equals(host)) {
                    String xintvId;
                    // Accepts zero or one segment, with zero giving an empty id; longer paths
                    // return null.
                    if(pathItems.length == 1){
                        item = new XintvLink(uri,"");
                    } else if (pathItems.length == 2) {
                        xintvId = pathItems[1];
                        item = new XintvLink(uri,xintvId);
                    }
                } else if ("short_video".equals(host)) {
                    // Up to two segments, with missing ones passed as empty strings; three or more
                    // segments return null.
                    if (pathItems.length == 1) {
                        item = new ShortVideoLink
                                (uri, "", "");

                    } else if (pathItems.length == 2) {
                        item = new ShortVideoLink
                                (uri, pathItems[1], "");

                    } else if (pathItems.length == 3) {
                        String part1 = pathItems[1];
                        String part2 = pathItems[2];
                        item = new ShortVideoLink
                                (uri, part1, part2);
                    }
                } else if ("portrait".equals(host)) {
                    if (pathItems.length == 2) {
                        String portraitId = pathItems[1];
                        String site = uri.getQueryParameter("site");
                        // A site parameter, even an empty one, switches to a PortraitPlayLink that
                        // also reads video_id, episode and start_pos; any segment count other than
                        // one returns null.
                        if(site == null) {
                            item = new PortraitLink(uri, portraitId);
                        } else {
                            int videoId = parseIntOr(uri.getQueryParameter("video_id"), -1);
                            int index = parseIntOr(uri.getQueryParameter("episode"), -1);
                            int startPos = parseIntOr(uri.getQueryParameter("start_pos"), 0);
                            item = new PortraitPlayLink(uri,portraitId,videoId,index,site,startPos);
                        }
                    }
                } else if ("vip_service".equals(host)) {
                    // Without segments, type stays null and level -1; a second segment sets the
                    // level, and later ones are ignored.
                    String type = null;
                    int level = -1;
                    if (pathItems.length == 2) {
                        type = pathItems[1];
                        level = -1;
                    } else if (pathItems.length > 2) {
                        type = pathItems[1];
                        level = parseIntOr(pathItems[2], -1);
                    }
                    VipServiceLink vipServiceLink = new VipServiceLink(uri, type, level);
                    item = vipServiceLink;
                } else if ("youtube".equals(host)) {
                    String videoId = null;
                    String linkHost = null;
                    // Only exactly one segment fills the id, with linkHost set to the literal
                    // "youtube"; otherwise both are null, but a YoutubeLink is still returned.
                    if (pathItems.length == 2) {
                        linkHost = host;
                        videoId = pathItems[1];
                    } else {
                        linkHost = null;
                        videoId = null;
                    }
                    item = new YoutubeLink(uri, linkHost, videoId);
                } else if ("install".equals(host) || "app".equals(host)) {
                    // The data value is passed on as raw text without JSON parsing, and is null if
                    // absent.
                    item = new AppDataLink(uri, uri.getQueryParameter("data"));
                } else if ("tv_live".equals(host)) {
                    String channelId = null;
                    String sid = null;
                    String quality = null;
                    // The segment count decides the meaning: one gives the channel, two give
                    // channel and quality, three or more give channel, stream id and quality. For
                    // example, tv_live/5/hd sets quality "hd" with no stream id.
                    if (pathItems.length == 2) {
                        channelId = pathItems[1];
                        sid = null;
                        quality = null;
                    } else if (pathItems.length == 3) {
                        channelId = pathItems[1];
                        sid = null;
                        quality = pathItems[2];
                    } else if (pathItems.length > 3) {
                        channelId = pathItems[1];
                        sid = pathItems[2];
                        quality = pathItems[3];
                    }
                    item = new TvLiveLink(uri, channelId, sid, quality);
                } else if ("tv_cibn_live".equals(host)) {
                    item = new CibnLiveLink(uri);
                } else if ("star_describe".equals(host)) {
                    // Unlike star, a missing segment here returns null.
                    if(pathItems.length >= 2){
                        int starId = parseIntOr(pathItems[1],-1);
                        item = new StarDescribeLink(uri,starId);
                    }
                } else if ("tv_pay_center".equals(host)) {
                    String type = null;
                    String videoId = null;
                    // One or two segments fill type and video id; none, or more than two, leave
                    // both null, but a TvPayCenterLink is still returned.
                    if (pathItems.length == 2) {
                        type = pathItems[1];
                        videoId = null;
                    } else if (pathItems.length == 3) {
                        type = pathItems[1];
                        videoId = pathItems[2];
                    } else {
                        type = null;
                        videoId = null;
                    }
                    TvPayCenterLink tvPayCenterLink = new TvPayCenterLink(uri,type,videoId);
                    item = tvPayCenterLink;
                }
            } else if ("truecolor-watchingbuy".equals(schem)) {
                // the host holds the scheme of the target url, the path holds the rest
                String url = uri.getHost() + ":" + uri.getPath();
                // url carries no query or fragment from uri. It goes to TrueColorSdk.openUrl first
                // for every scheme; the branches below may then also start an activity, and item
                // stays null throughout.
                TrueColorSdk.openUrl(AppContext.getContext(), url,null);
                String scheme = Uri.parse(url).getScheme();
                if("http".equals(scheme) || "https".equals(scheme)){
                    // NEW_TASK lets startActivity work from a context that is not an Activity.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContext.getContext().startActivity(intent);
                }else if("outhttp".equals(scheme) || "outhttps".equals(scheme)){
                    // substring(3) removes "out", so outhttps:... opens as https:....
                    Uri outUri = Uri.parse(url.substring(3));
                    Intent intent = new Intent(Intent.ACTION_VIEW, outUri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContext.getContext().startActivity(intent);
                }else if("markethttp".equals(scheme) || "markethttps".equals(scheme)){
                    String token = "";
                    // substring(6) removes "market". The token is added only for a logged-in user
                    // and a url AppConfig accepts. The separator is "&" only if url already
                    // contains "?", which can come only from a decoded %3F in the path.
                    if(AppPrefs.isLoggedIn(AppContext.getContext()) && AppConfig.isServiceUrl(url.substring(6))){
                        token = (url.indexOf('?') >= 0 ? "&" : "?") + "access_token=" + AppPrefs.getUserToken(AppContext.getContext());
                    }
                    String outUrl = url.substring(6);
                    outUrl += token;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(outUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContext.getContext().startActivity(intent);
                }else if("marketouthttp".equals(scheme) || "marketouthttps".equals(scheme)){
                    String token = "";
                    // Same rule as above, with substring(9) removing "marketout".
                    if(AppPrefs.isLoggedIn(AppContext.getContext()) && AppConfig.isServiceUrl(url.substring(9))){
                        token = (url.indexOf('?') >= 0 ? "&" : "?") + "access_token=" + AppPrefs.getUserToken(AppContext.getContext());
                    }
                    String outUrl = url.substring(9) + token;
                    Uri outUri = Uri.parse(outUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, outUri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContext.getContext().startActivity(intent);
                }
            }else if("truecolor-apk".equals(schem)){
                /**
                 *
                 * truecolor-apk://detail/:id/:site/:index
                 * truecolor-apk://detail/:id/:site/:index/:segmentIndex/:offset
                 */
                String host = uri.getHost();
                String path = uri.getPath();
                String[] pathItems = path.split("/");
                if("detail".equals(host)){
                    // Needs an id and a site; the episode defaults to 0 here, not -1.
                    if(pathItems != null && pathItems.length >= 3){
                        int videoId = parseIntOr(pathItems[1],-1);
                        String site = pathItems[2];
                        int index = 0;
                        if(pathItems.length >= 4){
                            index = parseIntOr(pathItems[3], 0);
                        }
                        String anchor = null;
                        // Only exactly five segments form the anchor: detail/42/s/3/7/120 gives
                        // episode 3 and anchor "#7/120"; four segments, or six or more, leave it
                        // null.
                        if(pathItems.length == 6){
                            anchor = "#" + pathItems[4] + "/" + pathItems[5];
                        }
                        item = new VideoDetailLink(uri,videoId,site,index,anchor);
                    }
                }
            } else if("truecolor-music".equals(schem)){
                // no link for this scheme
            }else if("truecolor-live".equals(schem)){
                // no link for this scheme
            } else if ("zhanqi-live".equals(schem)) {
                String host = uri.getHost();
                String[] pathItems = uri.getPath().split("/");
                if ("detail".equals(host)) {
                    if(pathItems.length >= 3){
                        // The first segment becomes category and the second the id, so
                        // detail/games/123 gives id "123" and category "games".
                        item = new ZhanqiDetailLink(uri,pathItems[2],pathItems[1]);
                    }
                } else if("list".equals(host)){
                    if(pathItems.length >= 3){
                        // The first two segments are passed in path order.
                        item = new LiveRoomsAction(uri,pathItems[1],pathItems[2]);
                    }
                } else if("all".equals(host)){
                    item = new AllLink(uri);
                }
            } else if ("runhttp".equals(schem) || "runhttps".equals(schem)) {
                item = new RunLink(uri);
            } else {
                // Any other scheme, or none, yields a plain ActionItem around the unchanged uri.
                item = new ActionItem(uri);
            }
        }
        // Null also results from the truecolor-music and truecolor-live schemes, which build
        // nothing.
        return item;
    }

    public static ActionItem parseString(String url) {
        // Null or empty input returns null without parsing; other text goes through Uri.parse and
        // then parseUri.
        if (!TextUtils.isEmpty(url)) {
            return parseUri(Uri.parse(url));
        }
        return null;
    }
}
