/*
 * Abstract base for menu tiles that plays a grow animation when selected and a shrink animation
 * when unselected. It also gives subclasses helpers to measure and lay out children. Subclasses
 * supply index, title, type, background and superscript handling, and place their own children.
 * The first unselect after creation plays no shrink, so tiles that start out unselected don't
 * animate.
 */
package com.sysato.tv.view.item;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sysato.tvboy.R;

public abstract class BaseItemView extends ViewGroup {
    private Context mContext;
    /**
     * Stays -1 until setChildMenuId is called.
     */
    private int mChildMenuId = -1;
    private boolean skipUnselectAnimation = true;

    public BaseItemView(Context context) {
        this(context, null);
    }

    public BaseItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * skipUnselectAnimation starts true, so the first unselect is silent. After each call it
     * becomes !selected: after a select the next unselect shrinks, and after an unselect a
     * repeated unselect does nothing.
     */
    private void startSelectAnimation(boolean selected) {
        if (selected) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.select_item);
            animation.setFillAfter(true);
            startAnimation(animation);
            // Raises the tile above its siblings so the enlarged tile isn't covered by its
            // neighbours.
            bringToFront();
        } else if (!skipUnselectAnimation) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.unselect_item);
            animation.setFillAfter(true);
            startAnimation(animation);
        }
        skipUnselectAnimation = !selected;
    }

    public int getChildMenuId() {
        return mChildMenuId;
    }

    public abstract int getIndex();

    protected void layoutView(View view, Rect rect) {
        view.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Lets the child choose its own size in both directions.
     */
    protected void measureView(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    protected void measureView(View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Empty here; subclasses place their children.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected float px2sp(int pxVal) {
        // E.g. 30px at scaledDensity 2 gives 15.
        return pxVal / getResources().getDisplayMetrics().scaledDensity;
    }

    public abstract void setBgUrl(String url);

    public void setChildMenuId(int childMenuId) {
        mChildMenuId = childMenuId;
    }

    public abstract void setIndex(int index);

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
    }

    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);
        // super runs first, so isSelected() already reports the new state when the animation
        // starts.
        startSelectAnimation(isSelected);
    }

    public abstract void setSuperscript(String superscript);

    public abstract void setTitle(String title);

    public abstract void setTitle(String[] title);

    public abstract void setType(int type);
}
