/*
 * Fetches YouTube identifiers in two ways and delivers both to the caller's ResponseCallback.
 * loadYouTubeIds gets the channel list straight through the API. loadYouTubeIdsAsync queues a
 * background task that builds a GET request for one video and episode and sends it with
 * GetYouTubeIdsResult as the response type.
 */
package com.sysato.tv.helper;

import com.sysato.tv.api.TvApi;
import com.sysato.tv.models.api.youtube.GetYouTubeIdsResult;
import com.bravovio.task.QueuedTask;
import com.bravovio.task.TaskManager;
import com.bravovio.web.HttpClient;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;

public class YouTubeIdsLoader {

    public static void loadYouTubeIds(ResponseCallback respCallback) {
        TvApi.youtubeChannels(respCallback);
    }

    public static void loadYouTubeIdsAsync(ResponseCallback callback, int videoId, int episodeId) {
        TaskManager.submit(new YouTubeIdsTask(videoId, episodeId, callback));
    }

    private static class YouTubeIdsTask extends QueuedTask {

        private ResponseCallback callback;
        private int videoId;
        private int episodeId;

        public YouTubeIdsTask(int videoId, int episodeId, ResponseCallback callback) {
            this.videoId = videoId;
            this.episodeId = episodeId;
            this.callback = callback;
        }

        @Override
        protected void onStart() {
            // Both ids go into the query unchanged, so zero or negative values are sent exactly as
            // given.
            HttpRequest req = HttpRequest
                    .get(TvApi.youtubeIdsUrl())
                    .addQuery("id", videoId)
                    .addQuery("episode_id", episodeId);
            HttpClient.send(req, GetYouTubeIdsResult.class, callback);
        }
    }
}
