package com.sysato.tv.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.sysato.tv.models.api.AdLoopModel;
import com.sysato.tv.util.ActionRouter;
import com.sysato.tv.util.LoopBanner;

import java.util.Collections;

/**
 * The screensaver that ServiceBoundActivity opens when its AdLoopScheduler times out: the loop
 * ads of the "ad_loop_model" extra (AdLoopLoader's answer) take turns on the whole screen, each
 * for its duration, or the screen stays black without them. Any key closes it; a click on an ad
 * opens the ad's link.
 */
public class ScreenProtectionActivity extends Activity {

    private AdLoopModel adLoopModel;
    private LoopBanner banner;
    private int current;
    private final Handler handler = new Handler();
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            show((current + 1) % adLoopModel.data.length);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        banner = new LoopBanner(this);
        banner.setBackgroundColor(Color.BLACK);
        setContentView(banner);

        adLoopModel = (AdLoopModel) getIntent().getSerializableExtra("ad_loop_model");
        if (adLoopModel != null && adLoopModel.data != null && adLoopModel.data.length > 0) {
            show(0);
        }
        banner.setOnItemClickListener(new LoopBanner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ActionRouter.route(ScreenProtectionActivity.this, adLoopModel.data[current].link, null);
                finish();
            }
        });
    }

    /** Shows one ad alone and, when there are more, the next one after this one's duration (seconds). */
    private void show(int index) {
        current = index;
        AdLoopModel.AdLoopItem item = adLoopModel.data[index];
        banner.setImagesUrl(Collections.singletonList(item.image));
        if (adLoopModel.data.length > 1) {
            handler.postDelayed(next, Math.max(item.duration, 1) * 1000L);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(next);
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return true;
    }
}
