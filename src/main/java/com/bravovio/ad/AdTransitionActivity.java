/*
 * Hosts a transition ad on its own screen and closes itself once the ad is done, forwarding each
 * ad event to AdStats under the listener id from the launching intent. One shared finish runnable
 * handles every exit: ad failure, ad close, a return to the screen after leaving it, or no ad
 * shown in time. On destroy it removes the stats listener and calls AdManager.prepareAd.
 */
package com.bravovio.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdTransitionActivity extends Activity {

    private int listenerId;
    private Handler handler = new Handler(Looper.getMainLooper());

    private TransitionAdView adView;
    private FrameLayout container;
    private boolean resumed = false;

    /**
     * Removes any still-pending copy of itself before finishing, so one run does not trigger a
     * second finish later.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listenerId = getIntent().getIntExtra("extra_listener_id", 0);
        setContentView(AdResources.layout.activity_ad_transition);
        container = (FrameLayout) findViewById(AdResources.id.fl_container);

        adView = new TransitionAdView(this);
        container.addView(adView);
        adView.setListener(new AdListener2() {
            @Override
            public void onAdReceived(int vendor) {
                AdStats.notifyReceiveAd(listenerId, vendor);
            }

            @Override
            public void onAdFailed(int vendor, int errorCode) {
                // Replacing any pending delayed finish with an immediate post closes the screen on
                // the next loop turn instead of waiting for the timeout.
                handler.removeCallbacks(finishRunnable);
                handler.post(finishRunnable);
                AdStats.notifyReceiveAdFailed(listenerId, vendor, errorCode);
            }

            @Override
            public void onAdMessage(String adText) {
                AdStats.notifyAdMessage(listenerId, adText);
            }

            @Override
            public void onAdShown(int vendor) {
                // Cancels the one-second timeout, so a shown ad keeps the screen open until a
                // close or failure.
                handler.removeCallbacks(finishRunnable);
                AdStats.notifyShowAd(listenerId, vendor);
            }

            @Override
            public void onAdClosed(int vendor) {
                handler.post(finishRunnable);
                AdStats.notifyDismissAd(listenerId, vendor);
            }

            @Override
            public void onAdClicked(int vendor) {
                AdStats.notifyClickAd(listenerId, vendor);
            }
        });

        // closes the screen unless the ad shows within a second
        handler.postDelayed(finishRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AdStats.removeListener(listenerId);
        AdManager.prepareAd(this, null, 8);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume follows onCreate; any later one means the user came back after
        // leaving this screen, and the screen then closes.
        if (resumed) {
            handler.removeCallbacks(finishRunnable);
            handler.post(finishRunnable);
        }
        resumed = true;
    }
}
