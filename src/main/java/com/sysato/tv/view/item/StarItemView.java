/*
 * A square launcher tile that shows a circular image view carrying a title, with a badge in the
 * top-right corner, all sized from the screen width. onMeasure fixes the square at 200 px per 1920
 * of screen width and measures the badge at its natural width with a fixed height. onLayout fills
 * the square with the circle view and pins the badge to the top-right corner. The setters pass the
 * image url and the title to the circle view's children only when those children exist.
 */
package com.sysato.tv.view.item;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sysato.tv.view.widget.CircleView;
import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;

public class StarItemView extends BaseItemView{
    private CircleView mCircleView;
    private int mCircleViewHeight;
    private int mCircleViewWidth;
    private Context mContext;
    private int mPosition;
    private int mScreenWidth;
    private Rect mSuperscriptRect;
    private int mSuperscriptHeight;
    public ImageView mSuperscriptView;
    private int mSuperscriptWidth;
    private int mViewHeight;
    private int mViewWidth;

    public StarItemView(Context context) {
        super(context);
        mContext = context;
        initView();
        mSuperscriptRect = new Rect();
    }

    private void initView() {
        this.mCircleView = new CircleView(mContext);
        addView(mCircleView);
        mSuperscriptView = new ImageView(mContext);
        mSuperscriptView.setScaleType(ImageView.ScaleType.FIT_END);
        addView(mSuperscriptView);
    }

    @Override
    public int getIndex() {
        return mPosition;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top,  int right, int bottom) {
        // super.onLayout is not called, and both children are placed directly from the sizes
        // stored by onMeasure.
        mCircleView.layout(0, 0, mViewWidth, mViewHeight);

        mSuperscriptRect.right = mViewWidth;
        mSuperscriptRect.left = mSuperscriptRect.right - mSuperscriptWidth;
        mSuperscriptRect.top = 0;
        mSuperscriptRect.bottom = mSuperscriptRect.top + mSuperscriptHeight;
        layoutView(mSuperscriptView, mSuperscriptRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size super sets is replaced by setMeasuredDimension at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;

        // On a 1920-wide screen the tile is 200x200, and on a 1280-wide screen it is 133x133
        // (200*1280/1920 truncated).
        mViewWidth = (200 * mScreenWidth / 1920);
        mViewHeight = (200 * mScreenWidth / 1920);

        mCircleViewWidth = mViewWidth;
        mCircleViewHeight = mViewHeight;
        measureView(mCircleView, mCircleViewWidth, mCircleViewHeight);

        // The badge height is 70 per 1920 of screen width. A first measure gives its width, and it
        // is then measured again at that width and this height.
        mSuperscriptHeight = 70 * mScreenWidth / 1920;
        measureView(mSuperscriptView);
        mSuperscriptWidth = mSuperscriptView.getMeasuredWidth();
        measureView(mSuperscriptView, mSuperscriptWidth, mSuperscriptHeight);
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    @Override
    public void setBgUrl(String url) {
        // If the circle view has no background image view, the load is skipped.
        if (mCircleView.mBgView != null) {
            ImageLoader.loadImage(url, mCircleView.mBgView, R.drawable.default_item_image);
        }
    }

    @Override
    public void setIndex(int index) {
        mPosition = index;
    }

    @Override
    public void setSuperscript(String url) {
        // An empty url changes neither the badge's visibility nor its image, so a badge from an
        // earlier bind stays as it was.
        if (!TextUtils.isEmpty(url)) {
            mSuperscriptView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(url, mSuperscriptView, 0);
        }
    }

    @Override
    public void setTitle(String title) {
        if (mCircleView.mTitleView != null) {
            mCircleView.mTitleView.setText(title);
        }
    }

    @Override
    public void setTitle(String[] title) {
    }

    @Override
    public void setType(int type) {
    }
}
