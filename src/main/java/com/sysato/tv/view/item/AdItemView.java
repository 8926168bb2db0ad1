/*
 * Shows an ad banner inside a stroked frame that appears only while the item is selected. The
 * constructor builds both children and adds the frame first, so the banner is drawn on top.
 * onMeasure sizes both children from the screen width and the given height, and onLayout puts the
 * frame at the origin with the banner inset by the stroke width. performClick sends remote OK
 * presses to the banner: the first press gives it focus, and later presses click whichever of its
 * children holds focus.
 */
package com.sysato.tv.view.item;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sysato.tvboy.R;
import com.bravovio.ad.AdBannerView;
import com.bravovio.ad.AdListener2;

public class AdItemView extends ViewGroup {
    private Context context;
    private AdBannerView adBanner;
    private Rect bannerRect;
    private int screenWidth;
    private int bannerWidth;
    private int frameWidth;
    private int frameHeight;
    private GradientDrawable frameDrawable;
    private int screenHeight;
    private int strokeWidth;
    private Rect frameRect;
    private ImageView frameView;
    private int height;

    public AdItemView(Context context) {
        this(context, null);
    }

    public AdItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initFields must run first, because createViews reads context and strokeWidth to build
        // the frame drawable.
        initFields(context);
        createViews();
        // Child order sets draw order, so the frame added first sits under the banner and only its
        // stroke shows around the edge.
        addView(frameView);
        addView(adBanner);
    }

    private void createViews() {
        adBanner = new AdBannerView(context);
        adBanner.setBigBanner(false);
        adBanner.setFocusable(false);

        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.CENTER);
        frameDrawable = new GradientDrawable();
        frameDrawable.setColor(getResources().getColor(R.color.launcher_top_item_bg_color));
        frameDrawable.setStroke(strokeWidth, getResources().getColor(R.color.launcher_top_item_stroke_color));
        frameView.setBackgroundDrawable(frameDrawable);
        // Starts hidden, because setSelected toggles it and the frame serves as the selection
        // highlight.
        frameView.setVisibility(INVISIBLE);
    }

    private void initFields(Context context) {
        this.context = context;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        strokeWidth = (int) getResources().getDimension(R.dimen.launcher_top_item_stroke);
        bannerRect = new Rect();
        frameRect = new Rect();
    }

    protected void measureView(View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    protected void layoutView(View view, Rect rect) {
        view.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        frameRect.left = 0;
        frameRect.top = 0;
        frameRect.right = frameRect.left + frameWidth;
        frameRect.bottom = frameRect.top + frameHeight;
        layoutView(frameView, frameRect);

        // Insets the banner by the stroke on every side so the frame's border stays visible; for
        // example, a 980 x 200 frame with stroke 4 puts the banner at (4, 4, 976, 196).
        bannerRect.left = strokeWidth;
        bannerRect.top = strokeWidth;
        bannerRect.right = frameRect.right - strokeWidth;
        bannerRect.bottom = frameRect.bottom - strokeWidth;
        layoutView(adBanner, bannerRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height from the parent's spec is used; the width comes from the screen size
        // below.
        height = MeasureSpec.getSize(heightMeasureSpec);
        adBanner.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        // Scales a 980-pixel width from a 1920-wide design; for example, a 1280-wide screen gives
        // 1280 * 980 / 1920 = 653.
        bannerWidth = screenWidth * 980 / 1920;
        measureView(adBanner, bannerWidth, height);

        frameWidth = bannerWidth;
        frameHeight = height;
        measureView(frameView, frameWidth, frameHeight);

        setMeasuredDimension(bannerWidth, height);
    }

    @Override
    public boolean performClick() {
        if (adBanner != null) {
            // The launcher keeps the keys to itself, so the OK after the banner took the focus
            // comes here too: it clicks the ad that holds the focus.
            if (adBanner.hasFocus()) {
                return adBanner.findFocus().performClick();
            }
            // The first press only moves focus into the banner and reports the click as handled;
            // the next press takes the branch above.
            adBanner.requestFocusFromTouch();
            return true;
        } else {
            return super.performClick();
        }
    }

    public void setListener(AdListener2 listener) {
        if (adBanner != null) {
            adBanner.setListener(listener);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            frameView.setVisibility(VISIBLE);
        } else {
            frameView.setVisibility(INVISIBLE);
        }
    }
}
