/*
 * A bottom panel that stacks a RecyclerView above a grey one-line hint on a background shape.
 * Margins and text size are screen pixels scaled against a 1920x1080 reference. onMeasure computes
 * the margins, measures both children within the room left over and caches their sizes. onLayout
 * places the children from those cached sizes, so it depends on a prior measure pass. The panel
 * reports exactly the size its parent's specs give.
 */
package com.bravovio.account.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravovio.account.AccountResource;

public class BottomAuthorizeLayout extends ViewGroup {
    private int screenWidth;
    private int screenHeight;


    private int recyclerWidth;
    private int recyclerHeight;
    public RecyclerView recyclerView;


    public TextView hintView;
    private int hintWidth;
    private int hintHeight;


    private int marginLeft;
    private int marginTop;
    private int gap;


    private Rect recyclerBounds;
    private Rect hintBounds;

    public BottomAuthorizeLayout(Context context) {
        this(context, null);
    }

    public BottomAuthorizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
        initBounds();
    }

    private void initBounds() {
        recyclerBounds = new Rect();
        hintBounds = new Rect();
    }

    private void initViews(Context context) {
        setBackgroundResource(AccountResource.DrawableRes.tvstation_authorize_bottom_shape);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        recyclerView = new RecyclerView(context);
        addView(recyclerView);

        hintView = new TextView(context);
        hintView.setIncludeFontPadding(false);
        // The text size in raw pixels, screenHeight*24/1080, is reused in onMeasure as the hint's
        // exact height and as the room reserved for it under the list.
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 24 / 1080);
        hintView.setTextColor(Color.parseColor("#818181"));
        addView(hintView);
    }

    private void computeMargins() {
        // On 1920x1080 these are 62, 28 and 19. On 1280x720 truncation gives 41 (62*1280/1920 =
        // 41.33), 18 and 12.
        marginLeft = screenWidth * 62 / 1920;
        marginTop = screenHeight * 28 / 1080;
        gap = screenHeight * 19 / 1080;
    }

    private void computeBounds() {
        recyclerBounds.left = marginLeft;
        recyclerBounds.top = marginTop;
        recyclerBounds.right = recyclerBounds.left + recyclerWidth;
        recyclerBounds.bottom = recyclerBounds.top + recyclerHeight;

        hintBounds.left = recyclerBounds.left;
        // The hint shares the list's left edge and sits one gap below the list's measured bottom.
        hintBounds.top = recyclerBounds.bottom + gap;
        hintBounds.right = hintBounds.left + hintWidth;
        hintBounds.bottom = hintBounds.top + hintHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        computeBounds();
        recyclerView.layout(recyclerBounds.left, recyclerBounds.top, recyclerBounds.right, recyclerBounds.bottom);
        hintView.layout(hintBounds.left, hintBounds.top, hintBounds.right, hintBounds.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Provisional size only; setMeasuredDimension at the end replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        computeMargins();

        // The children start marginLeft in; the list leaves room below it for the gap and hint.
        int childWidth = Math.max(0, width - marginLeft);
        recyclerView.measure(
                MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(Math.max(0, height - marginTop - gap - screenHeight * 24 / 1080), MeasureSpec.AT_MOST)
        );
        // Example on a 1080-high screen with a 300 px panel: the list may take at most 300 - 28 -
        // 19 - 24 = 229 px, and a shorter list moves the hint up with it.
        recyclerWidth = recyclerView.getMeasuredWidth();
        recyclerHeight = recyclerView.getMeasuredHeight();

        hintView.measure(
                MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(screenHeight * 24 / 1080, MeasureSpec.EXACTLY)
        );
        hintWidth = hintView.getMeasuredWidth();
        hintHeight = hintView.getMeasuredHeight();

        // Spec sizes are used whatever the mode, so under an UNSPECIFIED spec the panel takes the
        // spec's size value.
        setMeasuredDimension(width, height);
    }
}
