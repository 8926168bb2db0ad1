package com.sysato.tv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sysato.tv.player.BasePlayerFragment;
import com.sysato.tv.player.LivePlayerFragment;
import com.sysato.tv.player.YoutubePlayerFragment;
import com.sysato.tv.util.ToastBuilder;
import com.sysato.tvboy.R;

/**
 * Live screen for a "youtube" or "tv_live" link (ActionRouter's extras live_type, live_type_id,
 * live_id, live_action): a YouTube live plays in YoutubePlayerFragment, any other live link in
 * LivePlayerFragment. The fragments report buffering through LiveEventListener and status texts
 * through OnPlayStatusListener.
 */
public class LiveActivity extends LoadingActivity implements BasePlayerFragment.OnPlayStatusListener {

    /**
     * Loading overlay of the live screen. The player fragments may call it from their player
     * thread, so both calls are moved to the main thread.
     */
    public interface LiveEventListener {
        void showLoading(String message);

        void hideLoading();
    }

    private View loadingView;
    private TextView loadingText;

    private LiveEventListener liveEventListener = new LiveEventListener() {
        @Override
        public void showLoading(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingText.setText(message);
                    loadingView.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void hideLoading() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        loadingView = findViewById(R.id.live_loading);
        loadingText = (TextView) findViewById(R.id.live_loading_text);

        String liveType = getIntent().getStringExtra("live_type");
        String actionUrl = getIntent().getStringExtra("live_action");
        if (TextUtils.isEmpty(actionUrl)) {
            finish();
            return;
        }
        liveEventListener.showLoading(getString(R.string.player_caching_video));
        if (savedInstanceState == null) {
            Fragment fragment = "youtube".equals(liveType)
                    ? YoutubePlayerFragment.newInstance(actionUrl, liveEventListener)
                    : LivePlayerFragment.newInstance(actionUrl, liveEventListener);
            getSupportFragmentManager().beginTransaction().replace(R.id.live_container, fragment).commit();
        }
    }

    @Override
    public void onStatusMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastBuilder.showToast(this, message, Toast.LENGTH_SHORT);
        }
    }
}
