/*
 * Sizes and places a related-video card: a portrait poster, a square following badge on its
 * top-right corner, and a title under the poster. The selected state paints a white background.
 * updateContent derives padding, gap and the poster size from the inherited height and the title's
 * measured height. initData creates the Rects that layoutChildren fills and onLayout applies.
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

public class RelatedVideoItemView extends ResizableViewGroup {
	// data
	private Rect imageRect;
	private Rect badgeRect;
	private Rect titleRect;
	private int padding;
	private int gap;

	// measure
	public int itemWidth;
	private int imageWidth;
	private int imageHeight;
	private int badgeWidth;
	private int titleWidth;
	private int titleHeight;

	// view
	public ImageView videoImage;
	public ImageView followingImage;
	public TextView titleText;

	public RelatedVideoItemView(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.related_video_item, this);

		videoImage = (ImageView) findViewById(R.id.video_img);
		followingImage = (ImageView) findViewById(R.id.following);
		titleText = (TextView) findViewById(R.id.title);

	}

	@Override
	public void updateContent() {
		padding = height / 20;
		gap = padding / 4;

		// The width bound is whatever itemWidth holds at this point, because itemWidth is assigned
		// only further down in this method.
		titleText.measure(MeasureSpec.makeMeasureSpec(itemWidth,
				MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED));
		titleHeight = titleText.getMeasuredHeight();

		// Padding above the poster, a gap each side of the title, and the title fill the rest.
		// With height 300 and a 30-pixel title, padding is 15, gap is 3 and imageHeight is 300 -
		// 15 - 30 - 6 = 249. imageWidth is then 207, badgeWidth 207 * 178 / 556 = 66, itemWidth
		// 237 and titleWidth 231.
		imageHeight = height - padding - titleHeight - gap * 2;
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
		// The badge is square, so its height reuses badgeWidth.
		badgeRect.bottom = badgeRect.top + badgeWidth;

		// The title starts one gap in from the left and is two gaps narrower than the item, so it
		// is centred. Its bottom lands one gap above the item's bottom edge.
		titleRect.left = gap;
		titleRect.right = titleRect.left + titleWidth;
		titleRect.top = imageRect.bottom + gap;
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
		videoImage.layout(imageRect.left, imageRect.top, imageRect.right,
				imageRect.bottom);
		followingImage.layout(badgeRect.left, badgeRect.top, badgeRect.right,
				badgeRect.bottom);
		titleText.layout(titleRect.left, titleRect.top, titleRect.right,
				titleRect.bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		titleText.measure(
				MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));

		// Only the title is measured here; the two image views are placed in onLayout without an
		// explicit measure in this class.
		setMeasuredDimension(itemWidth, height);
	}

	public void setFollowing(boolean isFollowing) {
		followingImage.setVisibility(isFollowing ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (selected) {
			setBackgroundColor(Color.WHITE);
		} else {
			setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
