/*
 * Turns an action URL into an app behaviour. route parses the string with LinkParser, and one
 * instanceof chain dispatches on the resulting link type. Most branches start an activity with
 * extras; others send a player command, clear local records, or open or download another package.
 * RunLink targets detour through RedirectResolveTask: it fetches the URL without following
 * redirects, takes the Location header, caches it in the static redirectCache and routes the
 * result again. AppDataLink carries URL-encoded JSON that ApkInfo parses, and any unmatched link
 * type falls through to a web view showing the link's URI.
 */
package com.sysato.tv.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sysato.db.VideoDb.VideoDao;
import com.sysato.tv.AppConfig;
import com.sysato.tv.activity.AdLoopActivity;
import com.sysato.tv.activity.ApkDetailActivity;
import com.sysato.tv.activity.ChannelActivity;
import com.sysato.tv.activity.ChildrenAllActivity;
import com.sysato.tv.activity.HomeActivity;
import com.sysato.tv.activity.LiveActivity;
import com.sysato.tv.activity.LivePlayActivity;
import com.sysato.tv.activity.SearchActivity;
import com.sysato.tv.activity.SettingAndDownloadActivity;
import com.sysato.tv.activity.StarActivity;
import com.sysato.tv.activity.StarDescribeActivity;
import com.sysato.tv.activity.TopicActivity;
import com.sysato.tv.activity.VideoDetailActivity;
import com.sysato.tv.activity.VideoSpecialActivity;
import com.sysato.tv.activity.WebViewActivity;
import com.sysato.tv.activity.base.ServiceBoundActivity;
import com.sysato.tv.link.ActionCallback;
import com.sysato.tv.link.ActionItem;
import com.sysato.tv.link.AdLiveLink;
import com.sysato.tv.link.AllLink;
import com.sysato.tv.link.AppDataLink;
import com.sysato.tv.link.AppLink;
import com.sysato.tv.link.CategoryLink;
import com.sysato.tv.link.ChildrenAction;
import com.sysato.tv.link.ChildrenHistoryLink;
import com.sysato.tv.link.ChildrenLoopLink;
import com.sysato.tv.link.ChildrenPlayLink;
import com.sysato.tv.link.CibnLiveLink;
import com.sysato.tv.link.ClearDbAction;
import com.sysato.tv.link.ClearHistoryLink;
import com.sysato.tv.link.DetailLink;
import com.sysato.tv.link.DownloadGameLink;
import com.sysato.tv.link.HomeLink;
import com.sysato.tv.link.IgnoredActionF;
import com.sysato.tv.link.LinkParser;
import com.sysato.tv.link.LiveLink;
import com.sysato.tv.link.LiveRoomsAction;
import com.sysato.tv.link.PlayLink;
import com.sysato.tv.link.PlayStateLink;
import com.sysato.tv.link.PortraitLink;
import com.sysato.tv.link.RecommendVideoLink;
import com.sysato.tv.link.RunLink;
import com.sysato.tv.link.SearchLink;
import com.sysato.tv.link.SettingLink;
import com.sysato.tv.link.ShortVideoLink;
import com.sysato.tv.link.StarDescribeLink;
import com.sysato.tv.link.StarLink;
import com.sysato.tv.link.TopicLink;
import com.sysato.tv.link.TvLiveLink;
import com.sysato.tv.link.TvPayCenterLink;
import com.sysato.tv.link.UpdateLink;
import com.sysato.tv.link.VideoDetailLink;
import com.sysato.tv.link.VipServiceLink;
import com.sysato.tv.link.XintvLink;
import com.sysato.tv.link.YoutubeLink;
import com.sysato.tv.link.ZhanqiDetailLink;
import com.sysato.tv.models.api.AppInfo;
import com.sysato.tv.player.cibn.CibnPlayerActivity;
import com.sysato.tv.portrait.LiveRoomsActivity;
import com.sysato.tv.vip.VipAccountActivity;
import com.sysato.tv.vip.purchaseservice.BuyTipsActivity;
import com.sysato.tvboy.R;
import com.bravovio.task.QueuedTask;
import com.bravovio.task.TaskManager;
import com.bravovio.web.HttpConnectUtils;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.HttpResponse;

import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionRouter {
    private static String TAG = ActionRouter.class.getCanonicalName();

    /**
     * Maps an original RunLink URL to the Location value its server returned. The map is static,
     * so every RedirectResolveTask shares it. Nothing shown removes entries, so once a URL is
     * cached, later RunLinks to it skip the network request.
     */
    private static HashMap<String, String> redirectCache = new HashMap<String, String>();

    /**
     * Public entry point: the string goes through LinkParser first, and if parsing yields null the
     * private overload returns without doing anything.
     */
    public static void route(Context context, String actionUrl, ActionCallback callback) {
        route(context, LinkParser.parseString(actionUrl), callback);
    }

    /**
     * Dispatches on the concrete link type; the first matching instanceof branch wins, so at most
     * one behaviour runs per call. The callback is used only by the RunLink branch, which hands it
     * to the redirect task.
     */
    private static void route(final Context context, ActionItem action, ActionCallback callback) {
        if (context == null || action == null) {
            return;
        }

        // Negative detail ids are ignored. FLAG_ACTIVITY_NEW_TASK lets the detail screen start
        // even when context is not an Activity.
        if (action instanceof DetailLink) {
            DetailLink detailLink = (DetailLink) action;
            if (detailLink.detailId >= 0) {
                Intent intent = new Intent(context, VideoDetailActivity.class);
                intent.putExtra("video_id", detailLink.detailId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if (action instanceof PlayLink) {
            PlayLink playLink = (PlayLink) action;
            // Playback is requested through the bound-service helper rather than an intent; a
            // negative video id sends nothing.
            if (playLink.videoId >= 0) {
                ServiceBoundActivity.sendPlayerCommand(context, playLink.videoId, playLink.episode, playLink.site, playLink.startPos, -1);
            }
        } else if (action instanceof PlayStateLink) {
            PlayStateLink playStateAction = (PlayStateLink) action;

            // playerForceNotify differs from -1 only for state 1, and isPredicate then overrides
            // it for state 0, giving the mapping below.
            int playerForceNotify = -1;
            if (playStateAction.state == 1) {
                playerForceNotify = 0;
            }

            boolean isPredicate = false;
            if (playStateAction.state == 0) {
                isPredicate = true;
            }

            // state 0 maps to 1, state 1 maps to 0, anything else to -1
            int playerFlag = playerForceNotify;
            if (isPredicate) {
                playerFlag = 1;
            }

            // The mapped flag, not the raw state, is what reaches the player settings along with
            // position and play mode.
            ServiceBoundActivity.applyPlayerSettings(playStateAction.videoId, playStateAction.episode, playStateAction.site, playerFlag, playStateAction.startPos, playStateAction.playMode);

        } else if (action instanceof SearchLink) {
            SearchLink searchLink = (SearchLink) action;
            Intent intent = new Intent();
            intent.setClass(context, SearchActivity.class);
            // Without a keyword the search screen opens with no bundle, so it gets no search_word
            // extra at all.
            if (!TextUtils.isEmpty(searchLink.keyword)) {
                Bundle bundle = new Bundle();
                bundle.putString("search_word", searchLink.keyword);
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
        } else if (action instanceof CategoryLink) {
            CategoryLink categoryAction = (CategoryLink) action;
            // A category without a type opens nothing; have_detail and inner_type are copied as
            // they are, even when empty or null.
            if (!TextUtils.isEmpty(categoryAction.type)) {
                Intent intent = new Intent();
                intent.setClass(context, ChannelActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", categoryAction.type);
                bundle.putString("have_detail", categoryAction.haveDetail);
                bundle.putString("inner_type", categoryAction.innerType);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        } else if (action instanceof HomeLink) {
            Intent intent = new Intent();
            intent.setClass(context, HomeActivity.class);
            context.startActivity(intent);
        } else if (action instanceof LiveLink) {
            Intent intent = new Intent();
            intent.setClass(context, LivePlayActivity.class);
            context.startActivity(intent);
        } else if (action instanceof TopicLink) {
            TopicLink topicAction = (TopicLink) action;
            // A non-negative topic id opens that topic in the shared VideoSpecialActivity tagged
            // "topic"; otherwise the full topic list opens. Star links follow the same pattern
            // with "star".
            if (topicAction.topicId >= 0) {
                Intent intent = new Intent();
                intent.setClass(context, VideoSpecialActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("special_type", "topic");
                bundle.putInt("special_id", topicAction.topicId);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(context, TopicActivity.class);
                context.startActivity(intent);
            }
        } else if (action instanceof AdLiveLink) {
            AdLiveLink adLiveAction = (AdLiveLink) action;
            // An adId of -1 means no specific ad; the loop screen then starts without the
            // ad_live_link extra.
            if (adLiveAction.adId != -1) {
                Intent intent = new Intent();
                intent.setClass(context, AdLoopActivity.class);
                intent.putExtra("ad_live_link", adLiveAction.adId);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(context, AdLoopActivity.class);
                context.startActivity(intent);
            }
        } else if (action instanceof StarLink) {
            StarLink starAction = (StarLink) action;
            if (starAction.starId >= 0) {
                Intent intent = new Intent();
                intent.setClass(context, VideoSpecialActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("special_type", "star");
                bundle.putInt("special_id", starAction.starId);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(context, StarActivity.class);
                context.startActivity(intent);
            }
        } else if (action instanceof RecommendVideoLink) {
            RecommendVideoLink videoAction = (RecommendVideoLink) action;
            // Unlike topics and stars, a negative recommended-video id has no list fallback and
            // opens nothing.
            if (videoAction.videoId >= 0) {
                Intent intent = new Intent();
                intent.setClass(context, VideoSpecialActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("special_type", "other");
                bundle.putInt("special_id", videoAction.videoId);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        } else if (action instanceof ClearDbAction) {
            // Both clear actions work directly on the local video database and show no UI.
            VideoDao.deleteAllFavorites();
        } else if (action instanceof ClearHistoryLink) {
            VideoDao.deletePlayRecords();
        } else if (action instanceof SettingLink) {
            // showDialog hands id 106 to the hosting activity's onCreateDialog. From a
            // non-Activity context the link is dropped.
            if (context instanceof Activity) {
                ((Activity) context).showDialog(106);
            }
        } else if (action instanceof UpdateLink) {
            // The toast is posted with runOnUiThread so it can show even when route is called from
            // another thread. The update check is then started from the calling thread. Nothing
            // happens for a non-Activity context.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastBuilder.showToast(context, context.getString(R.string.check_update), Toast.LENGTH_SHORT);
                    }
                });

                ApkUpdater.checkUpdate(context);
            }
        } else if (action instanceof AppLink) {
            AppLink appAction = (AppLink) action;
            String packageName = appAction.packageName;

            // An installed package is opened, with clickUrl passed along. Otherwise the APK is
            // downloaded with its md5 passed along. Only the download start shows a toast, which
            // reuses the check_update string; success and failure are ignored here.
            if (AppManager.isPackageInstalled(context, packageName)) {
                AppManager.openPackageOrUri(context, packageName, appAction.clickUrl);
            } else {
                AppManager.downloadApk(context, appAction.downloadUrl, appAction.md5,
                        new AppManager.DownloadListener() {
                            @Override
                            public void onStart() {
                                if (context instanceof Activity) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastBuilder.showToast(context, context.getString(R.string.check_update), Toast.LENGTH_SHORT);
                                        }
                                    });

                                }
                            }

                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure() {

                            }
                        });
            }
        } else if (action instanceof DownloadGameLink) {
            // Opens the combined settings and download screen with type_select_item set to 1.
            Intent intent = new Intent(context, SettingAndDownloadActivity.class);
            intent.putExtra("type_select_item", 1);
            context.startActivity(intent);
        } else if (action instanceof VideoDetailLink) {
            VideoDetailLink videoDetailAction = (VideoDetailLink) action;

            // Here site holds a package name and episode a minimum versionCode. Trace: installed
            // versionCode 30 with episode 25 opens the anchor URI (or a plain launch) and returns.
            // Installed versionCode 20 opens ApkDetailActivity with apk_update true. Not installed
            // gives apk_update false. A negative id or empty site does nothing.
            if (videoDetailAction.videoId >= 0 && !TextUtils.isEmpty(videoDetailAction.site)) {
                String packageName = videoDetailAction.site;

                AppInfo singleAppInfo = PackageUtils.getAppInfo(context, packageName);

                boolean isAppInstalled;
                if (PackageUtils.isInstalled(context, packageName)) {
                    // A null AppInfo for an installed package is treated like an outdated one and
                    // leads to the detail screen.
                    if (singleAppInfo != null && singleAppInfo.versionCode >= videoDetailAction.episode) {
                        if (videoDetailAction.anchor != null) {
                            PackageUtils.openIntentUri(context, videoDetailAction.anchor);
                        } else {
                            PackageUtils.launchApp(context, packageName);
                        }

                        return;
                    }

                    isAppInstalled = true;
                } else {
                    isAppInstalled = false;
                }

                Intent intent = new Intent(context, ApkDetailActivity.class);
                intent.putExtra("apk_id", videoDetailAction.videoId);
                intent.putExtra("apk_update", isAppInstalled);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                // The slide transition can only be overridden through an Activity, so other
                // contexts get the default animation.
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.live_list_left_out);
                }
            }
        } else if (action instanceof ChildrenAction) {
            // The children history and loop links below are matched but do nothing, which keeps
            // them out of the web-view fallback. The same holds later for ZhanqiDetailLink,
            // XintvLink, ShortVideoLink and IgnoredActionF.
            Intent intent = new Intent();
            intent.setClass(context, ChildrenAllActivity.class);
            context.startActivity(intent);
        } else if (action instanceof ChildrenHistoryLink) {

        } else if (action instanceof ChildrenLoopLink) {

        } else if (action instanceof ChildrenPlayLink) {
            // Children play links open the ordinary video detail screen, not a player; negative
            // ids are ignored.
            ChildrenPlayLink detailLink = (ChildrenPlayLink) action;
            if (detailLink.videoId >= 0) {
                Intent intent = new Intent(context, VideoDetailActivity.class);
                intent.putExtra("video_id", detailLink.videoId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if (action instanceof ZhanqiDetailLink) {
        } else if (action instanceof LiveRoomsAction) {
            LiveRoomsAction liveRoomsAction = (LiveRoomsAction) action;
            Intent intent = new Intent();
            intent.setClass(context, LiveRoomsActivity.class);
            // specialId and specialName are passed exactly as the link holds them, with no check.
            intent.putExtra("special_id", liveRoomsAction.specialId);
            intent.putExtra("special_name", liveRoomsAction.specialName);
            context.startActivity(intent);
        } else if (action instanceof AllLink) {
            Intent intent = new Intent();
            intent.setClass(context, TopicActivity.class);
            // AllLink reuses TopicActivity, switched to its live mode by the is_live extra.
            intent.putExtra("is_live", true);
            context.startActivity(intent);
        } else if (action instanceof XintvLink) {

        } else if (action instanceof ShortVideoLink) {

        } else if (action instanceof PortraitLink) {
            PortraitLink portraitLink = (PortraitLink) action;
            String portraitId = portraitLink.portraitId;

            // Portrait links reuse LiveRoomsActivity; the portrait id travels in the
            // portrait_company extra with is_portrait set.
            Intent intent = new Intent(context, LiveRoomsActivity.class);
            intent.putExtra("is_portrait", true);
            intent.putExtra("portrait_company", portraitId);
            context.startActivity(intent);
        } else if (action instanceof IgnoredActionF) {

        } else if (action instanceof VipServiceLink) {
            VipServiceLink vipServiceLink = (VipServiceLink) action;
            Intent intent = new Intent(context, VipAccountActivity.class);
            intent.putExtra("vip_service_name", vipServiceLink.vipType);
            // vipLevel goes into the vip_serv_video_id extra only when positive; zero or negative
            // leaves it out.
            if (vipServiceLink.vipLevel > 0) {
                intent.putExtra("vip_serv_video_id", vipServiceLink.vipLevel);
            }
            context.startActivity(intent);
        } else if (action instanceof RunLink) {
            // onLoadStart fires here, before the task is queued. The task later reports
            // onLoadFinish and routes whatever URL it resolved.
            if (callback != null) {
                callback.onLoadStart(context, null);
            }
            String url = ((RunLink) action).target;
            TaskManager.submit(new RedirectResolveTask(context, url, callback));
        } else if (action instanceof YoutubeLink) {
            YoutubeLink youtubeLink = (YoutubeLink) action;
            String liveId = youtubeLink.videoId;
            String platform_id = youtubeLink.host;
            Uri uri = youtubeLink.uri;
            Intent intent = new Intent(context, LiveActivity.class);
            // Each extra is added only when non-empty, so LiveActivity can receive any subset of
            // them. TvLiveLink below uses the same keys plus live_id.
            if (!TextUtils.isEmpty(platform_id)) {
                intent.putExtra("live_type", platform_id);
            }
            if (!TextUtils.isEmpty(liveId)) {
                intent.putExtra("live_type_id", liveId);
            }
            if (!TextUtils.isEmpty(uri.toString())) {
                intent.putExtra("live_action", uri.toString());
            }
            context.startActivity(intent);
        } else if (action instanceof TvLiveLink) {
            TvLiveLink tvLiveLink = (TvLiveLink) action;
            String platId = tvLiveLink.channelId;
            String liveId = tvLiveLink.quality;
            String liveSrting = tvLiveLink.streamId;
            Uri uri = tvLiveLink.uri;
            Intent intent = new Intent(context, LiveActivity.class);
            if (!TextUtils.isEmpty(platId)) {
                intent.putExtra("live_type", platId);
            }
            if (!TextUtils.isEmpty(liveId)) {
                intent.putExtra("live_type_id", liveId);
            }
            if (!TextUtils.isEmpty(liveSrting)) {
                intent.putExtra("live_id", liveSrting);
            }
            if (!TextUtils.isEmpty(uri.toString())) {
                intent.putExtra("live_action", uri.toString());
            }
            context.startActivity(intent);
        } else if (action instanceof AppDataLink && !TextUtils.isEmpty(((AppDataLink) action).data)) {
            // empty data falls through to the web view below
            String data = ((AppDataLink) action).data;
            // data is URL-decoded and parsed as JSON. Malformed JSON leaves ApkInfo with null
            // strings and versionCode 0.
            ApkInfo apkInfo = new ApkInfo(Uri.decode(data));
            String packageName = apkInfo.packageName;
            String downloadUrl = apkInfo.downloadUrl;
            String intentUrl = apkInfo.intentUrl;

            // A download URL for a missing package is itself routed as an action URL, without a
            // callback. The JSON can therefore point at any link the parser understands.
            if (!TextUtils.isEmpty(downloadUrl) && !AppManager.isPackageInstalled(context, packageName)) {
                route(context, downloadUrl, null);
            } else {
                AppInfo appInfo = AppUtils.getAppInfoByPackage(context, packageName);
                // Falls back to a plain open when the package is absent, older than version_code,
                // or has no intent_url. Trace: installed 10 with version_code 12 gives a plain
                // open; installed 12 uses intent_url.
                if (appInfo == null || appInfo.versionCode < apkInfo.versionCode || TextUtils.isEmpty(intentUrl)) {
                    AppManager.openPackageOrUri(context, packageName, null);
                } else {
                    try {
                        // The parsed intent is narrowed before launch: the selector is cleared,
                        // URI grant flags are removed, the package is fixed to packageName, and a
                        // component naming another package is dropped, so it resolves only inside
                        // that package. A malformed intent_url is swallowed and nothing starts.
                        Intent intent = Intent.parseUri(intentUrl, 0);
                        intent.setSelector(null);
                        intent.setFlags(intent.getFlags()
                                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                        intent.setPackage(packageName);
                        ComponentName component = intent.getComponent();
                        if (component != null && !packageName.equals(component.getPackageName())) {
                            intent.setComponent(null);
                        }
                        context.startActivity(intent);
                    } catch (URISyntaxException e) {

                    }
                }
            }
        } else if (action instanceof CibnLiveLink) {
            Intent intent = new Intent(context, CibnPlayerActivity.class);
            context.startActivity(intent);
        } else if (action instanceof StarDescribeLink) {
            Intent intent = new Intent(context, StarDescribeActivity.class);
            intent.putExtra("star_people_id", ((StarDescribeLink) action).starId);
            context.startActivity(intent);
        } else if (action instanceof TvPayCenterLink) {
            Intent intent = new Intent(context, BuyTipsActivity.class);
            Log.e(TAG, "doAction: Configure.getTvPayUrl()=" + AppConfig.getTvPayUrl() + "---- ((TvPayAction) action).serviceType=" + ((TvPayCenterLink) action).type);
            // The pay URL is read from AppConfig at call time; the link's type and id go in as
            // service_type and extra_tv_pay_from.
            intent.putExtra("pay_length_url", AppConfig.getTvPayUrl());
            intent.putExtra("service_type", ((TvPayCenterLink) action).type);
            intent.putExtra("extra_tv_pay_from", ((TvPayCenterLink) action).id);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            try {
                // Unmatched link types, and AppDataLink with empty data, open their raw URI in
                // WebViewActivity. If no such activity resolves, the exception is swallowed.
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("feed_back_uri", action.uri.toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Queued job that resolves a RunLink target to its redirect destination and routes it. Its
     * handler binds to the Looper of the thread that constructs it, so the timeout callback runs
     * on the thread that called route.
     */
    private static class RedirectResolveTask extends QueuedTask {
        private Context context;
        private String url;
        private ActionCallback callback;
        /**
         * Runs only if the 5-second message from onStart is still pending, and then reports
         * onLoadFinish without routing anything.
         */
        private Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 超时请求
                if (callback != null) {
                    callback.onLoadFinish(context, null);
                }
            }
        };

        public RedirectResolveTask(Context context, String url, ActionCallback callback) {
            this.context = context;
            this.url = url;
            this.callback = callback;
        }

        @Override
        protected void onStart() {
            String redirected;
            // Only URLs starting with http are resolved; anything else, including empty, finishes
            // the load without routing.
            if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
                if (callback != null) {
                    callback.onLoadFinish(context, null);
                }
                return;
            }
            // A cache hit skips the network request entirely.
            redirected = redirectCache.get(url);
            // Arms the timeout before the blocking request; it is cleared once the request
            // returns.
            handler.sendEmptyMessageDelayed(0, 5000);
            if (redirected == null) {
                // Redirects are not followed, so the redirect response itself comes back with its
                // Location header intact.
                HttpRequest request = new HttpRequest(url).setRedirect(false);
                HttpResponse r = HttpConnectUtils.connect(request);

                if (r != null) {
                    String[] headers = r.getHeaders();
                    if (headers != null) {
                        // 首个 Location 返回的结果为跳转后的 url
                        boolean lastLocation = false;
                        for (String header : headers) {
                            if (lastLocation) {
                                // 缓存结果
                                redirected = header;
                                redirectCache.put(url, redirected);
                                break;
                            }
                            if ("Location".equals(header)) {
                                lastLocation = true;
                            }
                        }
                    }
                }
                // 移除所有 handle message
                handler.removeCallbacksAndMessages(null);
            }
            // onLoadFinish is reported before routing, and the resolved value goes back through
            // route with the same callback. A target that parses as another RunLink is therefore
            // resolved again.
            if (callback != null) {
                callback.onLoadFinish(context, null);
            }
            ActionRouter.route(context, redirected, callback);
        }
    }

    /**
     * Fields of the JSON object carried by AppDataLink. Missing string keys read as empty strings
     * and a missing version_code as 0, by optString and optInt.
     */
    private static class ApkInfo {
        public String appName;
        public String packageName;
        public int versionCode;
        public String downloadUrl;
        public String md5;
        public String intentUrl;
        public String link;

        public ApkInfo(String jsonString) {
            JSONObject object;
            // Malformed JSON returns early, leaving every field null or 0.
            try {
                object = new JSONObject(jsonString);
            } catch (JSONException e) {
                return;
            }
            this.appName = object.optString("name");
            this.packageName = object.optString("package_name");
            this.versionCode = object.optInt("version_code");
            this.downloadUrl = object.optString("download_url");
            this.md5 = object.optString("md5");
            this.intentUrl = object.optString("intent_url");
            this.link = object.optString("link");
        }
    }
}
