package com.sysato.tv.helper;

import android.content.Context;
import android.content.Intent;

import com.sysato.db.VideoDb.VideoDao;
import com.sysato.tv.activity.VideoDetailActivity;
import com.sysato.tv.tvsdk.truecolor.listener.CodeListener;
import com.bravovio.task.QueuedTask;
import com.bravovio.task.TaskManager;

/**
 * The phone remote's item commands (RemoteController): a favourite is added or removed as the
 * detail page's favourite button does, and an introduce opens the video's detail page.
 */
public class RemoteItemListener extends CodeListener {

    private Context context;

    public RemoteItemListener(Context context) {
        this.context = context;
    }

    @Override
    public void onFavorite(final int itemId, String extraData) {
        // The video's info is loaded off the main thread for a video with no stored row.
        TaskManager.submit(new QueuedTask(context) {
            @Override
            protected void onStart() {
                if (VideoDao.hasFavorite(itemId))
                    VideoDao.restoreFavorite(context, itemId);
                else
                    VideoDao.addFavorite(VideoRepository.getVideoInfo(context, itemId));
                context.sendBroadcast(new Intent("com.sysato.tv.intent.action.update_favorite"));
            }
        });
    }

    @Override
    public void onUnfavorite(int itemId, String extraData) {
        VideoDao.removeFavorite(context, itemId);
        context.sendBroadcast(new Intent("com.sysato.tv.intent.action.update_favorite"));
    }

    @Override
    public void onIntroduce(int itemId, String extraData) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("video_id", itemId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
