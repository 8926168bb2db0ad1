/*
 * Sizes and places a live item tile: a background image filling the tile, a poster image inset
 * from it, and a title below the poster. updateContent derives every size from the inherited
 * height and the background drawable's left padding, and initData creates the Rects that
 * layoutChildren fills. onMeasure and onLayout only read these stored fields, so updateContent and
 * initData must run before them.
 */
package com.sysato.tv.view.item;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tvboy.R;

public class CompactLiveItemView extends ResizableViewGroup {
	// data
	private Rect backgroundRect;
	private Rect imageRect;
	private Rect titleRect;
	/**
	 * Left inset of the background drawable, read once in the constructor and used as the inset on
	 * every side of the tile.
	 */
	private int padding;

	// measure
	private int measuredWidth;
	private int itemPadding;
	private int itemWidth;
	private int itemHeight;
	private int imageWidth;
	private int imageHeight;
	private int titleWidth;
	private int titleHeight;

	// view
	public ImageView backgroundImage;
	public ImageView liveImage;
	public TextView titleText;

	public CompactLiveItemView(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.live_topic_item, this);

		backgroundImage = (ImageView) findViewById(R.id.live_bg);
		liveImage = (ImageView) findViewById(R.id.live_img);
		titleText = (TextView) findViewById(R.id.live_title);

		Rect r = new Rect();
		backgroundImage.getBackground().getPadding(r);
		this.padding = r.left;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void updateContent() {
		// With height 360 and padding 10, itemPadding is 5 and imageHeight is (360 - 20) * 95 /
		// 110 = 293, because the multiply runs before the divide. titleHeight is then 360 - 15 -
		// 293 - 20 = 32, imageWidth is 293 * 95 / 135 = 206 and itemWidth is 206 + 10 + 20 = 236.
		itemPadding = height / 72;
		int unit = height / 64;
		
		itemHeight = height;
		imageHeight = (itemHeight - padding * 2) * 95/110;
		// The title gets what is left after the poster, the two insets and three item paddings:
		// one above the poster, one between poster and title, and one below the title.
		titleHeight = height - itemPadding * 3 - imageHeight - padding * 2;
		titleText.setTextSize(fitTextSize(titleText, titleHeight));
		imageWidth = imageHeight * 95  / 135;
		itemWidth = imageWidth + itemPadding * 2 + padding * 2;
		measuredWidth = itemWidth;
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

		imageRect.left = padding + itemPadding;
		imageRect.right = imageRect.left + imageWidth;
		imageRect.top = padding + itemPadding;
		imageRect.bottom = imageRect.top + imageHeight;

		titleRect.left = imageRect.left ;
		titleRect.right = titleRect.left + titleWidth;
		titleRect.top = imageRect.bottom + itemPadding;
		titleRect.bottom = titleRect.top + titleHeight;
	}

	@Override
	public void initData() {
		backgroundRect = new Rect();
		imageRect = new Rect();
		titleRect = new Rect();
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
		backgroundImage.layout(backgroundRect.left, backgroundRect.top,
				backgroundRect.right, backgroundRect.bottom);
		liveImage.layout(imageRect.left, imageRect.top, imageRect.right,
				imageRect.bottom);
		titleText.layout(titleRect.left, titleRect.top, titleRect.right,
				titleRect.bottom);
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
		// The reported height is one inset taller than the background's itemHeight.
		setMeasuredDimension(measuredWidth, height + padding);
	}
}
