/*
 * Draws a small badge at the bottom right of the screen: a background strip holding a VIP time
 * text followed by a pay icon, all sized from the screen height. computeSizes measures the text to
 * get the strip width, and computeRects places the strip, text and icon from that width.
 * setSelected also passes the selected state to the icon.
 */
package com.sysato.tv.view.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.view.BaseLayoutView;
import com.sysato.tvboy.R;

public class VipShopView extends BaseLayoutView {

    public ImageView payIcon;
    public View shopBackground;
    public TextView vipTime;

    private Rect shopRect, iconRect, textRect;
    private int iconWidth, iconHeight, textWidth, textHeight, shopWidth, shopHeight;


    public VipShopView(Context ctx) {
        super(ctx);
        this.context = ctx;
        LayoutInflater.from(ctx).inflate(R.layout.layout_shop, this);
        payIcon = (ImageView)findViewById(R.id.icon_pay);
        vipTime = (TextView)findViewById(R.id.vip_time);
        // Text size is 17/564 of the screen height, about 32 px on a 1080-high screen.
        vipTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 17 / 564);
        vipTime.setGravity(Gravity.CENTER);
        shopBackground = findViewById(R.id.shop_bg);
    }

    @Override
    public void createRects() {
        iconRect = new Rect();
        textRect = new Rect();
        shopRect = new Rect();
    }

    @Override
    public void initViews(Context ctx) {

    }

    @Override
    public void initData(Context ctx) {

    }

    @Override
    public void computeSizes() {
        // Icon size and strip height are both 240/4500 of the screen height, 57 px on a 1080-high
        // screen.
        iconHeight = screenHeight * 240 / 4500;
        iconWidth = screenHeight * 240 / 4500;
        textHeight = screenHeight * 240 / 4500;
        // An UNSPECIFIED width lets the text report its natural width; the width passed along with
        // that mode is only a hint.
        vipTime.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.EXACTLY));
        textWidth = vipTime.getMeasuredWidth();

        // The strip is the text width plus one and a half icon widths: half an icon of lead-in,
        // then the text, then the icon.
        shopWidth = textWidth + iconWidth * 3 / 2;
        shopHeight = textHeight;
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void computeRects(boolean changed, int left, int top, int right, int bottom) {
        // Positions use screen coordinates rather than this view's bounds: the right edge sits at
        // screenWidth and the bottom half a strip height above the bottom of the screen.
        shopRect.top = screenHeight - shopHeight * 3 / 2;
        shopRect.bottom = shopRect.top + shopHeight;
        shopRect.left = screenWidth - shopWidth;
        shopRect.right = screenWidth;

        textRect.top = shopRect.top;
        textRect.bottom = shopRect.bottom;
        // The text starts half a strip height in, and the icon follows it. Because iconWidth
        // equals shopHeight, the icon ends at the strip's right edge: with 57 px and a 200 px
        // text, the strip is 285 wide, the text runs from +28 and the icon from +228 to +285.
        textRect.left = shopRect.left + shopHeight / 2;
        textRect.right = textRect.left + textWidth;

        iconRect.top = shopRect.top;
        iconRect.bottom = shopRect.bottom;
        iconRect.left = textRect.right;
        iconRect.right = iconRect.left + iconWidth;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutView(shopBackground, shopRect);
        layoutView(vipTime, textRect);
        layoutView(payIcon, iconRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        shopBackground.measure(MeasureSpec.makeMeasureSpec(shopWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(shopHeight, MeasureSpec.EXACTLY));
        payIcon.measure(MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY));
        vipTime.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    /**
     * Passes the selected state to payIcon as well as to this view.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        payIcon.setSelected(selected);

    }

}
