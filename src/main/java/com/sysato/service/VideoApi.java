/*
 * Builds HTTP GET requests for the video catalogue service and parses the responses into result
 * types. Each public method adds its query parameters, leaving out optional ones passed as
 * negative numbers, then hands the request to executeParsed for JSON or to executeSimple for an
 * XML pull parser; both return null when reading or parsing fails. getInstance supplies one shared
 * instance, while the host in most URLs is a static field that setHost changes for every later
 * request. Integer type and order codes are turned into path and query names through fixed arrays.
 */
package com.sysato.service;

import android.util.Log;

import com.sysato.service.exception.ParserException;
import com.sysato.service.parser.AllTypeParser;
import com.sysato.service.parser.ApiItemsParser;
import com.sysato.service.parser.ApiVideoParser;
import com.sysato.service.parser.BaseJsonParser;
import com.sysato.service.parser.BaseXmlParser;
import com.sysato.service.parser.CloudFavoritesParser;
import com.sysato.service.parser.FilterListParser;
import com.sysato.service.parser.HomeRecommendParser;
import com.sysato.service.parser.JsonResponseParser;
import com.sysato.service.parser.SearchResultParser;
import com.sysato.service.parser.SimpleParserCallback;
import com.sysato.service.types.AllType;
import com.sysato.service.types.ApiItemsResult;
import com.sysato.service.types.ApiResult2;
import com.sysato.service.types.ApiVideoResult;
import com.sysato.service.types.CloudFavorites;
import com.sysato.service.types.FilterList;
import com.sysato.service.types.HomeRecommend;
import com.sysato.service.types.SearchResult;
import com.sysato.tv.models.api.video.VideoInfo;
import com.sysato.tv.models.api.video.VideoSite;
import com.bravovio.util.FileUtils;
import com.bravovio.web.HttpClient;
import com.bravovio.web.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VideoApi {
    private static final String tag = VideoApi.class.getName();

    /**
     * Created lazily on the first getInstance call; synchronizing that method keeps two threads
     * from each building one.
     */
    private static VideoApi instance;

    /**
     * The array index is the type code, 0 for movies through 5 for shorts; typeName turns it into
     * the URL path segment.
     */
    private static final String[] typeNames = {"movies", "tvs", "cartoons",
            "varieties", "sports", "shorts"};

    private static final String[] orderNames = {"top_played", "top_rated",
            "top_updated"};
    /**
     * Static, so setHost changes it for all callers; getMenu is the one request that does not use
     * it.
     */
    private static String host = "videoservice.example";

    public static synchronized VideoApi getInstance() {
        if (instance == null)
            instance = new VideoApi();

        return instance;
    }

    /**
     * Reads the whole body into memory, converts it to a String and back to bytes with the
     * platform default charset, then parses from that copy. Returns null for a null parser, for a
     * read IOException, or when the parser throws ParserException; a null stream from HttpClient
     * also gives null.
     */
    private static ApiResult2 executeParsed(HttpRequest request, JsonResponseParser<? extends ApiResult2> parser) {

        if (parser == null)
            return null;


        ApiResult2 r = null;
        request.setSupportHttps(true);
        InputStream in = HttpClient.getInputStream(request);

        if (in != null) {
            try {
                byte[] buf = new byte[8192];
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int len;
                // read returns -1 at end of stream; a zero-length read writes nothing and just
                // reads again.
                do {
                    len = in.read(buf);
                    if (len > 0) {
                        out.write(buf, 0, len);
                    }
                }
                while (len != -1);

                String str = out.toString();

                in.close();
                in = new ByteArrayInputStream(str.getBytes());
            } catch (IOException e) {
                FileUtils.closeQuietly(in);
                return null;
            }

            try {
                // A ParserException is swallowed and leaves r null, so callers see the same null
                // as for a failed request.
                r = parser.parse(BaseJsonParser.createParser(in));
            } catch (ParserException e) {
            }

            try {
                in.close();
            } catch (IOException e) {
            }

        }

        return r;

    }

    /**
     * Same null-on-failure contract as executeParsed, but the body streams straight into an XML
     * pull parser without being buffered first.
     */
    private static ApiResult2 executeSimple(HttpRequest request, SimpleParserCallback<? extends ApiResult2> callback) {

        if (callback == null)
            return null;

        ApiResult2 r = null;
        request.setSupportHttps(true);
        InputStream in = HttpClient.getInputStream(request);

        if (in != null) {
            try {
                r = callback.parse(BaseXmlParser.createPullParser(in));
            } catch (ParserException e) {

            }

            try {
                in.close();
            } catch (IOException e) {
            }
        }

        return r;
    }

    /**
     * typeName(1) gives tvs; a negative code or one of 6 or more gives null.
     */
    private static String typeName(int type) {
        return (type < 0 || type >= typeNames.length) ? null : typeNames[type];
    }

    /**
     * Negative means absent: -1 gives null, while 0 gives the string 0.
     */
    private static String optionalIntString(final int number) {
        return (number < 0) ? null : Integer.toString(number);
    }

    /**
     * orderName(2) gives top_updated; codes outside 0 to 2 give null.
     */
    private static String orderName(int order) {
        return (order < 0 || order >= orderNames.length) ? null : orderNames[order];
    }

    public ApiItemsResult getVideosOfSubtype(final String type, final String inner_type, int subtype, int page) {
        HttpRequest request = HttpRequest.get(String.format("http://api.%s/video_tags/v2/api/box/videosOfSubtype.json", host));
        request.addQuery("type", type);
        // subtype and page pass through optionalIntString, so negative values become null.
        request.addQuery("subtype", optionalIntString(subtype));
        request.addQuery("page", optionalIntString(page));

        return (ApiItemsResult) executeParsed(request, new ApiItemsParser());
    }

    public ApiVideoResult getVideos(final String type, final String inner_type, int subtype, int tag_id, int area_id,
                                    final String area, final String year, int page) {
        // subtype selects the sort order, so 0 sorts by top_played, and values outside 0 to 2 give
        // a null order.
        HttpRequest request = HttpRequest.get(String.format(
                "http://api.%s/video_tags/v2/api/videos.json", host))
                .addQuery("type", type)
                .addQuery("inner_type", inner_type)
                .addQuery("area", area)
                .addQuery("year", year)
                .addQuery("order", orderName(subtype));

        // tag_id, area_id and page are added only when non-negative, so -1 leaves each filter out.
        if (tag_id >= 0) {
            request.addQuery("tag_id", tag_id);
        }

        if (area_id >= 0) {
            request.addQuery("area_id", area_id);
        }

        if (page >= 0) {
            request.addQuery("page", page);
        }

        return (ApiVideoResult) executeParsed(request, new ApiVideoParser());
    }

    public SearchResult search(final String word, int page) {
        HttpRequest request = HttpRequest.get(String.format("http://api.%s/video_tags/v2/api/search.json", host))
                .addQuery("word", word);

        if (page >= 0)
            request.addQuery("page", page);

        return (SearchResult) executeParsed(request, new SearchResultParser());
    }

    public FilterList getAllAreas(final String type) {
        HttpRequest request = HttpRequest.get(String.format("http://api.%s/video_tags/v2/api/videos/all_areas", host))
                .addQuery("type", type);
        Log.e(tag, "2getAllYears: " + request.getUriStr());
        // FilterListParser is given the element name to collect: area here, tag and year in the
        // two sibling methods.
        return (FilterList) executeSimple(request, new FilterListParser("area"));
    }

    public FilterList getAllTags(final String type) {
        HttpRequest request = HttpRequest.get(String.format("http://api.%s/video_tags/v2/api/videos/all_tags", host))
                .addQuery("type", type);
        Log.e(tag, "3getAllYears: " + request.getUriStr());
        return (FilterList) executeSimple(request, new FilterListParser("tag"));
    }

    public FilterList getAllYears(final String type) {
        HttpRequest request = HttpRequest.get(String.format("http://api.%s/video_tags/v2/api/videos/all_years", host))
                .addQuery("type", type);
        Log.e(tag, "1getAllYears: " + request.getUriStr());
        return (FilterList) executeSimple(request, new FilterListParser("year"));
    }

    /**
     * Returns null for an unknown type code. episode is sent only when positive, and isTablet adds
     * the download operation. Unlike the execute helpers, HttpClient.get maps the response
     * straight to VideoSite, with no setSupportHttps call.
     */
    public VideoSite getVideoSite(int type, int video,
                                  int episode, final String siteType, boolean isTablet) {
        final String typeName = typeName(type);

        if (typeName == null)
            return null;

        HttpRequest request = HttpRequest
                .get(String
                        .format("http://api.%s/video_tags/v2/api/%s/mp4Script.json",
                                host, typeName))
                .addQuery("id", video)
                .addQuery("type", siteType)
                .addQuery("definition", "true");
        if (episode > 0)
            request.addQuery("episode_id", episode);

        if (isTablet) request.addQuery("operation", "download");

        return HttpClient.get(request,
                VideoSite.class);
    }

    public HomeRecommend getHomeRecommend() {
        // Takes no parameters; the request goes through executeParsed, so a failure yields null.
        return (HomeRecommend) executeParsed(HttpRequest.get(String.format("http://api.%s/video_tags/v2/api/box/RecommendVideos.json", host))
                , new HomeRecommendParser());
    }

    /**
     * Unlike getVideoSite, episode 0 is sent. The video goes in the id query, as in getVideoSite.
     */
    public HttpRequest buildVideoScriptRequest(int type, int video, int episode, final String siteType, boolean isTablet) {
        final String typeName = typeName(type);

        if (typeName == null)
            return null;

        HttpRequest request = HttpRequest.get(String.format("http://api.%s/video_tags/v2/api/%s/mp4Script.json", host, typeName)).addQuery("id", video).addQuery("type", siteType).addQuery("definition", "true");

        if (episode >= 0)
            request.addQuery("episode_id", episode);

        if (isTablet)
            request.addQuery("operation", "download");

        return request;
    }

    public VideoSite getVideoSiteFromInfo(String type, int video,
                                          int episode, final String siteType, boolean isTablet) {
        // type is a category string that VideoInfo.parseCategory turns into the type code
        // getVideoSite expects.
        return getVideoSite(VideoInfo.parseCategory(type), video, episode,
                siteType, isTablet);
    }

    public CloudFavorites getFavorites() {
        // Uses the sync subdomain of host rather than the api one used by the other methods.
        return (CloudFavorites) executeParsed(HttpRequest.get(String.format("http://sync.%s/api/favorites", host))
                , new CloudFavoritesParser());
    }

    /**
     * The new host applies to every request built after this call, on any caller's thread, since
     * the field is static.
     */
    public void setHost(String newHost) {
        host = newHost;
    }

    public AllType getMenu() {
        // The menu host is fixed in the URL, so setHost does not affect this request.
        return (AllType) executeParsed(HttpRequest.get("http://api.videoportal.example/api/box/menu.json"), new AllTypeParser());
    }
}
