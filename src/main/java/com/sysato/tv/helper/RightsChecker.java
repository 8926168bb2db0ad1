/*
 * Checks whether a channel and category are covered by the viewing rights that
 * TvApi.loginLookVideos returns. check stores both ids in static fields, calls onStart and then
 * requests the rights. The reply is matched against the stored ids, so overlapping checks compare
 * against whichever ids were set last. On success the callback gets onResult and then onFinish. On
 * a missing or unsuccessful reply it gets onFinish and then onError, with no onResult.
 */
package com.sysato.tv.helper;

import com.sysato.tv.api.TvApi;
import com.sysato.tv.models.api.ApiGetRVResult;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

public class RightsChecker {

    private static String className = RightsChecker.class.getCanonicalName();
    private static int channelId;
    private static int categoryId;
    private static ApiGetRVResult.DataBean[] beans;

    /**
     * A bean whose itemId equals channelId and whose episodeIds is null grants the whole channel.
     * Otherwise the category must appear among its episodeIds. For beans [{itemId 3, episodeIds
     * [10, 12]}] with channel 3, category 12 gives true and category 11 gives false. An empty
     * episodeIds array never matches, unlike null.
     */
    private static ResultMatcher matcher = new ResultMatcher() {
        @Override
        public void match(ApiGetRVResult.DataBean[] beans, CheckCallback callback) {
            for (int i = 0; i < beans.length; i++) {

                if (beans[i].itemId == channelId) {
                    if (beans[i].episodeIds == null) {
                        callback.onResult(true);
                        return;
                    }

                    if (beans[i].episodeIds.length > 0) {
                        for (int j = 0; j < beans[i].episodeIds.length; j++) {
                            if (beans[i].episodeIds[j] == categoryId) {
                                callback.onResult(true);
                                return;
                            }
                        }
                    }
                }
            }

            // no match
            callback.onResult(false);
        }
    };

    public static void check(int channel, int category, CheckCallback callback) {
        channelId = channel;
        categoryId = category;

        callback.onStart();

        requestRights(callback);
    }

    private static void requestRights(final CheckCallback callback) {
        TvApi.loginLookVideos(
                new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse result) {
                        if (result != null && result.data != null) {
                            ApiGetRVResult r = (ApiGetRVResult) result.data;
                            if (r.isSuccess()) {
                                beans = r.dataBeans;

                                matcher.match(beans, callback);

                                callback.onFinish();
                                return;
                            }

                        }

                        callback.onFinish();
                        callback.onError();
                        beans = null;
                    }
                });
    }

    private interface ResultMatcher {
        void match(ApiGetRVResult.DataBean[] beans, CheckCallback callback);
    }

    public interface CheckCallback {

        void onStart();

        void onResult(boolean isOk);

        void onFinish();

        void onError();
    }
}
