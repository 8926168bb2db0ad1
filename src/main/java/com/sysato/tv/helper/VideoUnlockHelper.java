/*
 * Asks the server whether a video or a series may be played and hands the outcome to a
 * BundleCallback as a Bundle tagged by kind. Series use the TV status request and single videos
 * use the video status request; unlockByVideoInfo picks between them by episode count. Each loader
 * calls the listener once per response, with null on any failure, while the two unlock entry
 * points return without calling it when their guard fails.
 */
package com.sysato.tv.helper;

import android.os.Bundle;
import android.util.Log;

import com.sysato.tv.api.TvApi;
import com.sysato.tv.callback.BundleCallback;
import com.sysato.tv.models.api.unlock.ApiTvStatusResult;
import com.sysato.tv.models.api.unlock.ApiVideoResult;
import com.sysato.tv.models.api.video.VideoInfo;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

public class VideoUnlockHelper {

    /**
     * On success the Bundle marks the kind as "extra_type_tv" and holds the whole result as
     * serialized data. A null response, data of another type or an unsuccessful result gives null
     * instead. listener must not be null.
     */
    public static void loadTvStatus(int videoId, final BundleCallback listener) {
        TvApi.unlockTvStatus(videoId, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse resp) {
                if (resp != null && resp.data != null
                        && (resp.data instanceof ApiTvStatusResult)) {
                    ApiTvStatusResult tvStatusResult = (ApiTvStatusResult) resp.data;
                    if (tvStatusResult.isSuccess()) {

                        Bundle bundle = new Bundle();
                        bundle.putString("extra_type_unlock_video_status", "extra_type_tv");
                        bundle.putSerializable("extra_type_tv_data", tvStatusResult);
                        listener.onResult(bundle);
                        return;
                    }
                }
                listener.onResult(null);
            }
        });
    }

    /**
     * Same contract as loadTvStatus but with the video keys, and the try-see time is also copied
     * out of the status as a separate int entry. unlockByVideoInfo passes episodeId -1 for videos
     * without episodes.
     */
    public static void loadVideoStatus(int videoId, int episodeId, final BundleCallback listener) {
        TvApi.checkVideoStatus(videoId, episodeId, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                Bundle data = null;

                if (response != null && response.data != null
                        && (response.data instanceof ApiVideoResult)) {
                    ApiVideoResult result = (ApiVideoResult)response.data;
                    if (result.isSuccess()) {
                        ApiVideoResult.VideoStatus videoStatus = result.videoStatus;
                        Log.e("temp","onDataLoadFinished: mIsCanWatch"
                                + "=" + videoStatus.fullPlayAllowed
                                + "--mVideoLinkUrl=" + videoStatus.payLinkUrl
                                + "--mServiceType:"+ result.videoStatus.serviceType);
                        data = new Bundle();
                        data.putString("extra_type_unlock_video_status", "extra_type_video");
                        data.putSerializable("extra_type_video_data", result);
                        data.putInt("extra_player_try_see_time", videoStatus.trySee);
                        listener.onResult(data);
                        return;
                    }
                }
                // data is still null on this path, so reaching here always reports failure.
                listener.onResult(data);
            }
        });
    }

    /**
     * Needs a non-null info and an episodeId of zero or more; otherwise the listener is never
     * called. The video id comes from info.id.
     */
    public static void unlockVideo(VideoInfo info, int episodeId, BundleCallback listener) {
        if (info != null && episodeId >= 0) {
            loadVideoStatus(info.id, episodeId, listener);
        }
    }

    /**
     * Does nothing, and never calls the listener, when info is null or videoId is 0. With one or
     * more episodes, for example episodesCount 12, it requests TV status. With 0 episodes it
     * requests video status with episode -1. The id sent is the videoId argument, not info.id.
     */
    public static void unlockByVideoInfo(VideoInfo info, int videoId, BundleCallback listener) {
        if(info != null && videoId != 0) {
            if (info.episodesCount >= 1) {
                loadTvStatus(videoId, listener);
            } else {
                loadVideoStatus(videoId, -1, listener);
            }
        }

    }
}
