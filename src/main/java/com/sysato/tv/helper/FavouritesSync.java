/*
 * Sends a snapshot of local favourites to TvApi.cloudFavourites. On a successful reply, a queued
 * task applies the returned add and remove actions to VideoDao and then broadcasts a
 * favourites-update action. The task checks login before each item, so a logout during the sync
 * wipes all local favourites and ends the task with no broadcast.
 */
package com.sysato.tv.helper;

import android.content.Context;
import android.content.Intent;

import com.sysato.db.VideoDb.VideoDao;
import com.sysato.db.VideoDb.VideoDatabase;
import com.sysato.tv.api.TvApi;
import com.sysato.tv.models.api.CloudFavourites;
import com.sysato.tv.settings.AppPrefs;
import com.bravovio.task.QueuedTask;
import com.bravovio.task.TaskManager;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

public class FavouritesSync {

    private static final String className = FavouritesSync.class.getCanonicalName();

    private static class FavouritesSaveTask extends QueuedTask {

        private Context context;
        private CloudFavourites favourites;

        private FavouritesSaveTask(final Context context, CloudFavourites favourites) {
            this.context = context;
            this.favourites = favourites;
        }

        @Override
        protected void onStart() {
            for (CloudFavourites.CloudFavouriteItem item : favourites.data) {
                if (!AppPrefs.isLoggedIn(this.context)) {
                    VideoDao.deleteAllFavorites();
                    return;
                }

                // Action 0 adds the video if it is not already a favourite, looking up its details
                // through VideoRepository. Action 1 deletes by id. Any other value is ignored.
                if (item.action == 0) {

                    if (!VideoDao.isFavorite(item.videoId)) {
                        // getVideoInfo returns null when neither cache holds the id, and that
                        // value is passed to addFavorite as it is.
                        VideoDao.addFavorite(VideoRepository.getVideoInfo(context, item.videoId));
                    }

                } else if (item.action == 1) {

                    VideoDao.deleteFavoriteById(item.videoId);

                }
            }

            // Reached only after every item was handled while logged in.
            Intent intent = new Intent("com.sysato.tv.intent.action.update_favorite");
            this.context.sendBroadcast(intent);
        }
    }

    // sync cloud and local favourites

    public static void syncFavourites(final Context context) {
        TvApi.cloudFavourites(
                VideoDatabase.buildFavoritesSnapshot(),
                new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse result) {
                        if (result != null && result.data != null) {
                            CloudFavourites f = (CloudFavourites) result.data;
                            if (f.isSuccess()) {
                                QueuedTask task = new FavouritesSaveTask(context, f);
                                TaskManager.submit(task);
                            }
                        }
                    }
                }
        );
    }
}
