/*
 * Builds one top-bar button: an icon and a label centred side by side, a rounded, stroked
 * background shown only while selected, and a small red dot over the label's top-right corner.
 * updateContent derives every size from screenHeight on a 1080-based scale and from the label's
 * measured width. onMeasure applies those sizes to the children, and layoutChildren centres them
 * within the item's own width and height. LauncherTop reads the public itemWidth and itemHeight
 * and the exposed child views directly.
 */
package com.sysato.tv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tvboy.R;

public class LauncherTopItem extends ResizableViewGroup {
    @SuppressWarnings("unused")
    private static String CLASS_NAME = LauncherTopItem.class.getCanonicalName();

    public ImageView icon;
    public ImageView redDot;
    public TextView text;
    public ImageView background;

    private Rect iconRect;
    private Rect textRect;
    private Rect bgRect;

    /**
     * Size of the background pill. The item's own measured height is iconHeight plus three
     * paddingXLarge, not itemHeight.
     */
    public int itemWidth;
    public int itemHeight;

    private int iconSize;
    private int iconHeight;
    private int textWidth;
    private int textHeight;
    private int measuredWidth;
    private int measuredHeight;

    private int dotWidth;
    private int dotHeight;
    private Rect dotRect;

    /**
     * Only read and written through the getters and setters below.
     */
    private int column;
    private int raw;

    public LauncherTopItem(Context context) {
        this(context, null);
    }

    @SuppressLint("NewApi")
    public LauncherTopItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_top_item, this);

        icon = (ImageView) findViewById(R.id.top_icon);
        redDot = (ImageView) findViewById(R.id.top_red_dot);

        text = (TextView) findViewById(R.id.top_text);
        // Label pixel size scales with the screen: 41 px at height 1080, and 720 * 41 / 1080 = 27
        // px at 720.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 41 / 1080);
        background = (ImageView) findViewById(R.id.bg_top);
        background.setScaleType(ImageView.ScaleType.CENTER);
        GradientDrawable bitmap = new GradientDrawable();
        bitmap.setColor(getResources().getColor(R.color.launcher_top_item_bg_color));
        // At height 1080 the radius is 35 plus one and a half paddingXLarge.
        bitmap.setCornerRadius(screenHeight * 35 / 1080 + paddingXLarge * 3 / 2);
        bitmap.setStroke((int) getResources().getDimension(R.dimen.launcher_top_item_stroke),
                getResources().getColor(R.color.launcher_top_item_stroke_color));
        background.setBackgroundDrawable(bitmap);
    }

    public void setIconAndText(int resId, int textId) {
        icon.setImageResource(resId);
        text.setText(textId);
    }

    /**
     * 透明背景只保留边框，隐藏图标和文字
     */
    public void setIndicatorStyle() {
        // Transparent fill with the same radius and stroke leaves only the outline.
        GradientDrawable bitmap = new GradientDrawable();
        bitmap.setColor(getResources().getColor(R.color.transparent));
        bitmap.setCornerRadius(screenHeight * 35 / 1080 + paddingXLarge * 3 / 2);
        bitmap.setStroke((int) getResources().getDimension(R.dimen.launcher_top_item_stroke),
                getResources().getColor(R.color.launcher_top_item_stroke_color));
        background.setBackgroundDrawable(bitmap);
        text.setVisibility(View.INVISIBLE);
        icon.setVisibility(View.INVISIBLE);
        background.setVisibility(View.VISIBLE);
    }

    @SuppressLint("NewApi")
    @Override
    public void setSelected(boolean selected) {
        // The background is visible only while selected, so the pill appears just on the
        // highlighted button; refreshLayout runs after the change.
        super.setSelected(selected);

        if (selected) {
            background.setVisibility(View.VISIBLE);
        } else {
            background.setVisibility(View.INVISIBLE);
        }
        refreshLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Uses the sizes computed in updateContent, so that must run before measuring.
        measureExactly(icon, iconSize, iconHeight);
        measureExactly(text, textWidth, textHeight);
        measureExactly(background, itemWidth, itemHeight);
        measureExactly(redDot, dotWidth, dotHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutView(background, bgRect);
        layoutView(icon, iconRect);
        layoutView(text, textRect);
        layoutView(redDot, dotRect);
    }

    @Override
    public void initChildViews() {
        iconRect = new Rect();
        textRect = new Rect();
        bgRect = new Rect();
        dotRect = new Rect();
    }

    @Override
    public void updateContent() {//计算宽高
        text.setIncludeFontPadding(false);
        // The label is measured at a fixed height of screenHeight * 41 / 1080 to get its natural
        // width, and the icon is a square of that same height.
        textHeight = screenHeight * 41 / 1080;
        text.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.EXACTLY));
        textWidth = text.getMeasuredWidth();

        iconSize = textHeight;
        iconHeight = iconSize;

        // For example, a 120 px label, a 41 px icon and a paddingXLarge of 20 give a width of 201.
        itemWidth = textWidth + iconSize + paddingXLarge * 2;
        itemHeight = screenHeight * 70 / 1080;

        redDot.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The dot is drawn at two thirds of its natural size.
        dotWidth = redDot.getMeasuredWidth() * 2 / 3;
        dotHeight = redDot.getMeasuredHeight() * 2 / 3;
        measuredWidth = itemWidth;
        measuredHeight = iconHeight + paddingXLarge * 3;
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindData(Context context) {

    }

    @Override
    public void initViews(Context context) {

    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        // The icon, a paddingLittle gap and the label are centred as one group. For example, width
        // 201, icon 41, label 120 and gap 10 put the icon at 15 and the label at 66.
        iconRect.left = (width - (iconSize + textWidth + paddingLittle)) / 2;
        iconRect.right = iconRect.left + iconSize;
        iconRect.top = (height - iconHeight) / 2;
        iconRect.bottom = iconRect.top + iconHeight;

        textRect.left = iconRect.right + paddingLittle;
        textRect.right = textRect.left + textWidth;
        textRect.top = (height - textHeight) / 2;
        textRect.bottom = textRect.top + textHeight;

        // Centres the dot on the label's top-right corner.
        dotRect.left = textRect.right - dotWidth / 2;
        dotRect.right = dotRect.left + dotWidth;
        dotRect.top = textRect.top - dotHeight / 2;
        dotRect.bottom = dotRect.top + dotHeight;

        // The background is centred in the item, so it can be narrower or wider than the item's
        // own bounds.
        bgRect.left = (width - itemWidth) / 2;
        bgRect.right = bgRect.left + itemWidth;
        bgRect.top = (height - itemHeight) / 2;
        bgRect.bottom = bgRect.top + itemHeight;
    }

    public int getmColumn() {
        return column;
    }

    public void setmColumn(int mColumn) {
        this.column = mColumn;
    }

    public int getmRaw() {
        return raw;
    }

    public void setmRaw(int mRaw) {
        this.raw = mRaw;
    }

}
