/*
 * Lays out a user-centre block with a person panel at the top left, a horizontal scrolling VIP
 * strip to its right, and a function row across the width beneath them. updateContent derives
 * every size from screenWidth against a 1920 reference, and it also sets this group's own width
 * and height from the function row's measured height. layoutChildren turns the sizes into three
 * Rects, and onMeasure and onLayout apply them. The selection background's left padding, read once
 * in the constructor, widens the function row so that this padding lies outside the side margins.
 */
package com.sysato.tv.view.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tv.view.UserCenterPersonContent;
import com.sysato.tvboy.R;

public class UserCenterContentLayout extends ResizableViewGroup {

    private static String TAG = UserCenterContentLayout.class.getCanonicalName();

    public UserCenterPersonContent personView;
    public HorizontalScrollView vipScroll;
    public LinearLayout vipRoot;
    public LinearLayout funcRoot;

    private int sideMargin;
    private int topMargin;
    private int personWidth;
    private int personHeight;
    private int vipWidth;
    private int vipGap;
    private int funcWidth;
    private int funcHeight;
    private int funcGap;

    private int bgPadding;

    private Rect personRect;
    private Rect vipRect;
    private Rect funcRect;

    public UserCenterContentLayout(Context context) {
        this(context, null);
    }

    public UserCenterContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.user_center_content_layout, this);
        personView = (UserCenterPersonContent) findViewById(R.id.user_center_person);
        vipScroll = (HorizontalScrollView) findViewById(R.id.user_center_vip_list);
        vipScroll.setSmoothScrollingEnabled(true);
        vipScroll.setHorizontalScrollBarEnabled(false);
        vipRoot = (LinearLayout) findViewById(R.id.user_center_vip_root);
        funcRoot = (LinearLayout) findViewById(R.id.user_center_func_root);
        // Temporarily apply the selection background to read its padding, then restore the main background.
        setBackgroundResource(R.drawable.launcher_item_select_bg);
        Rect r = new Rect();
        getBackground().getPadding(r);
        // Only the left padding is kept, and it is used for both sides of the function row.
        bgPadding = r.left;
        setBackgroundResource(R.drawable.main_bg);
    }

    @Override
    public void updateContent() {
        // With screenWidth 1920 the values are personWidth 530, personHeight 340, sideMargin 130,
        // vipGap 40, topMargin 45 and funcGap 30.
        personWidth = screenWidth * 530 / 1920;
        personHeight = screenWidth * 340 / 1920;

        sideMargin = screenWidth * 130 / 1920;
        vipGap = screenWidth * 40 / 1920;
        topMargin = screenWidth * 45 / 1920;
        funcGap = screenWidth * 30 / 1920;

        // The VIP strip gets what is left after the person panel, both side margins and the gap:
        // 1920 - 530 - 260 - 40 = 1090.
        vipWidth = screenWidth - personWidth - sideMargin * 2 - vipGap;

        funcWidth = screenWidth - sideMargin * 2 + bgPadding * 2;
        // The function row's height depends on its children, so it is measured unconstrained
        // vertically at its final width, and the result feeds this group's height.
        funcRoot.measure(MeasureSpec.makeMeasureSpec(funcWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        funcHeight = funcRoot.getMeasuredHeight();

        width = screenWidth;
        // At 1920 wide the height is 340 + 45 + 30 + funcHeight.
        height = personHeight + topMargin + funcGap + funcHeight;
    }

    @Override
    public void initViews(Context context) {

    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        personRect.left = sideMargin;
        personRect.right = personRect.left + personWidth;
        personRect.top = topMargin;
        personRect.bottom = personRect.top + personHeight;

        vipRect.left = personRect.right;
        // The strip starts flush at the person panel's right edge and is widened by the 40/1920
        // gap. At 1920 it therefore spans 660 to 1790 and ends at the right side margin.
        vipRect.right = vipRect.left + vipWidth + screenWidth * 40 / 1920;
        // The strip reaches personHeight / 20 above and below the panel: 340 / 20 = 17, which
        // gives top 28 and bottom 28 + 340 + 34 = 402.
        vipRect.top = personRect.top - personHeight / 20;
        vipRect.bottom = vipRect.top + personHeight + personHeight / 10;

        // Shifting left by bgPadding while funcWidth adds 2 × bgPadding keeps the row's content
        // between the side margins and puts the padding outside them.
        funcRect.left = sideMargin - bgPadding;
        funcRect.right = funcRect.left + funcWidth;
        funcRect.top = personRect.bottom + funcGap;
        funcRect.bottom = funcRect.top + funcHeight;
    }

    @Override
    public void initData() {
        personRect = new Rect();
        vipRect = new Rect();
        funcRect = new Rect();
    }

    @Override
    public void bindData(Context context) {

    }

    @Override
    public void initChildViews() {

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutView(personView, personRect);
        layoutView(vipScroll, vipRect);
        layoutView(funcRoot, funcRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureExactly(personView, personWidth, personHeight);
        // These sizes must match the Rects from layoutChildren, which repeat the same width and
        // height expressions.
        measureExactly(vipScroll, vipWidth + screenWidth * 40 / 1920, personHeight + personHeight / 10);
        measureExactly(funcRoot, funcWidth, funcHeight);
        setMeasuredDimension(width, height);
    }


}
