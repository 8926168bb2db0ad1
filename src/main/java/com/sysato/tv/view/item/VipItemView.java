/*
 * Draws one VIP service card: a background image, a title, an expiry line, a purchase image and a
 * nested list placed on the right. Every size is scaled from a 1920-pixel-wide reference.
 * computeSizes derives child sizes and the card's own width and height, and computeRects places
 * the children in rectangles that createRects allocates. onMeasure and onLayout apply them through
 * measureExactly and layoutView. bind fills the content from a service bean depending on login
 * state, and setSelected recomputes the layout for the selected width and plays a select or
 * unselect animation.
 */
package com.sysato.tv.view.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.models.api.user.ApiUserServices;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.AppUtils;
import com.sysato.tv.view.BaseLayoutView;
import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;
import com.bravovio.image.ImageLoader.ImageLoadListener;

public class VipItemView extends BaseLayoutView {
    private Context context;
    private ImageView bgView;
    private TextView titleView, timeView;
    private ImageView purchaseView;
    private RecyclerView listView;
    /**
     * Stays true until the first animateSelection call, so the card's first deselection plays no
     * unselect animation.
     */
    private boolean firstLayout = true;
    private int screenWidth;
    private GradientDrawable background;
    private int leftMargin, spacing, topMargin, purchaseGap, listLeft;
    private int titleWidth, titleHeight, timeWidth, timeHeight, purchaseWidth, purchaseHeight;
    private int bgWidth, bgHeight, listWidth, listHeight, listTop;
    private Rect bgRect, titleRect, timeRect, purchaseRect, listRect;

    public VipItemView(Context context) {
        super(context);

        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.user_center_vip_item_layout, this);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        bgView = (ImageView) findViewById(R.id.vip_item_bg);
        titleView = (TextView) findViewById(R.id.vip_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 52 / 1920);

        timeView = (TextView) findViewById(R.id.vip_time);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 34 / 1920);

        background = new GradientDrawable();
        background.setColor(getResources().getColor(R.color.white));
        background.setCornerRadius(screenWidth * 30 / 1920);

        purchaseView = (ImageView) findViewById(R.id.vip_purchase);
        // Hidden until bind runs for a logged-in user.
        purchaseView.setVisibility(View.INVISIBLE);

        listView = (RecyclerView) findViewById(R.id.vip_special_list);
    }

    private void animateSelection(boolean selected) {
        if (selected) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.select_item);
            // setFillAfter keeps the card in the animation's end state after it finishes.
            animation.setFillAfter(true);
            startAnimation(animation);
        } else if (!firstLayout) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.unselect_item);
            animation.setFillAfter(true);
            startAnimation(animation);
        }
        firstLayout = false;
    }

    @Override
    public void computeSizes() {
        leftMargin = screenWidth * 52 / 1920;
        spacing = screenWidth * 47 / 1920;
        topMargin = screenWidth * 17 / 1920;
        purchaseGap = screenWidth * 85 / 1920;
        listLeft = screenWidth * 248 / 1920;

        titleHeight = screenWidth * 60 / 1920;
        // Title and time are measured with unspecified width to get their natural text width, so
        // these widths reflect the text present when computeSizes runs.
        titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
        titleWidth = titleView.getMeasuredWidth();
        timeHeight = screenWidth * 40 / 1920;
        timeView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(timeHeight, MeasureSpec.EXACTLY));
        timeWidth = timeView.getMeasuredWidth();

        purchaseHeight = screenWidth * 60 / 1920;
        purchaseWidth = screenWidth * 214 / 1920;

        // A selected card is 767 px wide at 1920 width and an unselected one 787 px. The
        // background stays 767 px either way, and computeRects shifts it 10 px right when
        // unselected, leaving 10 px on each side.
        width = isSelected() ? screenWidth * 767 / 1920 : screenWidth * 787 / 1920;
        height = screenWidth * 340 / 1920;
        bgWidth = screenWidth * 767 / 1920;
        bgHeight = height;
        // The list fills from listLeft to the right edge: 767 - 248 = 519 px when selected and 539
        // px when unselected, at 1920 width.
        listWidth = width - listLeft;

        listView.measure(MeasureSpec.makeMeasureSpec(listWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        listHeight = listView.getMeasuredHeight();
        // The list's natural height is centred vertically in the card, which is 340 px tall at
        // 1920 width.
        listTop = (height - listHeight) / 2;
    }

    @Override
    public void initViews(Context context) {
    }

    @Override
    public void computeRects(boolean changed, int left, int top, int right, int bottom) {
        bgRect.left = isSelected() ? 0 : screenWidth * 10 / 1920;
        bgRect.right = bgRect.left + bgWidth;
        bgRect.top = 0;
        bgRect.bottom = height;

        titleRect.left = leftMargin;
        titleRect.right = titleRect.left + titleWidth;
        titleRect.top = topMargin;
        titleRect.bottom = titleRect.top + titleHeight;

        timeRect.left = titleRect.left;
        timeRect.right = timeRect.left + timeWidth;
        // At 1920 width the title spans 17 to 77, the time 94 to 134 and the purchase image 219 to
        // 279, all inside the 340 px card.
        timeRect.top = titleRect.bottom + topMargin;
        timeRect.bottom = timeRect.top + timeHeight;

        purchaseRect.top = timeRect.bottom + purchaseGap;
        purchaseRect.bottom = purchaseRect.top + purchaseHeight;
        purchaseRect.left = titleRect.left;
        purchaseRect.right = purchaseRect.left + purchaseWidth;

        listRect.left = listLeft;
        listRect.right = listRect.left + listWidth;
        listRect.top = listTop;
        listRect.bottom = listRect.top + listHeight;
    }

    @Override
    public void createRects() {
        bgRect = new Rect();
        titleRect = new Rect();
        timeRect = new Rect();
        purchaseRect = new Rect();
        listRect = new Rect();
    }

    @Override
    public void initData(Context context) {
    }

    @Override
    public void initListeners() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutView(bgView, bgRect);
        layoutView(titleView, titleRect);
        layoutView(timeView, timeRect);
        layoutView(purchaseView, purchaseRect);
        layoutView(listView, listRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is measured to exactly the size computeSizes chose, so the rectangles from
        // computeRects match the measured sizes.
        measureExactly(bgView, bgWidth, bgHeight);
        measureExactly(titleView, titleWidth, titleHeight);
        measureExactly(timeView, timeWidth, timeHeight);
        measureExactly(purchaseView, purchaseWidth, purchaseHeight);
        measureExactly(listView, listWidth, listHeight);
        setMeasuredDimension(width, height);
    }

    /**
     * Shared by both login states; when the loader delivers a bitmap it replaces the background
     * image.
     */
    private ImageLoadListener bgImageListener = new ImageLoadListener() {
        @Override
        public void onImageLoaded(String url, Bitmap bitmap) {
            bgView.setImageBitmap(bitmap);
        }
    };

    public void bind(ApiUserServices.ServicesBean bean, OnClickListener listener) {
        // When logged out, only the background shows, using the guest image; if that URL is empty
        // the previous bitmap stays.
        if (!AppPrefs.isLoggedIn(context)) {
            timeView.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.INVISIBLE);
            purchaseView.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(bean.guestImageUrl)) {
                ImageLoader.loadImage(bean.guestImageUrl, bgImageListener);
            }
        } else {
            titleView.setVisibility(View.VISIBLE);
            purchaseView.setVisibility(View.VISIBLE);
            titleView.setText(bean.title);
            // endTime is compared in seconds since the epoch; the expiry line shows only while
            // that time is still ahead.
            if (bean.endTime > (System.currentTimeMillis() / 1000)) {
                timeView.setText(getResources().getString(R.string.vip_end_time_format,
                        AppUtils.formatDate(bean.endTime)));
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(bean.memberImageUrl)) {
                ImageLoader.loadImage(bean.memberImageUrl, bgImageListener);
            }
        }
        // The bean becomes the tag, so the click listener can read it from the clicked view.
        setTag(bean);
        setOnClickListener(listener);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selection changes the card's width and background offset, so the layout is recomputed
        // before the animation starts.
        refreshLayout();
        animateSelection(selected);
    }
}
