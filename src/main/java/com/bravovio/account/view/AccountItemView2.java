/*
 * A list row that shows a circular avatar with a one-line name and a subtitle stacked to its
 * right. All offsets and sizes are screen pixels scaled against a 1920x1080 reference. onMeasure
 * calls measureViews to compute offsets and natural text widths, then measures each child EXACTLY
 * at those sizes. onLayout calls computeBounds to turn the cached sizes into rectangles, so it
 * depends on a prior measure pass. The row's height is the avatar height plus twice its top
 * offset.
 */
package com.bravovio.account.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravovio.account.AccountResource;

import de.hdodenhof.circleimageview.CircleImageView;

public class AccountItemView2 extends ViewGroup {
    /**
     * Read once from the display metrics in the constructor and reused by every measure pass; they
     * are not refreshed later.
     */
    private int screenWidth;
    private int screenHeight;


    private int avatarWidth;
    private int avatarHeight;
    public CircleImageView avatarView;


    public TextView nameView;
    private int nameWidth;
    private int nameHeight;


    public TextView subtitleView;
    private int subtitleWidth;
    private int subtitleHeight;

    /**
     * Offsets and gaps recomputed on each measure pass from the screen size and read by
     * computeBounds.
     */
    private int gapVertical;
    private int gapHorizontal;
    private int avatarLeft;
    private int avatarTop;
    private int nameTop;

    /**
     * Allocated once and rewritten on every layout pass, so layout creates no new objects.
     */
    private Rect avatarBounds;
    private Rect nameBounds;
    private Rect subtitleBounds;

    public AccountItemView2(Context context) {
        this(context, null);
    }

    public AccountItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(AccountResource.DrawableRes.tvstation_more_account_item_bg);

        initViews(context);
        initBounds();
    }

    private void initBounds() {
        avatarBounds = new Rect();
        nameBounds = new Rect();
        subtitleBounds = new Rect();
    }

    private void initViews(Context context) {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        avatarView = new CircleImageView(context);
        addView(avatarView);

        nameView = new TextView(context);
        nameView.setIncludeFontPadding(false);
        // The text size is in raw pixels and equals nameHeight, so the glyphs fill the fixed box
        // with font padding off: 42 px on a 1080-high screen, 28 px on a 720-high one.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 42 / 1080);
        nameView.setMaxLines(1);
        // With one line and an end ellipsis, a name wider than the AT_MOST cap in measureViews is
        // cut off with an ellipsis.
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView);

        subtitleView = new TextView(context);
        subtitleView.setIncludeFontPadding(false);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 33 / 1080);
        addView(subtitleView);
    }

    private void measureExactly(View child, int width, int height) {
        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private void layoutChild(View child, Rect bounds) {
        child.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    private void measureViews() {
        // Integer division truncates: on 1920x1080 the gaps are 23 and 16; on 1280x720,
        // 23*1280/1920 = 15.33 gives 15.
        gapHorizontal = screenWidth * 23 / 1920;
        gapVertical = screenHeight * 16 / 1080;

        avatarTop = screenHeight * 25 / 1080;
        avatarLeft = screenWidth * 81 / 1920;
        nameTop = screenHeight * 52 / 1080;


        // The avatar is square and sized from the width only: 137 px at 1920 wide, 91 at 1280.
        avatarWidth = screenWidth * 137 / 1920;
        avatarHeight = avatarWidth;


        nameHeight = screenHeight * 42 / 1080;
        // The text views are measured first at their natural width, the name capped at the row
        // width left of the avatar's right. onMeasure then measures them again EXACTLY at the
        // width they reported.
        int nameMaxWidth = Math.max(0, getMeasuredWidth() - avatarLeft - avatarWidth - gapHorizontal);
        nameView.measure(
                MeasureSpec.makeMeasureSpec(nameMaxWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(nameHeight, MeasureSpec.EXACTLY)
        );
        // getMeasuredWidth here is what super.onMeasure just set from the spec, e.g. 1920 - 81 -
        // 137 - 23 = 1679 px available for the name; a narrow row clamps the cap to 0.
        nameWidth = nameView.getMeasuredWidth();


        subtitleHeight = screenHeight * 33 / 1080;
        subtitleView.measure(
                MeasureSpec.makeMeasureSpec(LayoutParams.MATCH_PARENT, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(subtitleHeight, MeasureSpec.EXACTLY)
        );
        subtitleWidth = subtitleView.getMeasuredWidth();

    }


    private void computeBounds() {
        avatarBounds.left = avatarLeft;
        avatarBounds.top = avatarTop;
        avatarBounds.right = avatarBounds.left + avatarWidth;
        avatarBounds.bottom = avatarBounds.top + avatarHeight;

        // The name starts one horizontal gap right of the avatar: 81 + 137 + 23 = 241 on a
        // 1920-wide screen.
        nameBounds.left = avatarBounds.right + gapHorizontal;
        nameBounds.top = nameTop;
        nameBounds.right = nameBounds.left + nameWidth;
        nameBounds.bottom = nameBounds.top + nameHeight;


        // The subtitle is left-aligned under the name; on 1080 high its top is 52 + 42 + 16 = 110.
        subtitleBounds.left = nameBounds.left;
        subtitleBounds.top = nameBounds.bottom + gapVertical;
        subtitleBounds.right = subtitleBounds.left + subtitleWidth;
        subtitleBounds.bottom = subtitleBounds.top + subtitleHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Reads only fields filled in by the last onMeasure; a layout before any measure would
        // place every child at zero size.
        computeBounds();

        layoutChild(avatarView, avatarBounds);
        layoutChild(nameView, nameBounds);
        layoutChild(subtitleView, subtitleBounds);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets a provisional measured size so measureViews can read the available width;
        // setMeasuredDimension below replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureViews();

        measureExactly(avatarView, avatarWidth, avatarHeight);
        measureExactly(nameView, nameWidth, nameHeight);
        measureExactly(subtitleView, subtitleWidth, subtitleHeight);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width comes straight from the spec size whatever its mode; height on 1920x1080 is 137 +
        // 2 * 25 = 187.
        setMeasuredDimension(width, avatarHeight + avatarTop * 2);
    }
}
