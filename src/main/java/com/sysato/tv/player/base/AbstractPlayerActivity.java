/*
 * An abstract TV player screen builds its whole view tree in code, creates its presenter through
 * createPresenter, and hands it the intent extras and the video surface. The presenter pushes
 * state back through the public view methods, which post their view changes with runOnUiThread.
 * Remote keys and option-panel clicks go the other way, as presenter calls. The pre-roll ad is
 * coordinated by two signals: startAd creates the overlay, and showAdError(null) marks the ad
 * configuration loaded; whichever of the two arrives second issues the ad request. Lifecycle
 * callbacks are forwarded to the presenter, which exists from onCreate onward.
 */
package com.sysato.tv.player.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sysato.tv.PlayerOptionsView;
import com.sysato.tv.models.api.ad.ApiPlayRecResult;
import com.sysato.tv.player.ad.base.AdPlayerActivity;
import com.sysato.tv.vip.purchaseservice.BuyTipsActivity;
import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;
import com.bravovio.player.render.VideoSurface;

import java.util.Locale;

/**
 * The player screen: hosts a PlaybackPresenter, draws what it reports (loading text, title,
 * progress, site, try-watch hint, option panel, dialogs) and turns the remote's keys into its
 * commands. The presenter calls the view methods from its player thread too, so each one runs its
 * work on the main thread.
 */
public abstract class AbstractPlayerActivity<P extends PlaybackPresenter> extends AdPlayerActivity
        implements PlayerOptionsView.PlayerListener {

    /**
     * Dialog ids for showDialog. onPlayerEvent passes the presenter's event codes through
     * unchanged, so these values must match the codes it sends.
     */
    private static final int DIALOG_TRY_SEE_END = 109;
    private static final int DIALOG_PLAY_FAILED = 114;
    private static final int DIALOG_ERROR = 119;
    /**
     * Milliseconds the control bar stays up after the last showController call.
     */
    private static final long CONTROLLER_TIMEOUT = 5000;

    /**
     * Assigned in onCreate from createPresenter's result. Every key handler, dialog button and
     * lifecycle callback below dereferences it.
     */
    protected P player;

    private FrameLayout rootView;
    private VideoSurface surfaceView;
    private LinearLayout loadingPanel;
    private TextView loadingText;
    private LinearLayout controller;
    private TextView titleView;
    private TextView sectionView;
    private TextView siteView;
    private ImageView siteIcon;
    private SeekBar progressBar;
    private TextView timeView;
    private TextView clockView;
    private TextView seekView;
    private TextView trySeeHint;
    private PlayerOptionsView optionPanel;

    /**
     * The scale mode and the last reported video size feed applyScaleMode. The size stays 0 until
     * setVideoSize is called, and applyScaleMode does nothing while it is 0.
     */
    private int scaleMode;
    private int videoWidth;
    private int videoHeight;
    /**
     * The last duration given to updateProgress, in milliseconds.
     */
    private int duration;
    /**
     * playbackReady gates left/right seeking in both onKeyDown and onKeyUp. hasPrevious and
     * hasNext gate up/down episode skipping.
     */
    private boolean playbackReady;
    private boolean hasPrevious;
    private boolean hasNext;
    /**
     * adShowing follows onAdStateChanged and stops both the position-driven and the pause ad
     * checks while an ad is on. adConfigLoaded records that showAdError(null) has arrived, so a
     * later startAd can request the pre-roll at once.
     */
    private boolean adShowing;
    private boolean adConfigLoaded;

    /**
     * Posted on the controller view itself, so showController can cancel it with removeCallbacks
     * before posting it again.
     */
    private Runnable hideControllerRunnable = new Runnable() {
        @Override
        public void run() {
            controller.setVisibility(View.GONE);
        }
    };

    /**
     * The presenter this screen drives; each player screen supplies its own.
     */
    protected abstract PlaybackPresenter createPresenter();

    /**
     * The cast of createPresenter's result to P is not checked at run time, so a subclass's
     * createPresenter must return the P it declares.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the TV screen from sleeping while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        buildViews();
        setContentView(rootView);
        // The root frame is both the content view and the ad container, so ads are drawn in the
        // same frame as the video and its overlays.
        setAdContainer(rootView);

        player = (P) createPresenter();
        player.registerScreenReceiver();
        // Without intent extras an empty Bundle is passed, so init always gets a non-null bundle.
        Bundle extras = getIntent().getExtras();
        player.init(extras != null ? extras : new Bundle(), surfaceView);
    }

    /**
     * Adds the layers of the root frame in drawing order: the centred video surface, the centred
     * loading panel, the control bar at the bottom and the try-watch hint at the top end. Children
     * added later draw over earlier ones.
     */
    private void buildViews() {
        rootView = new FrameLayout(this);
        rootView.setBackgroundColor(Color.BLACK);
        surfaceView = new VideoSurface(this);
        // WRAP_CONTENT holds only until applyScaleMode sets explicit pixel sizes once a video size
        // is known.
        rootView.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        loadingPanel = new LinearLayout(this);
        loadingPanel.setOrientation(LinearLayout.VERTICAL);
        loadingPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        loadingPanel.addView(new ProgressBar(this));
        loadingText = newText(18);
        loadingText.setGravity(Gravity.CENTER);
        loadingPanel.addView(loadingText);
        rootView.addView(loadingPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        controller = new LinearLayout(this);
        controller.setOrientation(LinearLayout.VERTICAL);
        // An ARGB colour of black with alpha 0xB0 (about 69% opaque), so the video stays faintly
        // visible behind the bar.
        controller.setBackgroundColor(0xB0000000);
        controller.setPadding(32, 16, 32, 16);
        LinearLayout titleRow = new LinearLayout(this);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        siteIcon = new ImageView(this);
        titleRow.addView(siteIcon, new LinearLayout.LayoutParams(48, 48));
        titleView = newText(22);
        // Zero width with weight 1 lets the title take whatever room the icon, section, site and
        // clock leave in the row.
        titleRow.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        sectionView = newText(16);
        titleRow.addView(sectionView);
        siteView = newText(16);
        siteView.setPadding(24, 0, 24, 0);
        titleRow.addView(siteView);
        clockView = newText(16);
        titleRow.addView(clockView);
        controller.addView(titleRow);
        progressBar = new SeekBar(this);
        // Not focusable, so D-pad left/right reach onKeyDown as seek keys instead of moving the
        // SeekBar thumb.
        progressBar.setFocusable(false);
        controller.addView(progressBar);
        LinearLayout timeRow = new LinearLayout(this);
        timeView = newText(16);
        timeRow.addView(timeView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        seekView = newText(16);
        // The seek target label stays hidden until the presenter calls showSeekPanel.
        seekView.setVisibility(View.GONE);
        timeRow.addView(seekView);
        controller.addView(timeRow);
        // The bar starts hidden; showController reveals it and schedules the hide.
        controller.setVisibility(View.GONE);
        rootView.addView(controller, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        trySeeHint = newText(16);
        // Uses the same string as the message of the try-watch-end dialog.
        trySeeHint.setText(R.string.have_not_vip);
        trySeeHint.setBackgroundColor(0xB0000000);
        trySeeHint.setPadding(16, 8, 16, 8);
        trySeeHint.setVisibility(View.GONE);
        rootView.addView(trySeeHint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /**
     * White text at the given size; setTextSize(float) reads the value as sp.
     */
    private TextView newText(int sizeSp) {
        TextView text = new TextView(this);
        text.setTextColor(Color.WHITE);
        text.setTextSize(sizeSp);
        return text;
    }

    /**
     * Formats milliseconds as hh:mm:ss, showing negative values as 00:00:00. For example, 3725000
     * ms is 3725 s, giving 3725/3600 = 1, 3725/60%60 = 2 and 3725%60 = 5, which prints 01:02:05.
     * Hours are not wrapped, so 100 hours prints as 100:00:00.
     */
    private static String formatTime(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    // ---- what the presenter reports ----

    public void showLoadingMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null message keeps the previous text and only shows the panel again.
                if (message != null) {
                    loadingText.setText(message);
                }
                loadingPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The string resource is resolved on the calling thread; only the view change is posted.
     */
    public void showProgressMessage(int messageId) {
        showLoadingMessage(getString(messageId));
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingPanel.setVisibility(View.GONE);
            }
        });
    }

    public void showTrySeeHint() {
        setVisible(trySeeHint, true);
    }

    public void hideTrySeeHint() {
        setVisible(trySeeHint, false);
    }

    public void showSeekPanel() {
        setVisible(seekView, true);
    }

    public void hideSeekPanel() {
        setVisible(seekView, false);
    }

    /**
     * Shared by the hint and seek-label toggles. It posts the visibility change, so the presenter
     * can call it from its own thread.
     */
    private void setVisible(final View view, final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Shows the control bar; it hides again after five seconds without a new call.
     */
    public void showController() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                controller.setVisibility(View.VISIBLE);
                // Removing the pending hide first restarts the five-second countdown, so repeated
                // calls keep the bar up instead of an earlier timer hiding it early.
                controller.removeCallbacks(hideControllerRunnable);
                controller.postDelayed(hideControllerRunnable, CONTROLLER_TIMEOUT);
            }
        });
    }

    public void showControls() {
        showController();
    }

    /**
     * Lets left/right seeking through, the same as onVideoPrepared.
     */
    public void unlockControls() {
        setPlaybackReady(true);
    }

    /**
     * Positions are in milliseconds; a seek in progress shows its target beside the time.
     */
    public void updateProgress(final int duration, final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The outer class qualifier is needed because the parameter has the same name as
                // the field.
                AbstractPlayerActivity.this.duration = duration;
                // A negative duration becomes a bar maximum of 0; setProgress then keeps the
                // position within 0 to the maximum.
                progressBar.setMax(Math.max(duration, 0));
                progressBar.setProgress(position);
                timeView.setText(formatTime(position) + " / " + formatTime(duration));
                // The seek label gets the same position, so while a seek is running it shows the
                // target position the presenter reports.
                seekView.setText(formatTime(position));
            }
        });
    }

    /**
     * Told every second while playing; a recommend ad that is due is shown then.
     */
    public void onPositionUpdate(int position) {
        // adShowing is checked on the calling thread, so an update that arrives while an ad is
        // showing posts nothing.
        if (!adShowing) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity may be destroyed between posting and running, so the ad check
                    // is skipped then.
                    if (!isDestroyed()) {
                        checkAdDue();
                    }
                }
            });
        }
    }

    public void setSectionTitle(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sectionView.setText(title);
            }
        });
    }

    public void setVideoTitle(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleView.setText(title);
            }
        });
    }

    public void showPlayTime(final String time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clockView.setText(time);
            }
        });
    }

    /**
     * Shows the playing source: its web site name and icon from the presenter's play bundle.
     */
    public void updateSiteInfo(final Bundle bundle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null bundle leaves the previous site name and icon in place.
                if (bundle == null) {
                    return;
                }
                siteView.setText(bundle.getString("extra_player_web_site"));
                String icon = bundle.getString("extra_player_site_icon_url");
                // An empty or missing icon URL leaves the previous icon in place.
                if (!TextUtils.isEmpty(icon)) {
                    ImageLoader.loadImage(icon, siteIcon, 0);
                }
            }
        });
    }

    public void showSiteInfo(Bundle bundle) {
        updateSiteInfo(bundle);
    }

    public void setVideoSize(final int width, final int height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The size is stored on the main thread, where applyScaleMode reads it.
                videoWidth = width;
                videoHeight = height;
                applyScaleMode();
            }
        });
    }

    /**
     * 0 fits the video keeping its aspect ratio, 1 fills the screen, 2 keeps the video's own size,
     * 3 fits a 4:3 frame.
     */
    public void setScaleMode(int mode) {
        // The new mode applies at once to the last reported video size, and again on each later
        // setVideoSize.
        scaleMode = mode;
        applyScaleMode();
    }

    /**
     * Computes the surface size in pixels and centres the surface. Nothing changes until both the
     * video size and the screen size are positive, which also keeps the divisions below from
     * dividing by zero.
     */
    private void applyScaleMode() {
        int width = videoWidth;
        int height = videoHeight;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        if (width <= 0 || height <= 0 || screenWidth <= 0 || screenHeight <= 0) {
            return;
        }
        switch (scaleMode) {
            case 1:
                width = screenWidth;
                height = screenHeight;
                break;
            // Mode 2 keeps the video's own pixel size, centred, whether or not it is larger than
            // the screen.
            case 2:
                break;
            // Mode 3 replaces the video size with the ratio 4:3 and then falls through to the
            // aspect fit, so the frame is 4:3 whatever the video's shape.
            case 3:
                width = 4;
                height = 3;
                // fall through: fit the 4:3 frame
            default:
                // Compares the two aspect ratios by cross-multiplying. For a 4:3 frame on a
                // 1920x1080 screen, 1920*3 = 5760 is greater than 4*1080 = 4320, so the height
                // fills the screen at 1080 and the width becomes 4*1080/3 = 1440.
                if (screenWidth * height > width * screenHeight) {
                    width = width * screenHeight / height;
                    height = screenHeight;
                } else {
                    // The video is as wide as the screen or wider. For a 2560x1080 video on a
                    // 1920x1080 screen, height = 1080*1920/2560 = 810 and width = 1920.
                    height = height * screenWidth / width;
                    width = screenWidth;
                }
                break;
        }
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    public void onVideoPrepared() {
        setPlaybackReady(true);
    }

    public void setPlaybackReady(boolean ready) {
        playbackReady = ready;
    }

    public void onPlayStarted() {
        showController();
    }

    public void onPlayPaused() {
        showController();
    }

    /**
     * These flags only gate the up/down keys; no view shows them.
     */
    public void setNavigationState(boolean hasPrevious, boolean hasNext) {
        this.hasPrevious = hasPrevious;
        this.hasNext = hasNext;
    }

    /**
     * Changes only the next flag; the previous flag keeps its last value.
     */
    public void setNextEnabled(boolean enabled) {
        hasNext = enabled;
    }

    /**
     * The episode / source / definition / decoding panel the presenter built; its choices come
     * back through the PlayerListener methods below.
     */
    public void setOptionPanel(PlayerOptionsView panel) {
        // A panel already shown is removed before the new one is attached, so at most one sits in
        // the root frame.
        if (optionPanel != null) {
            rootView.removeView(optionPanel);
        }
        optionPanel = panel;
        // This activity receives the panel's select and click callbacks.
        panel.setOptionListener(this);
        panel.attachTo(rootView);
    }

    /**
     * 109: the try-watch time is over; 114: nothing of this video can be played; 119: the pay
     * status could not be loaded.
     */
    public void onPlayerEvent(int event, Bundle data) {
        // Event codes are used directly as dialog ids. An id with no case in onCreateDialog goes
        // to the superclass.
        showDialogSafely(event, data);
    }

    public void showDialogSafely(final int id, final Bundle args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown once the activity is finishing. With managed dialogs,
                // onCreateDialog builds each id's dialog the first time it is shown, and later
                // calls reuse it.
                if (!isFinishing()) {
                    showDialog(id, args);
                }
            }
        });
    }

    /**
     * The pay information for a video that may not be watched in full: the buy screen shows it.
     */
    public void showPayInfo(boolean fullPlayAllowed, Bundle bundle) {
        // A missing bundle is treated as a failed load and shows the retry dialog instead of the
        // buy screen.
        if (bundle == null) {
            showDialogSafely(DIALOG_ERROR, null);
            return;
        }
        Intent intent = new Intent(this, BuyTipsActivity.class);
        intent.putExtras(bundle);
        // Marks the buy screen's request as coming from the player.
        intent.putExtra("extra_tv_pay_from", "player");
        startActivity(intent);
    }

    /**
     * The pre-roll ad of a video: it waits for the ad configuration (showAdError), and the video
     * starts once it is gone (clearAdState).
     */
    public void startAd(final int videoId, int episodeId, final boolean adLoading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first call with adLoading set creates the pre-roll; while overlayAd
                // exists, or when adLoading is false, nothing happens.
                if (adLoading && overlayAd == null) {
                    showOverlayAd(videoId);
                    // If the configuration has already arrived through showAdError(null), the ad
                    // is requested now; otherwise showAdError requests it when the configuration
                    // comes.
                    if (adConfigLoaded) {
                        requestOverlayAd(videoId);
                    }
                }
            }
        });
    }

    /**
     * A null message means the ad configuration for the video is loaded, so the pre-roll asks
     * for its ad (at once, or once startAd has made it: the two answers come in either order);
     * any message ends the ad.
     */
    public void showAdError(final String message, final int videoId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message == null) {
                    adConfigLoaded = true;
                    // If startAd has not run yet, only the flag is set, and startAd makes the
                    // request later.
                    if (overlayAd != null) {
                        requestOverlayAd(videoId);
                    }
                } else {
                    onAdError(message, videoId);
                }
            }
        });
    }

    /**
     * The pre-roll puts its ad's view in when it is attached to the window, so it goes over the
     * video only once its ad is requested.
     */
    private void requestOverlayAd(int videoId) {
        // The video id, as text, is the ad key. attachOverlayAd then puts the overlay into the
        // window.
        overlayAd.setAdKey(String.valueOf(videoId));
        overlayAd.requestAd(true);
        attachOverlayAd();
    }

    public void showAdData(ApiPlayRecResult result) {
        setPlayRecord(result);
    }

    public void updateAd() {
        // Reuses the position path, so a due recommend ad is checked unless one is already
        // showing.
        onPositionUpdate(0);
    }

    public void showPauseAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped when the activity is gone or an ad is already on screen.
                if (!isDestroyed() && !adShowing) {
                    scheduleAd();
                }
            }
        });
    }

    @Override
    protected void onAdStateChanged(boolean started) {
        // Kept in step with the ad base class, so the position and pause checks above stay idle
        // while an ad runs.
        adShowing = started;
    }

    /**
     * The pre-roll is gone: the video may play.
     */
    @Override
    protected void clearAdState() {
        // Only a presenter still waiting on the ad is restarted. Its auto-play flag is cleared
        // before retryPlay is asked to start the video.
        if (player != null && player.isAdLoading()) {
            player.setAutoPlay(false);
            player.retryPlay();
        }
    }

    // ---- the option panel's choices ----

    @Override
    public void onDismiss() {
        // Cleared so keys no longer go to a dismissed panel and a later setOptionPanel has nothing
        // to remove.
        optionPanel = null;
    }

    /**
     * Moving the highlight over an item does nothing; only clicks act, here and in the other
     * select callbacks.
     */
    @Override
    public void onEpisodeSelect(int index) {
    }

    @Override
    public void onEpisodeClick(int index) {
        // The panel's episode index is passed on unchanged.
        player.playEpisode(index);
    }

    @Override
    public void onSourceSelect(int index) {
    }

    /**
     * Another source of the same episode: the current position is kept and its script is run.
     */
    @Override
    public void onSourceClick(int index) {
        // Ignored when there are no sites, when the index is the source already playing, or when
        // it is out of range.
        if (player.videoSite != null && player.videoSite.sites != null && index != player.siteIndex
                && index >= 0 && index < player.videoSite.sites.length) {
            // The position is saved before playback stops. Navigation is cleared and local
            // playback turned off before the new site is requested.
            player.saveRecord();
            player.requestStop();
            player.clearNavigation();
            player.isLocalPlayback = false;
            player.requestPlaySite(index, null);
        }
    }

    @Override
    public void onDefinitionSelect(int index) {
    }

    @Override
    public void onDefinitionClick(int index) {
        player.switchDefinition(index);
    }

    @Override
    public void onDecodingSelect(int index) {
    }

    @Override
    public void onDecodingClick(int index) {
        player.switchPlayerType(index);
    }

    // ---- keys and life cycle ----

    public void showMenu() {
        player.showOptions();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An attached option panel sees each key first; only keys it does not take reach the
        // player controls.
        if (optionPanel != null && optionPanel.onKeyDown(keyCode, event)) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                showMenu();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Center, Enter and the media play/pause key all toggle playback.
                player.onPlayPauseToggle(true);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // A seek starts only on the first press and ignores held-key repeats; the matching
                // onKeyUp stops it. Before playback is ready the key is still consumed, with no
                // effect.
                if (playbackReady && event.getRepeatCount() == 0) {
                    player.startRewind();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (playbackReady && event.getRepeatCount() == 0) {
                    player.startFastForward();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Up and down move between episodes only while the presenter reports a neighbour;
                // otherwise the key is consumed with no effect.
                if (hasPrevious) {
                    player.skipToPrevious();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (hasNext) {
                    player.skipToNext();
                }
                return true;
            default:
                // Other keys keep their default handling, including Back, which reaches
                // onBackPressed.
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (optionPanel != null && optionPanel.onKeyUp(keyCode, event)) {
            return true;
        }
        // Releasing left or right ends the seek started in onKeyDown. The key up is consumed even
        // before playback is ready.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (playbackReady) {
                player.stopSeek();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back saves the position and leaves through the presenter instead of the default finish.
        player.saveRecord();
        player.exit();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        // Not cancelable: each dialog closes only through its buttons.
        builder.setCancelable(false);
        // Shared exit button: it dismisses the dialog and leaves through the presenter.
        DialogInterface.OnClickListener exit = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                player.exit();
            }
        };
        switch (id) {
            case DIALOG_TRY_SEE_END:
                builder.setMessage(R.string.have_not_vip);
                builder.setPositiveButton(R.string.purchase, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Purchase reloads the pay information through the presenter rather than
                        // opening the buy screen here.
                        player.reloadPayInfo();
                    }
                });
                builder.setNegativeButton(R.string.try_exit, exit);
                return builder.create();
            case DIALOG_PLAY_FAILED:
                builder.setMessage(R.string.source_not_support);
                builder.setPositiveButton(R.string.try_exit, exit);
                return builder.create();
            case DIALOG_ERROR:
                builder.setMessage(R.string.loading_error);
                builder.setPositiveButton(R.string.retry_data, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        player.reloadPayInfo();
                    }
                });
                builder.setNegativeButton(R.string.try_exit, exit);
                return builder.create();
            default:
                // Ids with no case here go to the superclass, which may build its own dialogs.
                return super.onCreateDialog(id, args);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        player.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        player.onStop();
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the activity's own destroy steps run.
        player.onDestroy();
        super.onDestroy();
    }
}
