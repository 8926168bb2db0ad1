/*
 * Draws one recommended-app card: a background panel, a rounded icon that rises above the panel's
 * top edge, and the app name over a rating bar on the panel's right side. Every size is taken from
 * the screen width against a 1920-pixel design in updateContent; layoutChildren turns the sizes
 * into rectangles, onMeasure measures each child exactly to those sizes, and onLayout places them.
 * Selection swaps the card background and plays a scale-in or scale-out animation only when the
 * state really changes. setViewDate fills the icon, name and rating from one app record.
 */
package com.sysato.tv.view.item;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.models.api.InstallNecessaryResult;
import com.sysato.tv.view.QxRatingBar;
import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tv.view.RoundCornerImageView;
import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;

public class InstallNecessaryItemView extends ResizableViewGroup {

    private View bgView;
    private ImageView iconView;
    private TextView nameView;
    private QxRatingBar ratingBar;

    private Rect bgRect;
    private Rect iconRect;
    private Rect nameRect;
    private Rect ratingRect;

    private int bgWidth;
    private int bgHeight;
    private int iconWidth;
    private int iconHeight;
    private int nameWidth;
    private int nameHeight;
    private int ratingWidth;
    private int ratingHeight;

    private int bodyHeight;
    private int iconInset;
    private int textGap;

    public InstallNecessaryItemView(Context context) {
        this(context, null);
    }

    public InstallNecessaryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * At a 1920-wide screen the card is 561 by 162 and the panel 521 by 120, leaving bodyHeight =
     * 162 - 120 - 29 = 13 above the panel's top offset.
     */
    @Override
    public void updateContent() {
        width = screenWidth * 561 / 1920;
        height = screenWidth * 162 / 1920;
        bgWidth = width - (screenWidth * 40 / 1920);
        bgHeight = screenWidth * 120 / 1920;
        bodyHeight = height - bgHeight - screenWidth * 29 / 1920;
        iconWidth = screenWidth * 120 / 1920;
        iconHeight = iconWidth;
        iconInset = screenWidth * 22 / 1920;
        // Name and rating are measured at their natural size, so the name width is taken from
        // whatever text the view holds when this runs.
        nameView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        nameWidth = nameView.getMeasuredWidth();
        nameHeight = nameView.getMeasuredHeight();
        textGap = screenWidth * 27 / 1920;
        ratingBar.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        ratingWidth = ratingBar.getMeasuredWidth();
        ratingHeight = ratingBar.getMeasuredHeight();
    }

    @Override
    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_install_necessary_item, this);
        bgView = findViewById(R.id.app_bg);
        iconView = new RoundCornerImageView(context, 8);
        iconView.setImageDrawable(getResources().getDrawable(R.drawable.default_icon));
        addView(iconView);
        nameView = (TextView)findViewById(R.id.app_name);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(screenWidth * 37 / 1920));
        ratingBar = (QxRatingBar) findViewById(R.id.install_necessary_rating_bar);
    }

    /**
     * At 1920 wide the panel spans y 42 to 162 while the icon spans y 29 to 149, so the icon rises
     * 13 pixels above the panel.
     */
    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        bgRect.left = screenWidth * 30 / 1920;
        bgRect.top = bodyHeight + screenWidth * 29 / 1920;
        bgRect.right = bgRect.left + bgWidth;
        bgRect.bottom = bgRect.top + bgHeight;
        iconRect.left = bgRect.left + iconInset;
        iconRect.right = iconRect.left + iconWidth;
        iconRect.top = screenWidth * 29 / 1920;
        iconRect.bottom = iconRect.top + iconHeight;
        nameRect.left = iconRect.right + textGap;
        nameRect.right = nameRect.left + nameWidth;
        // Centres the name in the top half of the panel; with a 120-high panel and a 40-high name,
        // top = (60 - 40) / 2 + 42 = 52.
        nameRect.top = (bgHeight/2 - nameHeight)/2 + bgRect.top;
        nameRect.bottom = nameRect.top + nameHeight;
        ratingRect.left = nameRect.left;
        ratingRect.right = ratingRect.left + ratingWidth;
        // The rating starts at the panel's vertical middle, directly under the name's half.
        ratingRect.top = bgRect.top + bgHeight/2;
        ratingRect.bottom = ratingRect.top + ratingHeight;
    }

    @Override
    public void initData() {
        bgRect = new Rect();
        iconRect = new Rect();
        nameRect = new Rect();
        ratingRect = new Rect();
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
        layoutView(bgView, bgRect);
        layoutView(iconView, iconRect);
        layoutView(nameView, nameRect);
        layoutView(ratingBar, ratingRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureExactly(bgView, bgWidth, bgHeight);
        measureExactly(iconView, iconWidth, iconHeight);
        measureExactly(nameView, nameWidth, nameHeight);
        measureExactly(ratingBar, ratingWidth, ratingHeight);

        // Reports the size from updateContent rather than the parent's specs.
        setMeasuredDimension(width, height);
    }

    @Override
    public void setSelected(boolean selected) {
        // Panel and name follow the requested state at once, before any animation starts.
        bgView.setSelected(selected);
        nameView.setSelected(selected);

        // isSelected() still returns the old state here because super.setSelected runs last, so
        // the animations only start on a real change and not on repeated calls.
        if(selected && !isSelected()){
            setBackgroundDrawable(getResources().getDrawable(R.drawable.app_item_selected_bg));
            // Removes the listener from any running animation so the end of an unselect animation
            // cannot reset the background just set for selection.
            Animation running = getAnimation();
            if (running != null) {
                running.setAnimationListener(null);
            }
            clearAnimation();
            final Animation  selectAni = AnimationUtils.loadAnimation(getContext(), R.anim.app_select_item);
            // Fill-after keeps the card at the animation's final state after it ends.
            selectAni.setFillAfter(true);
            startAnimation(selectAni);

        }else if(!selected && isSelected()){
            Animation unAni = AnimationUtils.loadAnimation(getContext(), R.anim.app_unselect_item);
            unAni.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The selected background is only cleared once the unselect animation has
                    // finished, so it stays visible while the card animates back.
                    setBackgroundResource(R.color.transparent);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            unAni.setFillAfter(true);
            startAnimation(unAni);
        }
        super.setSelected(selected);
    }

    public void setViewDate(InstallNecessaryResult.AppInfo data){
        ImageLoader.loadImage(data.iconUrl, iconView, R.drawable.app_default_icon);
        nameView.setText(data.name);
        ratingBar.setRating(data.rating);
    }
}
