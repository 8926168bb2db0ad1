/*
 * Fetches announcements from TvApi by id, then does one of two things: it opens the first returned
 * announcement in AnnouncementActivity, or it saves the unseen ones to AnnouncementDao on a queued
 * task and broadcasts a notice-update action. A second queued task reads all stored announcements
 * and posts the list to an EventBus. The network callbacks only hand work off. Database reads and
 * writes happen inside QueuedTask.onStart, which TaskManager runs.
 */
package com.sysato.tv.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sysato.db.announcement.AnnouncementDao;
import com.sysato.tv.activity.AnnouncementActivity;
import com.sysato.tv.api.TvApi;
import com.sysato.tv.models.api.ApiPageAnnouncementResult;
import com.bravovio.task.QueuedTask;
import com.bravovio.task.TaskManager;
import com.bravovio.util.LocalStore;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class AnnouncementLoader {

    /**
     * Passed as the queue key when the list task is submitted to TaskManager; the save task is
     * submitted without a key.
     */
    private static String className = AnnouncementLoader.class.getCanonicalName();

    /**
     * Requests the announcement page for id and opens data[0] only on a successful, non-empty
     * reply; a null, failed or empty reply is dropped and the caller hears nothing.
     */
    public static void showAnnouncement(final Activity activity, int id) {
        TvApi.pageAnnouncement(
                id,
                new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse result) {
                        if (result != null && result.data != null) {
                            ApiPageAnnouncementResult r = (ApiPageAnnouncementResult) result.data;
                            if (r.isSuccess() && r.data != null && r.data.length > 0) {
                                ApiPageAnnouncementResult.Announcement announcement = r.data[0];

                                openAnnouncement(activity, announcement);
                            }
                        }
                    }
                }
        );
    }


    /**
     * Reads the saved announcements on the task queue keyed by className and passes the list to
     * the subscriber's post method.
     */
    public static void loadLocalAnnouncements(Context context, EventBus subscriber) {
        AnnouncementListTask task = new AnnouncementListTask(context, subscriber);
        TaskManager.submit(className, task);
    }

    /**
     * Unlike showAnnouncement, this hands any successful reply to the save task, even one with
     * null or empty data, and the task skips that case itself. The activity is kept as the task's
     * Context for the later broadcast.
     */
    public static void syncAnnouncements(final Activity activity, int id) {
        TvApi.pageAnnouncement(
                id,
                new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse result) {
                        if (result != null && result.data != null) {
                            ApiPageAnnouncementResult r = (ApiPageAnnouncementResult) result.data;
                            if (r.isSuccess()) {
                                QueuedTask task = new AnnouncementSaveTask(activity, r);
                                TaskManager.submit(task);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Holds the reply until the queue runs it, then writes the unseen announcements and signals
     * the notice UI.
     */
    private static class AnnouncementSaveTask extends QueuedTask {

        private Context context;
        private ApiPageAnnouncementResult result;

        private AnnouncementSaveTask(Context context, ApiPageAnnouncementResult result) {
            this.context = context;
            this.result = result;
        }

        @Override
        protected void onStart() {
            // hasNew records whether any item was newly saved. So most_new_msg_id is written only
            // when at least one item was newly saved, and startId is then the last saved item's id.
            ApiPageAnnouncementResult.Announcement[] contents = result.data;

            if (contents != null && contents.length > 0) {
                boolean hasNew = false;
                int startId = -1;
                // Items already in AnnouncementDao by id are skipped, so repeating a sync never
                // saves one twice. With ids [5, 7, 9] where 7 exists, 5 and 9 are saved and
                // startId ends as 9: the last new one in reply order, not the largest.
                for (ApiPageAnnouncementResult.Announcement announcement : contents) {
                    if (!AnnouncementDao.exists(announcement.id)) {
                        AnnouncementDao.save(announcement);
                        startId = announcement.id;
                        hasNew = true;
                    }
                }

                if (hasNew) {
                    LocalStore.putInt("most_new_msg_id", startId);
                }

                // update notification
                Intent intent = new Intent();
                intent.setAction("com.sysato.tv.intent.action.update_system_notice");

                // The broadcast goes out whenever data was non-empty, even when every item already
                // existed and nothing was saved.
                this.context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Wraps the announcement in a Bundle as a Serializable extra and starts AnnouncementActivity
     * from the given activity.
     */
    private static void openAnnouncement(Activity activity, ApiPageAnnouncementResult.Announcement announcement) {
        Intent intent = new Intent(activity, AnnouncementActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.sysato.tv.announcement", announcement);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Reads all stored announcements when the queue runs it and posts the ArrayList itself as the
     * event, so subscribers receive it by that type.
     */
    private static class AnnouncementListTask extends QueuedTask {

        private Context context;
        private EventBus subscriber;

        private AnnouncementListTask(Context context, EventBus subscriber) {
            this.context = context;
            this.subscriber = subscriber;
        }

        @Override
        protected void onStart() {
            ArrayList<ApiPageAnnouncementResult.Announcement> result = AnnouncementDao.getAll();

            this.subscriber.post(result);
        }
    }
}
