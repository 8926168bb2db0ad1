/*
 * A settings bottom-bar item that centres an icon and a label side by side above a rounded,
 * stroked highlight, and shows the highlight only while the item is selected. The
 * ResizableViewGroup hooks share state here. initData creates the rectangles, so it has to run
 * before layoutChildren. updateContent derives the sizes from the screen height, layoutChildren
 * turns them into rectangles, and onMeasure and onLayout apply both to the children. Values such
 * as width, height, screenHeight and the padding fields come from the base class.
 */
package com.sysato.tv.view.item;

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

import com.sysato.tv.view.LauncherTopItem;
import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tvboy.R;

public class SettingBottomItemView extends ResizableViewGroup {
    
    public ImageView bgView;
    private Rect containerRect;
    public int containerHeight;
    public int containerWidth;
    public ImageView iconView;
    private Rect iconRect;
    private int iconSize;
    private int iconHeight;
    private int measuredHeight;
    private int measuredWidth;
    public TextView textView;
    private Rect textRect;
    private int textHeight;
    private int textWidth;
    
    public SettingBottomItemView(Context context) {
        this(context, null);
    }
    
    private static String topItemClassName = LauncherTopItem.class.getCanonicalName();
    
    @SuppressLint("NewApi")
    public SettingBottomItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated straight into this group, and the icon, text and background are
        // then looked up by id.
        LayoutInflater.from(context).inflate(R.layout.view_top_item, this);
        iconView = (ImageView) findViewById(R.id.top_icon);
        textView = (TextView) findViewById(R.id.top_text);
        textView.setVisibility(View.VISIBLE);
        textView.setTextColor(getResources().getColor(R.color.setting_bottom_item_text_normal_color));
        
        bgView = (ImageView) findViewById(R.id.bg_top);
        bgView.setScaleType(ImageView.ScaleType.CENTER);
        
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.setting_function_item_selected_color));
        // The corner radius is 32 px per 1080 of screen height plus 1.5 times paddingXLarge. On a
        // 1080-high screen with paddingXLarge at 20 it is 32+30=62.
        drawable.setCornerRadius(screenHeight*32/1080+paddingXLarge*3/2);
        drawable.setStroke((int)getResources().getDimension(R.dimen.launcher_top_item_stroke), getResources().getColor(R.color.launcher_top_item_stroke_color));
        bgView.setBackgroundDrawable(drawable);
    }
    
    
    @Override
    public void initViews(Context context) {
        
    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        // The icon and the text are centred as one group. For example, width 300, icon 45, text
        // 120 and paddingLittle 5 give an icon at 65 to 110 and text at 115 to 235.
        iconRect.left = (width- iconSize -this.textWidth - this.paddingLittle)/2;
        iconRect.right = (iconRect.left+ iconSize);
        iconRect.top = (height- iconHeight)/2;
        iconRect.bottom = (iconRect.top+ iconHeight);
        textRect.left = iconRect.right+ paddingLittle;
        textRect.right = textRect.left+ textWidth;
        textRect.top = (height- textHeight)/2;
        textRect.bottom = textRect.top+ textHeight;
        // The highlight is centred on its own. With the same numbers and paddingXLarge at 20, it
        // is 185 wide and starts at 57.
        containerRect.left = (width- containerWidth)/2;
        containerRect.right = containerRect.left+ containerWidth;
        containerRect.top = (height- containerHeight)/2;
        containerRect.bottom = containerRect.top+ containerHeight;
    }
    
    @Override
    public void updateContent() {
        
        // Font padding is turned off so the glyphs fit the fixed text height. On a 1080-high
        // screen the text size is 30 px and the height is 45.
        textView.setIncludeFontPadding(false);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight*30/1080);
        textHeight = screenHeight*45/1080;
        // The width is measured unspecified to get the label's natural width, while the height is
        // held exact.
        textView.measure(MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(textHeight,MeasureSpec.EXACTLY));
        textWidth = textView.getMeasuredWidth();
        
        // The icon is a square as tall as the text.
        iconSize = textHeight;
        iconHeight = iconSize;
        
        containerWidth = textWidth + iconSize + paddingXLarge;
        containerHeight = screenHeight*70/1080;
        
        measuredWidth = width;
        // The item takes the base width, and its height is the icon height plus three times
        // paddingXLarge.
        measuredHeight = iconHeight+paddingXLarge*3;
    }
    
    @Override
    public void initData() {
        iconRect = new Rect();
        textRect = new Rect();
        containerRect = new Rect();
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
        layoutView(bgView, containerRect);
        layoutView(iconView, iconRect);
        layoutView(textView, textRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The children are measured exactly with the sizes from updateContent, and
        // setMeasuredDimension replaces whatever size super set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureExactly(iconView, iconSize, iconHeight);
        measureExactly(textView, textWidth, textHeight);
        measureExactly(bgView, containerWidth, containerHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
    
    public void setIconAndText(int iconResId, int stringResId) {
        iconView.setImageResource(iconResId);
        textView.setText(stringResId);
    }
    
    /**
     * Deselecting makes the highlight INVISIBLE rather than GONE, so it keeps its layout slot, and
     * refreshLayout runs after each change.
     */
    @SuppressLint("NewApi")
	@Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            textView.setTextColor(getResources().getColor(R.color.white));
            bgView.setVisibility(View.VISIBLE);
        } else {
            textView.setTextColor(getResources().getColor(R.color.setting_bottom_item_text_normal_color));
            bgView.setVisibility(View.INVISIBLE);
        }
        refreshLayout();
    }
}
