/*
 * Draws a fixed-size circular tile. It inflates a layout holding a background image and a title,
 * sizes it from the screen width, and in dispatchDraw paints the children into an offscreen layer
 * that a filled circle then masks to a disc. The circle paths are built in onSizeChanged from the
 * view's size and padding. setSelected switches a white ring on or off and swaps the title's
 * colours, and the ring is painted on the next draw.
 */
package com.sysato.tv.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.view.item.BaseItemView;
import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;

public class CircleView extends BaseItemView {

    private static final String TAG = CircleView.class.getSimpleName();

    public ImageView mBgView;
    public TextView mTitleView;
    private View mCircleView;
    /**
     * Both paths get the same circle in onSizeChanged: mPath is the mask and mStrokePath is the
     * selection ring.
     */
    private Path mPath, mStrokePath;
    /**
     * The ring and the mask share this paint. dispatchDraw resets its xfermode, width and style
     * before each use, so neither draw inherits the other's settings.
     */
    private Paint mPaint;
    private int mViewWidth, mViewHeight; //View宽高
    /**
     * Zero when not selected, which skips the ring in dispatchDraw.
     */
    private int mStrokeWidth; //圆环宽度
    private Context mContext;
    /**
     * Set in onMeasure. Until the first measure it is 0, so a setSelected call before then yields
     * a zero stroke width.
     */
    private int mScreenWidth;//屏幕宽度

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        initView();
        initPath();
    }

    private void initPath() {
        mPath = new Path();
        mStrokePath = new Path();
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    private void initView() {
        // Inflated without a parent and then added as the only child, so onMeasure and onLayout
        // size and place it by hand.
        mCircleView = LayoutInflater.from(mContext).inflate(R.layout.circle_view, null, false);
        mBgView = (ImageView) mCircleView.findViewById(R.id.bg_view);
        mTitleView = (TextView) mCircleView.findViewById(R.id.title_view);
        mTitleView.setTextSize(px2sp(23));
        addView(mCircleView);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The offscreen layer lets the DST_IN draw below mask only what this view drew, not
        // whatever the parent painted underneath.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null,
                Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        super.dispatchDraw(canvas);

        //绘制边框
        if (mStrokeWidth > 0) {
            mPaint.setXfermode(null);
            mPaint.setStrokeWidth(mStrokeWidth); //线宽
            mPaint.setColor(Color.WHITE); //线条颜色
            mPaint.setStyle(Paint.Style.STROKE);
            // Drawn before the mask. The ring is centred on the mask circle, so its outer half is
            // cut away and only about half of mStrokeWidth stays visible inside the disc.
            canvas.drawPath(mStrokePath, mPaint); //绘制空心圆环
        }
        // DST_IN keeps the layer's pixels only where this filled circle covers them, which turns
        // the square children into a disc.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mPaint.setStrokeWidth(0);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(mPath, mPaint); //绘制填充圆

        // Composites the masked layer back onto the parent canvas and must pair with the saveLayer
        // above.
        canvas.restore();
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Ignores the given bounds and places the child at the view's own origin, with the size
        // fixed in onMeasure.
        mCircleView.layout(0, 0, mViewWidth, mViewHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //初始化view宽高
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // The size ignores the measure specs and scales 200 px from a 1920-wide screen. For
        // example, at 1280 px wide, 200 * 1280 / 1920 = 133 after integer division, so the tile is
        // 133 by 133.
        mViewWidth = 200 * mScreenWidth / 1920;
        mViewHeight = 200 * mScreenWidth / 1920;
        mCircleView.measure(MeasureSpec.makeMeasureSpec(mViewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mViewHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //计算半径
        RectF rect = new RectF();
        rect.left = getPaddingLeft();
        rect.top = getPaddingTop();
        rect.right = w - getPaddingRight();
        rect.bottom = h - getPaddingBottom();
        // The radius is half the shorter padded side. For example, a 200 by 200 view with 10 px
        // padding all round gives a 180 by 180 rect and r = 90.
        float r = rect.width() >= rect.height() ? rect.height() / 2 : rect.width() / 2;
        // The centre uses the full size rather than the padded rect, with integer division.
        PointF center = new PointF(w / 2, h / 2);
        //绘制圆形path
        mPath.addCircle(center.x, center.y, r, Path.Direction.CW);
        //绘制圆环path
        mStrokePath.addCircle(center.x, center.y, r, Path.Direction.CW);
    }

    @Override
    public void setBgUrl(String bgUrl) {
        ImageLoader.loadImage(bgUrl, mBgView, R.drawable.default_item_image);
    }

    @Override
    public void setIndex(int index) {

    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            // The ring width scales like the size: 10 px at 1920 wide, and 6 px at 1280 wide
            // (12800 / 1920 = 6 after integer division).
            mStrokeWidth = 10 * mScreenWidth / 1920;
            if (mTitleView != null) {
                mTitleView.setBackgroundColor(Color.WHITE);
                mTitleView.setTextColor(Color.BLACK);
            }
        } else {
            mStrokeWidth = 0;
            if (mTitleView != null) {
                mTitleView.setBackgroundColor(getResources().getColor(R.color.half_black));
                mTitleView.setTextColor(Color.WHITE);
            }
        }
    }

    @Override
    public void setSuperscript(String superscriptUrl) {

    }

    @Override
    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    @Override
    public void setTitle(String[] titles) {

    }

    @Override
    public void setType(int type) {

    }
}
