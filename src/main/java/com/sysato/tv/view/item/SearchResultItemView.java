/*
 * Sizes and places a search result card: a portrait poster, a square following badge on its
 * top-right corner, and a one-line title under the poster. Selection swaps in a drawable
 * background. updateContent derives padding and gap from the inherited height and reads the
 * title's line height. initData creates the Rects that layoutChildren fills and onLayout applies.
 */
package com.sysato.tv.view.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tvboy.R;

public class SearchResultItemView extends ResizableViewGroup {
	// data
	private Rect imageRect;
	private Rect badgeRect;
	private Rect titleRect;
	private int padding;
	private int gap;

	// measure
	private int imageWidth;
	private int imageHeight;
	private int badgeWidth;
	private int titleWidth;
	private int titleHeight;
	private int itemWidth;

	// view
	public ImageView imageView;
	public ImageView followingImage;
	public TextView titleText;

	public SearchResultItemView(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.search_result_item, this);

		imageView = (ImageView) findViewById(R.id.img);
		followingImage = (ImageView) findViewById(R.id.following);
		titleText = (TextView) findViewById(R.id.title);

	}

	@Override
	public void updateContent() {
		padding = height / 32;
		gap = padding / 4;

		// The title gets exactly one line of height, so longer titles have only that single line
		// to show in.
		titleHeight = titleText.getLineHeight();

		// Padding above the poster, between poster and title, and below the title adds up to three
		// paddings. With height 320 and a 24-pixel line, padding is 10 and imageHeight is 320 - 30
		// - 24 = 266. imageWidth is then 221, the badge 221 * 178 / 556 = 70, itemWidth 241 and
		// titleWidth 237.
		imageHeight = height - padding * 3 - titleHeight;
		imageWidth = imageHeight * 5 / 6;

		badgeWidth = imageWidth * 178 / 556;
		itemWidth = imageWidth + padding * 2;
		titleWidth = itemWidth - gap * 2;
	}

	@Override
	public void initViews(Context context) {
	}

	@Override
	public void layoutChildren(boolean changed, int l, int t, int r, int b) {
		imageRect.left = padding;
		imageRect.right = imageRect.left + imageWidth;
		imageRect.top = padding;
		imageRect.bottom = imageRect.top + imageHeight;

		badgeRect.right = imageRect.right;
		badgeRect.left = badgeRect.right - badgeWidth;
		badgeRect.top = imageRect.top;
		badgeRect.bottom = badgeRect.top + badgeWidth;

		// The title is inset by one gap on each side of the item width, so it sits centred under
		// the poster.
		titleRect.left = gap;
		titleRect.right = titleRect.left + titleWidth;
		titleRect.top = imageRect.bottom + padding;
		titleRect.bottom = titleRect.top + titleHeight;

	}

	@Override
	public void initData() {
		imageRect = new Rect();
		badgeRect = new Rect();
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
		imageView.layout(imageRect.left, imageRect.top, imageRect.right,
				imageRect.bottom);
		followingImage.layout(badgeRect.left, badgeRect.top, badgeRect.right,
				badgeRect.bottom);
		titleText.layout(titleRect.left, titleRect.top, titleRect.right,
				titleRect.bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		titleText.measure(MeasureSpec.makeMeasureSpec(titleWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(titleHeight,
				MeasureSpec.EXACTLY));

		setMeasuredDimension(itemWidth, height);
	}

	public void setFollowing(boolean isFollowing) {
		followingImage.setVisibility(isFollowing ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (selected) {
			// Selected cards show a drawable background; deselected ones go back to transparent.
			setBackgroundResource(R.drawable.shape_search_result_item);
		} else {
			setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
