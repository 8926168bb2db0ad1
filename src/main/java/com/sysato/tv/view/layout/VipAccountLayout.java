/*
 * Stacks a title view above a detail view to fill the screen and lays a full-screen loading window
 * over both. A main-thread handler drives the loading window's fades. Children are measured from
 * the display size rather than the incoming specs, and onLayout reuses the sizes that onMeasure
 * stored in fields, so layout relies on a measure pass having run first. showLoading and
 * hideLoading post messages that the handler turns into fadeInLoading and fadeOutLoading, and the
 * two fades share fadeOutAnimator so a fade-in can stop a fade-out in progress. Left and right
 * keys reach the title view only while position is 0.
 */
package com.sysato.tv.view.layout;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysato.tv.LoadingWindow;
import com.sysato.tv.util.AnimationUtil;
import com.sysato.tv.view.VipAccountDetailView;
import com.sysato.tv.view.VipAccountTitleView;
import com.sysato.tvboy.R;

public class VipAccountLayout extends ViewGroup {

    public VipAccountTitleView titleView;
    public VipAccountDetailView detailView;

    /**
     * Static, so every instance writes the same two values on each measure pass, and any reader
     * sees the size from the most recent measure.
     */
    public static int screenWidth;
    public static int screenHeight;
    private Rect titleRect;
    private Rect detailRect;
    private Rect loadingRect;
    private int titleWidth;
    private int titleHeight;
    private int detailWidth;
    private int detailHeight;
    /**
     * Starts at 0, so key forwarding to the title is on until setPosition changes it.
     */
    private int position;

    public LoadingWindow loadingView;
    /**
     * Holds only the most recent fade-out, which is the one fadeInLoading cancels.
     */
    private Animator fadeOutAnimator;

    // 0: show loading, 1: hide loading
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    fadeInLoading();
                    break;
                }
                case 1: {
                    fadeOutLoading();
                    break;
                }
                default:
                    break;
            }
        }
    };

    public VipAccountLayout(Context context) {
        super(context);
        initViews(context);
        initRects();

        setBackgroundResource(R.drawable.vip_account_bg);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_vip_account, this);
        titleView = (VipAccountTitleView) findViewById(R.id.vip_title);
        detailView = (VipAccountDetailView) findViewById(R.id.vip_detail);
        loadingView = new LoadingWindow(context, R.string.loading_data);
        // Added after the inflated children, so it is the last child and is drawn over the title
        // and detail views.
        addView(loadingView);
    }

    //loadingView 渐现
    private void fadeInLoading() {
        // Visibility is restored when the fade starts, because fadeOutLoading leaves the view
        // GONE. Each call starts a new animator and cancels a fade-out that is still running.
        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
        }
        Animator animator = AnimationUtil.alphaAnimator(loadingView, 0, 1.f);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    // loadingView 渐隐
    private void fadeOutLoading() {
        // Stored before start so that a fadeInLoading arriving while this fade runs can cancel it.
        Animator animator = AnimationUtil.alphaAnimator(loadingView, 1.0f, 0);
        fadeOutAnimator = animator;
        animator.addListener(new Animator.AnimatorListener() {
            // One flag per fade-out listener; Animator calls onAnimationEnd after
            // onAnimationCancel, so without it a cancelled fade would still set GONE on the view
            // the fade-in just showed.
            private boolean canceled;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public void showLoading(){
        handler.sendEmptyMessage(0);
    }

    public void hideLoading(){
        handler.sendEmptyMessage(1);
    }

    private void initRects() {
        titleRect = new Rect();
        detailRect = new Rect();
        loadingRect = new Rect();
    }

    /**
     * Forces v to exactly width by height pixels, whatever its own layout params ask for.
     */
    protected void measureExactly(View v, int width, int height) {
        v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    protected void layoutChild(View v, Rect rect) {
        v.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size reported here is overwritten by the setMeasuredDimension call below, which
        // always reports the full display size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        titleWidth = screenWidth;
        // The title and detail heights take 228 and 852 of every 1080 pixels, which together make
        // the whole height. On a 720-pixel screen this gives 720*228/1080 = 152 and 720*852/1080 =
        // 568, totalling 720. Multiplying before dividing keeps the integer division's loss under
        // a pixel.
        titleHeight = screenHeight * 228 / 1080;
        measureExactly(titleView, titleWidth, titleHeight);

        detailWidth = screenWidth;
        detailHeight = screenHeight * 852 / 1080;
        measureExactly(detailView, detailWidth, detailHeight);

        measureExactly(loadingView, screenWidth, screenHeight);

        setMeasuredDimension(screenWidth, screenHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The l, t, r, b arguments are ignored; positions come from the widths and heights that
        // onMeasure saved.
        titleRect.left = 0;
        titleRect.top = 0;
        titleRect.right = titleRect.left + titleWidth;
        titleRect.bottom = titleRect.top + titleHeight;
        layoutChild(titleView, titleRect);

        detailRect.left = 0;
        // The detail view starts where the title ends, so the two stack without a gap.
        detailRect.top = titleRect.bottom;
        detailRect.right = detailRect.left + detailWidth;
        detailRect.bottom = detailRect.top + detailHeight;
        layoutChild(detailView, detailRect);

        // The loading window covers the whole screen, over both other children.
        loadingRect.left = 0;
        loadingRect.top = 0;
        loadingRect.right = screenWidth;
        loadingRect.bottom = screenHeight;
        layoutChild(loadingView, loadingRect);
    }

    /**
     * Acts only when position is 0; at any other position the key is ignored.
     */
    public void keyLeft() {
        if (position == 0) {
            titleView.KeyLeft();
        }
    }

    public void keyRight() {
        if (position == 0) {
            titleView.KeyRight();
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitleChangeListener(VipAccountTitleView.OnTitleClickListener listener) {
        titleView.setTitleClickListener(listener);
    }
}
