/*
 * Builds a fixed-size poster tile from three child views: a poster image, a title band under it,
 * and an optional subtitle line overlapping that band's bottom, all sized as fractions of the
 * screen width. The constructor installs the selection background and uses its left padding as an
 * inset on every side, then creates the children, rectangles and mask paint. onMeasure computes
 * child sizes into fields that onLayout then reads to place each child. onSizeChanged builds a
 * rounded-rect path from the padded area, and dispatchDraw uses it to mask whatever the children
 * draw. The title setters switch between one wrapped title and a title plus subtitle, and
 * selection inverts their colours.
 */
package com.sysato.tv.view.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;

public class PosterItemView extends BaseItemView {

    private static final String TAG = PosterItemView.class.getSimpleName();
    private ImageView posterImage;
    private TextView titleText;
    private TextView subtitleText;
    private int width;
    private int height;
    private int imageWidth;
    private int imageHeight;
    private int titleWidth;
    private int titleHeight;
    private int subtitleWidth;
    private int subtitleHeight;

    private int bgPadding;
    private Rect imageRect;
    private Rect titleRect;
    private Rect subtitleRect;
    private RectF clipRect;

    private Path clipPath;
    private Paint maskPaint;
    /**
     * One x and y radius per corner, so every corner of the mask path gets an 8 px radius whatever
     * the screen size.
     */
    private float[] cornerRadii = new float[]{8, 8, 8, 8, 8, 8, 8, 8};
    private int cornerRadius;

    private int screenWidth;
    private int screenHeight;

    private int index;

    public int getBgPadding() {
        return bgPadding;
    }

    public PosterItemView(Context context) {
        this(context, null);
    }

    public PosterItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PosterItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setBackgroundResource(R.drawable.launcher_item_select_bg);

        // The background drawable's left padding becomes the inset for all four sides, so the
        // children sit inside the selection frame; onMeasure adds this inset twice to each
        // dimension.
        Rect bgRect = new Rect();
        getBackground().getPadding(bgRect);
        bgPadding = bgRect.left;

        setPadding(bgPadding, bgPadding, bgPadding, bgPadding);

        // These only allocate objects; onLayout, onSizeChanged and dispatchDraw write into or read
        // them, so they must exist before the view is first measured.
        initViews(context);
        initRects();
        initPaint();
    }

    private void initRects() {
        imageRect = new Rect();
        titleRect = new Rect();
        clipRect = new RectF();
        subtitleRect = new Rect();
    }

    private void initViews(Context context) {
        posterImage = new ImageView(context);
        // FIT_XY stretches any loaded image to the exact size set in onMeasure, and the default
        // image set as background stays visible behind it.
        posterImage.setScaleType(ImageView.ScaleType.FIT_XY);
        posterImage.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.default_item_image));

        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(px2sp(29));
        titleText.setEllipsize(TextUtils.TruncateAt.END);

        subtitleText = new TextView(context);
        subtitleText.setTextColor(Color.WHITE);
        subtitleText.setGravity(Gravity.CENTER);
        subtitleText.setTextSize(px2sp(29));
        subtitleText.setSingleLine();

        addView(posterImage);
        addView(titleText);
        addView(subtitleText);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn into an offscreen layer so the DST_IN mask affects only this view's
        // pixels. DST_IN keeps existing pixels only where the path is filled, which cuts the
        // poster and title to the rounded rectangle. The background is drawn before dispatchDraw,
        // so it stays outside the mask.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), (float) canvas.getHeight()), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        super.dispatchDraw(canvas);
        canvas.drawPath(clipPath, maskPaint);
        canvas.restore();
    }

    private void initPaint() {
        clipPath = new Path();
        maskPaint = new Paint();
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }


    private void initScreenSize() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        cornerRadius = (screenWidth * 20) / 1080;
    }

    @Override
    public void setTitle(String title) {
        setBottomTitle(title);
    }

    @Override
    public void setTitle(String[] title) {
        setBottomTitle(title);
    }

    @Override
    public void setBgUrl(String imageUrl) {
        setBgImage(imageUrl);
    }

    @Override
    public void setSuperscript(String text) {
    }

    @Override
    public void setType(int type) {

    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);

        // A null tag marks an empty slot: the texts are cleared and the poster is hidden with
        // INVISIBLE, so the tile keeps its measured size and background.
        if (tag == null) {
            titleText.setText("");
            subtitleText.setText("");
            posterImage.setVisibility(View.INVISIBLE);

        } else {
            posterImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 选中时反转标题的文字颜色和背景颜色
     */
    @Override
    public void setSelected(boolean selected) {
        // Selection inverts the title band: black text on white when selected, white text on a
        // transparent band otherwise.
        super.setSelected(selected);
        if (selected) {
            titleText.setTextColor(Color.BLACK);
            subtitleText.setTextColor(Color.BLACK);
            titleText.setBackgroundColor(Color.WHITE);
            subtitleText.setBackgroundColor(Color.WHITE);

        } else {
            titleText.setTextColor(Color.WHITE);
            subtitleText.setTextColor(Color.WHITE);
            titleText.setBackgroundColor(Color.TRANSPARENT);
            subtitleText.setBackgroundColor(Color.TRANSPARENT);

        }
    }

    @Override
    public int getIndex() {
        return index;
    }

    public void setBg(Drawable d) {
        posterImage.setImageDrawable(d);
    }

    private void setBgImage(String imageUrl) {
        ImageLoader.loadImage(imageUrl, posterImage, R.drawable.default_item_image);
    }

    /**
     * Single-title mode hides the subtitle and lets the title wrap, centred, across the whole
     * band; a null title leaves the current texts and visibilities untouched.
     */
    private void setBottomTitle(String title) {
        if (title != null) {
            titleText.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.GONE);

            titleText.setText(title);
            titleText.setGravity(Gravity.CENTER);
            titleText.setSingleLine(false);
        }
    }

    /**
     * Two-title mode puts titles[0] on one line at the top of the band and titles[1] into the
     * subtitle, which onLayout places over the band's lower part.
     */
    private void setBottomTitle(String[] titles) {
        if (titles != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            titleText.setSingleLine();

            subtitleText.setVisibility(View.VISIBLE);
            titleText.setText(titles[0]);
            subtitleText.setText(titles[1]);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Positions come from the sizes computed in onMeasure: the image starts at the inset, and
        // the title band starts where the image ends.
        imageRect.left = bgPadding;
        imageRect.right = imageRect.left + imageWidth;
        imageRect.top = bgPadding;
        imageRect.bottom = imageRect.top + imageHeight;
        layoutView(posterImage, imageRect);

        titleRect.left = bgPadding;
        titleRect.right = titleRect.left + titleWidth;
        titleRect.top = imageRect.bottom;
        titleRect.bottom = titleRect.top + titleHeight;
        layoutView(titleText, titleRect);

        subtitleRect.right = titleRect.right;
        subtitleRect.left = titleRect.left;
        subtitleRect.bottom = titleRect.bottom;
        // The subtitle shares the band's bottom edge and extends upward by its height plus a gap
        // scaled from 5 px at 1920. At 1920 wide with inset p, the band spans 300+p to 376+p, and
        // the subtitle starts at 376+p−38−5 = 333+p.
        subtitleRect.top = subtitleRect.bottom - subtitleHeight - ((screenWidth * 5) / 1920);
        layoutView(subtitleText, subtitleRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Screen metrics are re-read on every measure, so the sizes below follow the current
        // display width.
        initScreenSize();

        // All sizes scale with screen width only, heights included, and integer division
        // truncates. For example, at 1280 wide the image is 166×200, the title band 166×50 and the
        // subtitle 25 tall.
        imageWidth = (screenWidth * 250) / 1920;
        imageHeight = (screenWidth * 300) / 1920;
        posterImage.measure(
                MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY), MeasureSpec
                .makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY)
        );

        titleHeight = (screenWidth * 76) / 1920;
        titleWidth = (screenWidth * 250) / 1920;
        titleText.measure(
                MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), MeasureSpec
                .makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY)
        );

        subtitleHeight = (screenWidth * 38) / 1920;
        subtitleWidth = (screenWidth * 250) / 1920;
        subtitleText.measure(
                MeasureSpec.makeMeasureSpec(subtitleWidth, MeasureSpec.EXACTLY), MeasureSpec
                .makeMeasureSpec(subtitleHeight, MeasureSpec.EXACTLY)
        );
        // The incoming measure specs are not consulted. The tile reports image width plus two
        // insets by image height plus title height plus two insets, e.g. 250+2p by 376+2p at 1920
        // wide.
        width = imageWidth + bgPadding * 2;
        height = imageHeight + titleHeight + bgPadding * 2;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The mask covers the area inside the padding, which matches the image and title band laid
        // out in onLayout; reset stops a resize from adding a second shape to the path.
        clipRect.left = getPaddingLeft();
        clipRect.top = getPaddingTop();
        clipRect.right = w - getPaddingRight();
        clipRect.bottom = h - getPaddingBottom();
        clipPath.reset();
        clipPath.addRoundRect(clipRect, cornerRadii, Path.Direction.CW);
    }
}
