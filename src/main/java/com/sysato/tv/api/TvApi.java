/*
 * Builds HTTP requests for the TV client's remote services and passes each one to HttpClient,
 * along with the model class its response should be parsed into. Most methods take a
 * ResponseCallback and return nothing. The fetch methods instead return a VersionInfo, and
 * childChannels delivers its result through an EventBus. URLs formatted with the static domain
 * read it at call time, so setDomain changes every later request to those hosts. The station,
 * thirdparty, unlock and autocomplete hosts are written out in full and ignore it.
 */
package com.sysato.tv.api;

import com.sysato.tv.models.api.ApiGetRVResult;
import com.sysato.tv.models.api.ApiLauncherMainRecommendModel;
import com.sysato.tv.models.api.ApiPageAnnouncementResult;
import com.sysato.tv.models.api.ApiPortraitCheckResult;
import com.sysato.tv.models.api.ApiPortraitResult;
import com.sysato.tv.models.api.ApiSearchRecommend;
import com.sysato.tv.models.api.ApiShortUrlResult;
import com.sysato.tv.models.api.ApiStarDetailModel;
import com.sysato.tv.models.api.ApiStationChildChannelListResult;
import com.sysato.tv.models.api.ApiTvDigResult;
import com.sysato.tv.models.api.ApiTvDigVideoResult;
import com.sysato.tv.models.api.ApiTvOtherVideoResult;
import com.sysato.tv.models.api.ApiTvPeopleResult;
import com.sysato.tv.models.api.ApiTvPeopleVideoResult;
import com.sysato.tv.models.api.ApiTvpaypageResult;
import com.sysato.tv.models.api.AppDetailResult;
import com.sysato.tv.models.api.CloudFavourites;
import com.sysato.tv.models.api.FeedbackResult;
import com.sysato.tv.models.api.HomePagerBaseResult;
import com.sysato.tv.models.api.HomePagerExpandBaseResult;
import com.sysato.tv.models.api.SearchRecommendModel;
import com.sysato.tv.models.api.SettingInfo;
import com.sysato.tv.models.api.VersionInfo;
import com.sysato.tv.models.api.ViewPagerTitle;
import com.sysato.tv.models.api.ad.ApiPlayRecResult;
import com.sysato.tv.models.api.unlock.ApiTvStatusResult;
import com.sysato.tv.models.api.unlock.ApiVideoResult;
import com.sysato.tv.models.api.user.ApiUserProfile;
import com.sysato.tv.models.api.user.ApiUserServices;
import com.sysato.tv.models.api.youtube.YouTubeChannelModel;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.HttpClient;
import com.bravovio.web.ResponseCallback;

import org.greenrobot.eventbus.EventBus;

public class TvApi {

    public static final String tag = TvApi.class.getCanonicalName();

    /**
     * Host suffix substituted into every %s URL below; it is mutable static state shared by all
     * callers and is read only when a request is built.
     */
    private static String domain = "media-hub.example";

    /**
     * Format string with one %s for the domain; the static block sets it once at class load, and
     * loadVersionConfig, fetchVersionInfo and fetchVersionInfoFallback fill it on each call.
     */
    private static String versionUrl;

    // The version config URL depends on the build channel.
    static {
        if ("tvbox".equals("twcatvShixin")) {
            versionUrl = "http://tcconfig.%s/api/configurations/tvboxCableTv.json";
        } else {
            versionUrl = "http://tcconfig.%s/api/configurations/tv_android_version.json";
        }
    }

    public static void setDomain(String domain) {
        TvApi.domain = domain;
    }

    public static String youtubeIdsUrl() {
        return String.format("http://kankan.%s/video_kankan_tags/v2/api/videos/youtubeids.json", domain);
    }

    /**
     * Substitutes the id with %d, so peopleId 42 yields .../people/detailInfo/42; starDetail is
     * its only caller.
     */
    private static String peopleDetailUrl(int peopleId) {
        return String.format("http://kankan.%s/video_kankan_tags/v2/api/people/detailInfo/%d", domain, peopleId);
    }


    public static void tvSettings(ResponseCallback callback) {
        HttpClient.send(HttpRequest.get(String.format("http://tcconfig.%s/api/configurations/tv_setting.json", domain)),
                SettingInfo.class, callback, 0, null);
    }

    public static void launcherRecommend(ResponseCallback callback) {
        HttpClient.send(HttpRequest.get("http://station.media-hub.example/api/activities/preference"),
                ApiLauncherMainRecommendModel.class, callback);
    }

    /**
     * menuId goes out as the menu_id query parameter; childMenuItems sends the same parameter to
     * another endpoint and parses into HomePagerExpandBaseResult instead.
     */
    public static void homepageItems(String menuId, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get("http://station.media-hub.example/api/homepage/items");
        request.addQuery("menu_id", menuId);
        HttpClient.send(request, HomePagerBaseResult.class, callback, 0, null);
    }

    public static void appDetails(String appId, ResponseCallback callback) {
        HttpClient.send(HttpRequest.get("http://station.media-hub.example/api/applications/details").addQuery("id", appId),
                AppDetailResult.class, callback, 0, null);
    }

    public static void categoryVideos(int categoryId, ResponseCallback callback) {
        HttpClient.send(HttpRequest.get("http://station.media-hub.example/api/categories/index").addQuery("id", categoryId),
                ApiTvOtherVideoResult.class, callback, 0, null);
    }

    public static void playAdvertisements(int id, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get("http://station.media-hub.example/api/advertisements/tvPlayInterfaceAdvertisements");
        request.addQuery("video_id", id);
        HttpClient.send(request, ApiPlayRecResult.class, callback);
    }

    /**
     * Uses a fixed host that ignores domain and passes word straight to addQuery.
     */
    public static void autoComplete(String word, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get("http://kankan.media-portal.example/api/search/AutoComplete.json");
        request.addQuery("word", word);
        HttpClient.send(request, ApiSearchRecommend.class, callback);
    }

    public static void searchRecommend(ResponseCallback callback) {
        HttpClient.send(HttpRequest.get("http://station.media-hub.example/api/search/recommend"),
                SearchRecommendModel.class, callback);
    }

    /**
     * Posts favourites to the cloud merge endpoint on the current domain and parses the reply into
     * CloudFavourites.
     */
    public static void cloudFavourites(String favourites, ResponseCallback callback) {
        String url = String.format("http://yingshi.cloud.%s/api/favorites/merge", domain);
        // s is the current time in whole seconds, taken by integer division, so 1234567 ms gives
        // 1234.
        long time = System.currentTimeMillis() / 1000;
        HttpRequest request = HttpRequest.post(url).addQuery("s", time).addQuery("favorites", favourites);
        HttpClient.send(request, CloudFavourites.class, callback, 0, null);
    }

    public static void peopleList(ResponseCallback callback) {
        HttpClient.send(HttpRequest.get(String.format("http://kankan.%s/video_kankan_tags/v2/api/tv/people.json", domain)),
                ApiTvPeopleResult.class, callback, 0, null);
    }

    /**
     * Same host as peopleList, but the person is chosen by the id query parameter rather than by a
     * path segment as in starDetail.
     */
    public static void peopleVideos(int id, ResponseCallback callback) {
        HttpClient.send(HttpRequest.get(String.format("http://kankan.%s/video_kankan_tags/v2/api/tv/peopleVideo.json", domain)).addQuery("id", id), ApiTvPeopleVideoResult.class, callback, 0, null);
    }

    public static void starDetail(int peopleId, ResponseCallback callback) {
        HttpClient.send(HttpRequest.get(peopleDetailUrl(peopleId)), ApiStarDetailModel.class, callback);
    }

    public static void digList(ResponseCallback callback) {
        HttpClient.send(HttpRequest.get(String.format("http://kankan.%s/video_kankan_tags/v2/api/tv/dig.json", domain)),
                ApiTvDigResult.class, callback, 0, null);
    }

    /**
     * Mirrors peopleVideos for the dig host path, selecting the entry with the id query parameter.
     */
    public static void digVideo(int id, ResponseCallback callback) {
        HttpClient.send(HttpRequest.get(String.format("http://kankan.%s/video_kankan_tags/v2/api/tv/digVideo.json", domain)).addQuery("id", id), ApiTvDigVideoResult.class, callback, 0, null);
    }

    public static void menuList(ResponseCallback callback) {
        HttpClient.send(HttpRequest.get("http://station.media-hub.example/api/list/menu"), ViewPagerTitle.class, callback);
    }

    /**
     * typeId is sent under the query key type.
     */
    public static void pageAnnouncement(int typeId, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get("http://station.media-hub.example/api/homepage/announcement");
        request.addQuery("type", typeId);
        HttpClient.send(request, ApiPageAnnouncementResult.class, callback, 0, null);
    }

    public static void loginLookVideos(ResponseCallback callback) {
        HttpClient.send(HttpRequest.get("http://station.media-hub.example/api/videos/isLoginLookVideoItems"),
                ApiGetRVResult.class, callback, 0, null);

    }

    public static void childMenuItems(String menuId, ResponseCallback callback) {
        HttpRequest request = HttpRequest.get("http://station.media-hub.example/api/homepage/getChildMenuItems");
        request.addQuery("menu_id", menuId);
        HttpClient.send(request, HomePagerExpandBaseResult.class, callback, 0, null);
    }

    public static void userProfile(ResponseCallback callback) {
        HttpClient.send(HttpRequest.get("http://thirdparty.media-hub.example/api/users/profile"),
                ApiUserProfile.class, callback, 0, null);
    }

    public static void userServices(ResponseCallback callback) {
        HttpClient.send(HttpRequest.get("http://thirdparty.media-hub.example/api/users/serviceInformation"),
                ApiUserServices.class, callback, 0, null);
    }

    /**
     * Callback form of the version check: it uses the same URL as fetchVersionInfo, but the parsed
     * VersionInfo arrives through callback.
     */
    public static void loadVersionConfig(ResponseCallback callback) {
        HttpClient.send(HttpRequest.get(String.format(versionUrl, domain)), VersionInfo.class, callback);
    }

    /**
     * Builds no request and ignores domain and versionUrl; whatever HttpClient.getCached holds for
     * VersionInfo is cast and returned.
     */
    public static VersionInfo fetchLocalVersionInfo() {
        return (VersionInfo) HttpClient.getCached(VersionInfo.class);
    }

    /**
     * Returns the result of HttpClient.get cast to VersionInfo; the cast relies on the client
     * returning an instance of the class it was given.
     */
    public static VersionInfo fetchVersionInfo() {
        return (VersionInfo) HttpClient.get(HttpRequest.get(String.format(versionUrl, domain)), VersionInfo.class);
    }

    public static VersionInfo fetchVersionInfoFallback() {
        return (VersionInfo) HttpClient.get(HttpRequest.get(String.format(versionUrl, domain)), VersionInfo.class);
    }

    /**
     * lockId is sent as video_id on a POST to the unlock host.
     */
    public static void unlockTvStatus(int lockId, ResponseCallback callback) {
        HttpClient.send(
                HttpRequest
                        .post("http://video.unlock.media-hub.example/api/tv/status")
                        .addQuery("video_id", lockId),
                ApiTvStatusResult.class,
                callback,
                0, null);
    }

    /**
     * episodeId is optional. Any negative value, e.g. -1, leaves episode_id out so only video_id
     * is posted, while 0 and above are sent.
     */
    public static void checkVideoStatus(int videoId, int episodeId, ResponseCallback callback) {
        final HttpRequest request =
                HttpRequest.post("http://video.unlock.media-hub.example/api/video/checkStatus")
                        .addQuery("video_id", videoId);
        if (episodeId >= 0) {
            request.addQuery("episode_id", episodeId);
        }
        HttpClient.send(request, ApiVideoResult.class, callback, 0, null);
    }

    /**
     * Unlike the other methods, this one routes the response to the given EventBus, passes 1009
     * where other calls pass 0, and flags the request with setGetMore(true); limit is sent as the
     * limit query parameter.
     */
    public static void childChannels(EventBus listener, int limit) {
        HttpClient.send(HttpRequest.get("http://station.media-hub.example/api/childvideos/index").addQuery("limit", limit).setGetMore(true),
                ApiStationChildChannelListResult.class, listener, 1009, null);
    }

    /**
     * type becomes a path segment by concatenation. For example, type "movie" with page 2 and
     * pageSize 20 requests .../api/movie/index with page=2 and page_size=20. Neither number is
     * checked before sending.
     */
    public static void portraitList(ResponseCallback callback, String type, int page, int pageSize) {
        HttpClient.send(HttpRequest.get("http://thirdparty.media-hub.example/api/" + type + "/index").
                        addQuery("page", page).addQuery("page_size", pageSize), ApiPortraitResult.class,
                callback, 0, null);
    }

    /**
     * Same type-in-path scheme as portraitList, built with String.format, with programId sent as
     * video_id.
     */
    public static void portraitCheck(ResponseCallback callback, String type, int programId) {
        HttpClient.send(HttpRequest.get(String.format("http://thirdparty.media-hub.example/api/%s/check", type)).
                        addQuery("video_id", programId),
                ApiPortraitCheckResult.class,
                callback, 0, null);
    }

    public static void payPage(String payName, String callbackUrl, ResponseCallback callback) {
        final HttpRequest request = HttpRequest.post(
                "http://thirdparty.media-hub.example/api/tvpaypage/index"
        );
        request.addQuery("original_url", payName);
        request.addQuery("service_type", callbackUrl);
        HttpClient.send(request, ApiTvpaypageResult.class, callback);
    }

    /**
     * Both values are posted as query parameters, and the reply is parsed into ApiShortUrlResult.
     */
    public static void shortUrl(String originalUrl, String serviceType, ResponseCallback callback) {
        HttpClient.send(
                HttpRequest
                        .post("http://thirdparty.media-hub.example/api/extra/loadShortUrl")
                        .addQuery("original_url", originalUrl)
                        .addQuery("service_type", serviceType)
                , ApiShortUrlResult.class, callback, 0, null
        );
    }

    public static void youtubeChannels(ResponseCallback callback) {
        HttpClient.send(HttpRequest.get("http://station.media-hub.example/api/youtube/index"), YouTubeChannelModel.class, callback, 0, null);
    }

    /**
     * Posts type and videoId to the feedback endpoint on the current domain.
     */
    public static void submitFeedback(int type, int videoId, ResponseCallback callback) {
        final HttpRequest request =
                HttpRequest
                        .post(String.format("http://kankan.%s/video_kankan_tags/v2/api/tv/upfeedback.json", domain))
                        .addQuery("type", type)
                        .addQuery("video_id", videoId);
        HttpClient.send(request, FeedbackResult.class, callback, 0, null);
    }


}
