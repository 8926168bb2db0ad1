/*
 * A launcher tile that layers a background image, a title strip over its lower edge, a title below
 * it and a badge in the top-right corner, all sized from the screen width according to a type
 * code. The constructor takes its padding from the selection background drawable and creates the
 * children. onMeasure uses mType to choose the background size and which titles show, and onLayout
 * places the children with those sizes. onSizeChanged rebuilds the rounded path that dispatchDraw
 * uses as a mask. The type has to be set before measuring: for -1 or EXPAND_VIEW_TYPE_CIRCLE no
 * case matches, so the background keeps its previous size, which starts at 0.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;

public class ExpandItemView extends BaseItemView{

    private static final String TAG = ExpandItemView.class.getSimpleName();

    private TextView mSubtitleView;
    private ImageView mBgView;
    private int mBgViewHeight;
    private Rect mBgViewRect;
    private int mBgViewWidth;
    private TextView mBottomTitleView;
    private int mBottomTitleViewHeight;
    private Rect mBottomTitleViewRect;
    private int mBottomTitleViewWidth;
    private Rect mSuperscriptRect;
    private View mTitleView;
    private int mTitleViewHeight;
    private Rect mTitleViewRect;
    private int mTitleViewWidth;
    /**
     * This is the left inset of the selection background, applied as padding on all four sides and
     * used as the children's offset so the frame stays clear.
     */
    private int mBgPadding;
    /**
     * These are eight values, an x and a y radius for each of the four corners, all 8 px, passed
     * to Path.addRoundRect.
     */
    private float[] mRadii = {8.0F,8.0F,8.0F,8.0F,8.0F,8.0F,8.0F,8.0F,};
    private RectF mRectF;
    private int mPadding;
    private Path mPath;
    private Paint mPaint;
    private int mPosition;
    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * Holds one of the EXPAND_VIEW_TYPE constants, or -1 from the constructor until a type is set.
     */
    private int mType;
    private int mViewHeight;
    private int mViewWidth;
    public static final int EXPAND_VIEW_TYPE_LONG = 1;
    public static final int EXPAND_VIEW_TYPE_NORMAL = 2;
    public static final int EXPAND_VIEW_TYPE_VERTICAL = 3;
    public static final int EXPAND_VIEW_TYPE_CIRCLE = 4;
    public ImageView mSuperscriptView;
    private int mSuperscriptWidth;
    private int mSuperscriptHeight;

    public ExpandItemView(Context context) {
        this(context, null);
    }

    /**
     * The type is assigned after the chained constructor has set mType to -1, so this value wins.
     */
    public ExpandItemView(Context context, int type) {
        this(context, null);
        mType = type;
    }

    public ExpandItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mType = -1;

        setBackgroundResource(R.drawable.launcher_item_select_bg);
        Rect padding = new Rect();
        // Only the left padding of the drawable is read, and it is reused for every side.
        getBackground().getPadding(padding);
        mBgPadding = padding.left;
        setPadding(mBgPadding, mBgPadding, mBgPadding, mBgPadding);

        initView(context);
        initRect();
        initPath();
    }

    /**
     * Runs on each measure pass and resets mPadding, because the LONG and NORMAL cases set it to
     * zero. On a 1920-wide screen mPadding becomes 35 (20*1920/1080 truncated) and the badge
     * height becomes 70.
     */
    private void initParams() {
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        mPadding = 20 * mScreenWidth / 1080;
        mSuperscriptHeight = 70 * mScreenWidth / 1920;
    }

    private void initPath() {
        mPath = new Path();
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        // With DST_IN, drawing the filled path keeps the already drawn pixels only inside the
        // path, which cuts the layer's content to the rounded rectangle.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    private void initRect() {
        mTitleViewRect = new Rect();
        mBgViewRect = new Rect();
        mBottomTitleViewRect = new Rect();
        mRectF = new RectF();
        mSuperscriptRect = new Rect();
    }

    private void initView(Context context) {
        // This is inflated without a parent and attached with addView at the end of this method.
        mTitleView = LayoutInflater.from(context).inflate(R.layout.launcher_item_tips_layout, null);
        mSubtitleView = (TextView) this.mTitleView.findViewById(R.id.item_subtitle);
        this.mSubtitleView.setTextSize(px2sp(23));

        mBgView = new ImageView(context);
        mBgView.setScaleType(ImageView.ScaleType.FIT_XY);
        mBgView.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_item_image));

        mBottomTitleView = new TextView(context);
        mBottomTitleView.setTextColor(Color.WHITE);
        mBottomTitleView.setGravity(Gravity.CENTER);
        mBottomTitleView.setTextSize(px2sp(29));
        mBottomTitleView.setEllipsize(TextUtils.TruncateAt.END);

        mSuperscriptView = new ImageView(context);
        mSuperscriptView.setScaleType(ImageView.ScaleType.FIT_END);

        addView(mBgView);
        addView(mTitleView);
        addView(mBottomTitleView);
        addView(mSuperscriptView);
    }

    private void setBgImage(String url) {
        ImageLoader.loadImage(url, mBgView, R.drawable.default_item_image);
    }

    private void setBottomTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mBottomTitleView.setVisibility(View.VISIBLE);
            mBottomTitleView.setText(title);
        } else {
            mBottomTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty title hides the whole title container. A non-empty one only shows the subtitle, and
     * onMeasure decides the container's visibility again by type.
     */
    private void setEmbedTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mSubtitleView.setText(title);
            mSubtitleView.setVisibility(View.VISIBLE);
        } else {
            mTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty url changes neither the badge's visibility nor its image, and 0 is passed as the
     * placeholder.
     */
    private void setSuperscriptUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            mSuperscriptView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(url, mSuperscriptView, 0);
        }
    }

    private void setViewType(int type) {
        mType = type;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn into an offscreen layer so that the DST_IN path masks only them.
        // The view's own background is drawn before dispatchDraw and is not in the layer, so the
        // selection frame in the padding is not clipped.
        canvas.saveLayer(new RectF(0.0F, 0.0F, canvas.getWidth(), canvas.getHeight()), null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
    }

    public int getBgPadding() {
        return mBgPadding;
    }

    @Override
    public int getIndex() {
        return mPosition;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The background sits at the padding offset and the title strip is anchored to its bottom
        // edge. The bottom title goes directly below the background, and the badge is inset from
        // the top-right corner.
        mBgViewRect.left = mBgPadding;
        mBgViewRect.right = (mBgViewRect.left + mBgViewWidth);
        mBgViewRect.top = mBgPadding;
        mBgViewRect.bottom = (mBgViewRect.top + mBgViewHeight);
        layoutView(mBgView, mBgViewRect);

        mTitleViewRect.left = mBgPadding;
        mTitleViewRect.right = (mTitleViewRect.left + mBgViewWidth);
        mTitleViewRect.bottom = mBgViewRect.bottom;
        // The strip's top is raised by its height plus mBgPadding from the image bottom, so it
        // covers the lower part of the image.
        mTitleViewRect.top = (mTitleViewRect.bottom - mTitleViewHeight - mBgPadding);
        layoutView(mTitleView, mTitleViewRect);

        mBottomTitleViewRect.left = mBgPadding;
        mBottomTitleViewRect.right = mBottomTitleViewRect.left + mBgViewWidth;
        mBottomTitleViewRect.top = mBgViewRect.bottom;
        mBottomTitleViewRect.bottom =(mBottomTitleViewRect.top + mBottomTitleViewHeight);
        mBottomTitleView.setGravity(Gravity.CENTER);
        layoutView(mBottomTitleView, mBottomTitleViewRect);

        // Uses mViewWidth from the last onMeasure, so the badge's right edge stays mBgPadding
        // inside the tile's right edge.
        mSuperscriptRect.right = mViewWidth - mBgPadding;
        mSuperscriptRect.left = mSuperscriptRect.right - mSuperscriptWidth;
        mSuperscriptRect.top = mBgPadding;
        mSuperscriptRect.bottom = mSuperscriptRect.top + mSuperscriptHeight;
        layoutView(mSuperscriptView, mSuperscriptRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        initParams();

        // A first pass with unspecified specs gives the natural size, and the view is then
        // measured again at exactly that size.
        mTitleView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mTitleViewWidth = mTitleView.getMeasuredWidth();
        mTitleViewHeight = mTitleView.getMeasuredHeight();
        mTitleView.measure(View.MeasureSpec.makeMeasureSpec(mTitleViewWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mTitleViewHeight, View.MeasureSpec.EXACTLY));

        mBottomTitleView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // This is the natural text height plus mPadding. For example, 40 px of text on a 1920-wide
        // screen gives 75. The LONG and NORMAL cases later set it to 0.
        mBottomTitleViewHeight = (mBottomTitleView.getMeasuredHeight() + mPadding);

        measureView(mSuperscriptView);
        mSuperscriptWidth = mSuperscriptView.getMeasuredWidth();
        measureView(mSuperscriptView, mSuperscriptWidth, mSuperscriptHeight);

        switch (mType) {
            case EXPAND_VIEW_TYPE_LONG: {
                mTitleView.setVisibility(View.GONE);
                mBottomTitleView.setVisibility(View.GONE);
                mBottomTitleViewHeight = 0;
                mPadding = 0;
                // Sizes scale against a 1920-wide reference: LONG is 540x220, NORMAL 400x240 and
                // VERTICAL 250x300. On a 1280-wide screen LONG becomes 360x146, since
                // 220*1280/1920 truncates 146.67.
                mBgViewWidth = (540 * mScreenWidth / 1920);
                mBgViewHeight = (220 * mScreenWidth / 1920);
                break;
            }
            case EXPAND_VIEW_TYPE_NORMAL: {
                mTitleView.setVisibility(View.VISIBLE);
                mSubtitleView.setVisibility(View.VISIBLE);
                mBottomTitleView.setVisibility(View.GONE);
                mBottomTitleViewHeight = 0;
                mPadding = 0;
                mBgViewWidth = (400 * mScreenWidth / 1920);
                mBgViewHeight = (240 * mScreenWidth / 1920);
                break;
            }
            // VERTICAL keeps the bottom title height computed above, so its tile is taller than
            // the image.
            case EXPAND_VIEW_TYPE_VERTICAL: {
                mTitleView.setVisibility(View.GONE);
                mBottomTitleView.setVisibility(View.VISIBLE);
                mBgViewWidth = (250 * mScreenWidth / 1920);
                mBgViewHeight = (300 * mScreenWidth / 1920);
                break;
            }
        }

        // For example, a VERTICAL tile on a 1920-wide screen with 40 px text and padding p
        // measures (250+2p) x (300+75+2p).
        mViewWidth = (mBgViewWidth + mBgPadding * 2);
        mViewHeight = (mBgViewHeight + mBottomTitleViewHeight + mBgPadding * 2);
        mBgView.measure(View.MeasureSpec.makeMeasureSpec(this.mBgViewWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(this.mBgViewHeight, View.MeasureSpec.EXACTLY));
        mBottomTitleViewWidth = (mViewWidth - mBgPadding * 2);
        mBottomTitleView.measure(View.MeasureSpec.makeMeasureSpec(mBottomTitleViewWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mBottomTitleViewHeight, View.MeasureSpec.EXACTLY));
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The mask rectangle is the area inside the padding, so it rounds the image together with
        // the bottom title.
        mRectF.left = getPaddingLeft();
        mRectF.top = getPaddingTop();
        mRectF.right = (w - getPaddingRight());
        mRectF.bottom = (h - getPaddingBottom());
        mPath.reset();
        mPath.addRoundRect(this.mRectF, this.mRadii, Path.Direction.CW);
    }

    public void setBg(Drawable drawable) {
        mBgView.setImageDrawable(drawable);
    }

    @Override
    public void setBgUrl(String url) {
        setBgImage(url);
    }

    @Override
    public void setIndex(int index) {
        mPosition = index;
    }

    /**
     * When selected, the bottom title turns black on white; otherwise it is white on a transparent
     * background.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            mBottomTitleView.setTextColor(Color.BLACK);
            mBottomTitleView.setBackgroundColor(Color.WHITE);
        } else {
            mBottomTitleView.setTextColor(Color.WHITE);
            mBottomTitleView.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    @Override
    public void setSuperscript(String url) {
        setSuperscriptUrl(url);
    }

    /**
     * The same text goes to both the embedded title and the bottom title, and the type applied in
     * onMeasure decides which of them shows.
     */
    @Override
    public void setTitle(String title) {
        setEmbedTitle(title);
        setBottomTitle(title);
    }

    @Override
    public void setTitle(String[] title) {

    }

    @Override
    public void setType(int type) {
        setViewType(type);
    }
}
