/*
 * Sizes and places a live topic tile: a background image filling the tile, a poster inset by the
 * background drawable's padding, a title strip under the poster, and a small state icon in the
 * poster's top-right corner. The tile width follows the inherited screen width and the heights
 * follow the inherited height. updateContent computes the sizes, initData creates the four Rects,
 * and layoutChildren fills them. onMeasure and onLayout then apply them, so those two steps must
 * come first. The show methods only change which icon the state view draws.
 */
package com.sysato.tv.view.item;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tvboy.R;

public class LiveTopicItemView extends ResizableViewGroup {
	// data
	private Rect backgroundRect;
	private Rect imageRect;
	private Rect titleRect;
	private Rect stateRect;
	private int padding;
	/**
	 * Stored through setIndex and returned by getIndex; no sizing or layout step reads it.
	 */
	private int index = 0;

	// measure
	private int measuredWidth;
	private int itemWidth;
	private int itemHeight;
	private int imageWidth;
	private int imageHeight;
	private int titleWidth;
	private int titleHeight;

	private int stateWidth;
	private int stateHeight;
	// view
	public ImageView backgroundImage;
	public ImageView liveImage;
	public TextView titleText;
	public ImageView stateImage;

	public LiveTopicItemView(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.live_topic_item, this);

		backgroundImage = (ImageView) findViewById(R.id.live_bg);
		liveImage = (ImageView) findViewById(R.id.live_img);
		titleText = (TextView) findViewById(R.id.live_title);
		stateImage = (ImageView) findViewById(R.id.live_state);

		Rect r = new Rect();
		backgroundImage.getBackground().getPadding(r);
		this.padding = r.left;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void updateContent() {
		int unit = height / 64;

		itemHeight = height;
		// The title below the image gets six units, as in CompactLiveItemView (32 of 360).
		imageHeight = itemHeight - padding * 2 - unit * 6;
		// With height 640 and padding 10, unit is 10, so imageHeight is 640 - 20 - 60 = 560 and
		// titleHeight is 60. The text is then fitted to 45, three quarters of that strip.
		titleHeight = itemHeight - padding * 2 - imageHeight;
		titleText.setTextSize(fitTextSize(titleText, titleHeight * 3 / 4));
		// The width scales 430 pixels out of a 1920-wide screen. At a screen width of 1280 it is
		// 1280 * 430 / 1920 = 286, and the poster is 286 - 2 * padding wide.
		itemWidth = screenWidth * 430 / 1920;
		imageWidth = itemWidth - padding * 2;
		measuredWidth = itemWidth;
		// The state icon takes a fifth of the poster width at a 5:2 ratio. A 410-wide poster gives
		// 82 by 32, since 82 * 2 / 5 truncates 32.8.
		stateWidth = imageWidth / 5;
		stateHeight = stateWidth * 2 / 5;
		titleWidth = imageWidth;
	}

	@Override
	public void initViews(Context context) {
	}

	@Override
	public void layoutChildren(boolean changed, int l, int t, int r, int b) {
		backgroundRect.left = 0;
		backgroundRect.right = backgroundRect.left + itemWidth;
		backgroundRect.top = 0;
		backgroundRect.bottom = backgroundRect.top + itemHeight;

		imageRect.left = padding;
		imageRect.right = imageRect.left + imageWidth;
		imageRect.top = padding;
		imageRect.bottom = imageRect.top + imageHeight;

		titleRect.left = imageRect.left;
		titleRect.right = titleRect.left + titleWidth;
		titleRect.top = imageRect.bottom;
		titleRect.bottom = titleRect.top + titleHeight;

		// The icon is anchored from the poster's right edge and top inset, so it stays in the
		// corner whatever the poster width.
		stateRect.top = padding;
		stateRect.bottom = padding + stateHeight;
		stateRect.right = imageRect.right;
		stateRect.left = stateRect.right - stateWidth;
	}

	@Override
	public void initData() {
		backgroundRect = new Rect();
		imageRect = new Rect();
		titleRect = new Rect();
		stateRect = new Rect();
	}

	@Override
	public void bindData(Context context) {
	}

	@Override
	public void initChildViews() {
	}

	/**
	 * This swaps only the drawable and leaves the current scale type and visibility as they are,
	 * while the two methods below also set both.
	 */
	public void showLiveIcon() {
		stateImage.setImageDrawable(getResources().getDrawable(
				R.drawable.in_live));
	}

	@SuppressWarnings("deprecation")
	public void showFreeIcon() {
		stateImage.setImageDrawable(getResources().getDrawable(R.drawable.free));
		stateImage.setScaleType(ImageView.ScaleType.FIT_END);
		stateImage.setVisibility(View.VISIBLE);

	}

	public int getIndex() {
		return index;
	}

	@SuppressWarnings("deprecation")
	public void showUnlockIcon() {
		stateImage.setImageDrawable(getResources().getDrawable(
				R.drawable.unlock));
		stateImage.setScaleType(ImageView.ScaleType.FIT_END);
		stateImage.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);
		backgroundImage.layout(backgroundRect.left, backgroundRect.top,
				backgroundRect.right, backgroundRect.bottom);
		liveImage.layout(imageRect.left, imageRect.top, imageRect.right,
				imageRect.bottom);
		titleText.layout(titleRect.left, titleRect.top, titleRect.right,
				titleRect.bottom);
		stateImage.layout(stateRect.left, stateRect.top, stateRect.right,
				stateRect.bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		liveImage.measure(
				MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));
		titleText.measure(
				MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));
		stateImage.measure(
				MeasureSpec.makeMeasureSpec(stateWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(stateHeight, MeasureSpec.EXACTLY));
		// The reported height is one inset taller than itemHeight, matching the compact tile.
		setMeasuredDimension(measuredWidth, height + padding);
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
