package com.sysato.tv.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;

import com.sysato.tv.models.api.AdLoopModel;
import com.sysato.tv.util.ActionRouter;
import com.sysato.tv.util.LoopBanner;

import java.util.ArrayList;

/**
 * The screensaver that ServiceBoundActivity opens when its AdLoopScheduler times out: the loop
 * ads of the "ad_loop_model" extra (AdLoopLoader's answer) take turns on the whole screen, or the
 * screen stays black without them. Any key closes it; a click on an ad opens the ad's link.
 */
public class ScreenProtectionActivity extends Activity {

    private AdLoopModel adLoopModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoopBanner banner = new LoopBanner(this);
        banner.setBackgroundColor(Color.BLACK);
        setContentView(banner);

        adLoopModel = (AdLoopModel) getIntent().getSerializableExtra("ad_loop_model");
        ArrayList<String> images = new ArrayList<String>();
        if (adLoopModel != null && adLoopModel.data != null) {
            for (AdLoopModel.AdLoopItem item : adLoopModel.data) {
                images.add(item.image);
            }
        }
        banner.setImagesUrl(images);
        banner.setOnItemClickListener(new LoopBanner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ActionRouter.route(ScreenProtectionActivity.this, adLoopModel.data[position].link, null);
                finish();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return true;
    }
}
