/*
 * Loads one list of videos, chosen by the "special_type" and "special_id" extras, and lays it out
 * as a strip of poster views. loadVideos shows the loading state and sends one of three TvApi
 * requests. Every request answers through videosCallback. The callback takes the items from
 * whichever of the three result types arrived with success, then either shows the error state or
 * has bindItems rebuild the strip. Each poster carries its BasicItem as its tag, and the click
 * listener reads the item from that tag. A click on the error state runs the same load again.
 */
package com.sysato.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.sysato.service.types.BasicItem;
import com.sysato.tv.activity.base.ServiceBoundActivity;
import com.sysato.tv.api.TvApi;
import com.sysato.tv.models.api.ApiTvDigVideoResult;
import com.sysato.tv.models.api.ApiTvOtherVideoResult;
import com.sysato.tv.models.api.ApiTvPeopleVideoResult;
import com.sysato.tv.view.item.SpecialVideoItemView;
import com.sysato.tv.view.layout.VideoSpecialLayout;
import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

/**
 * The videos of one topic ("special_type" topic), one person (star) or one other list (other), by
 * the int "special_id" extra, as a horizontal strip of posters. A poster opens the video's link.
 */
public class VideoSpecialActivity extends ServiceBoundActivity {
    private VideoSpecialLayout layout;
    private String specialType;
    /**
     * Set once in onCreate; -1 when the extra is missing, and it is passed to the request
     * unchanged.
     */
    private int specialId;

    /**
     * Shared by all three requests, so it tests the reply's runtime type instead of knowing which
     * request was sent.
     */
    private ResponseCallback videosCallback = new ResponseCallback() {
        @Override
        public void onResponse(ApiResponse response) {
            BasicItem[] items = null;
            // A reply of the right type whose isSuccess is false leaves items null, so it ends in
            // the error state like a missing or foreign reply.
            if (response.data instanceof ApiTvDigVideoResult && ((ApiTvDigVideoResult) response.data).isSuccess()) {
                items = ((ApiTvDigVideoResult) response.data).data;
            } else if (response.data instanceof ApiTvPeopleVideoResult && ((ApiTvPeopleVideoResult) response.data).isSuccess()) {
                items = ((ApiTvPeopleVideoResult) response.data).data;
            } else if (response.data instanceof ApiTvOtherVideoResult && ((ApiTvOtherVideoResult) response.data).isSuccess()) {
                items = ((ApiTvOtherVideoResult) response.data).data;
            }
            // An empty list counts as a failure too, so the screen never shows an empty strip; the
            // error view's click retries.
            if (items == null || items.length == 0) {
                layout.showError();
                return;
            }
            bindItems(items);
        }
    };

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set in bindItems; a view without one is ignored.
            BasicItem item = (BasicItem) v.getTag();
            if (item == null) {
                return;
            }
            // An item with a link goes to showLoading; an item without one opens the detail page
            // by its id instead.
            if (!TextUtils.isEmpty(item.link)) {
                showLoading(item.link);
            } else {
                Intent intent = new Intent(VideoSpecialActivity.this, VideoDetailActivity.class);
                intent.putExtra("video_id", item.id);
                startActivity(intent);
            }
        }
    };

    private void loadVideos() {
        // Runs before every request, so a retry from the error view replaces the error with the
        // loading state.
        layout.showLoading();
        if ("topic".equals(specialType)) {
            TvApi.digVideo(specialId, videosCallback);
        } else if ("star".equals(specialType)) {
            TvApi.peopleVideos(specialId, videosCallback);
        } else {
            TvApi.categoryVideos(specialId, videosCallback);
        }
    }

    private void bindItems(BasicItem[] items) {
        // Cleared first so a reload replaces the posters instead of appending duplicates after the
        // old ones.
        layout.specialContainer.removeAllViews();
        for (BasicItem item : items) {
            SpecialVideoItemView itemView = new SpecialVideoItemView(this);
            itemView.titleText.setText(item.title);
            ImageLoader.loadImage(item.image, itemView.imageView, R.drawable.default_item_image);
            itemView.setFollowing(item.isFollowing);
            // The click listener reads this tag to know which item was clicked.
            itemView.setTag(item);
            itemView.setOnClickListener(itemClickListener);
            layout.specialContainer.addView(itemView);
        }
        layout.showContent();
        layout.specialContainer.setSelected(true);
    }

    /**
     * Every key press resets the screen timer. Left and right move along the strip, Enter opens
     * the selected poster and BACK closes the screen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Called before the action check, so key-ups and keys not handled below also count as
        // activity.
        super.resetScreenTimer();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    layout.KeyLeft();
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    layout.KeyRight();
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER: {
                    // May be null, for example while the strip is still loading; Enter is then
                    // consumed and does nothing.
                    View view = layout.getCurrentFocusView();
                    if (view != null) {
                        view.performClick();
                    }
                    return true;
                }
            }
        }
        // Key-ups and any other keys are returned as not handled.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new VideoSpecialLayout(this);
        setContentView(layout);
        specialType = getIntent().getStringExtra("special_type");
        specialId = getIntent().getIntExtra("special_id", -1);
        // The error view doubles as a retry button.
        layout.stateError.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVideos();
            }
        });
        loadVideos();
    }
}
