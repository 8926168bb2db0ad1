/*
 * Sizes and places a special-video card: a poster whose background drawable's padding forms a
 * frame around it, a square following badge in the poster's top-right corner, and a title strip
 * below. Every size is a fraction of the inherited height measured against 1080, and the type
 * field picks the poster's aspect ratio. updateContent computes the sizes and initData creates the
 * Rects that layoutChildren fills. onMeasure reports totalWidth by totalHeight.
 */
package com.sysato.tv.view.item;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tvboy.R;

public class SpecialVideoItemView extends ResizableViewGroup {
	// data
	private Rect imageRect;
	private Rect badgeRect;
	private Rect titleRect;
	private int imageTop;
	/**
	 * Left inset of the poster's background drawable, read once at inflation. The poster Rect is
	 * widened by this much on each side, so the content area keeps imageWidth by imageHeight.
	 */
	private int padding;

	// measure
	private int imageWidth;
	private int imageHeight;
	private int badgeSize;
	private int titleWidth;
	private int titleHeight;
	public int totalWidth;
	public int totalHeight;
	/**
	 * Poster shape selector: 1 gives a wide 520:292 poster and 0 a 5:6 portrait one. Any other
	 * value leaves imageWidth as it was.
	 */
	private int type = 0;

	// view
	public ImageView imageView;
	public ImageView followingImage;
	public TextView titleText;

	public SpecialVideoItemView(Context context) {
		this(context, null);
	}

	public SpecialVideoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout();
	}

	private void inflateLayout() {
		LayoutInflater.from(getContext()).inflate(R.layout.special_video_item,
				this);

		imageView = (ImageView) findViewById(R.id.video_img);
		followingImage = (ImageView) findViewById(R.id.following);
		titleText = (TextView) findViewById(R.id.title);

		Rect r = new Rect();
		imageView.getBackground().getPadding(r);
		padding = r.left;
	}

	@Override
	public boolean KeyBottom() {
		return super.KeyBottom();
	}

	@Override
	public boolean KeyLeft() {
		return super.KeyLeft();
	}

	@Override
	public boolean KeyRight() {
		return super.KeyRight();
	}

	@Override
	public boolean KeyTop() {
		return super.KeyTop();
	}

	private void layoutImage() {
		// The frame starts one inset above imageTop, so the poster content itself begins exactly
		// at imageTop.
		imageRect.top = imageTop - padding;
		imageRect.bottom = imageRect.top + imageHeight + padding * 2;
		imageRect.left = 0;
		imageRect.right = imageRect.left + imageWidth + padding * 2;
	}

	private void layoutTitle() {
		// The title starts at the content's bottom edge, which is also where the frame's bottom
		// inset begins. Its width includes both insets, so it is as wide as the whole frame.
		titleRect.top = imageTop + imageHeight;
		titleRect.bottom = titleRect.top + titleHeight;
		titleRect.left = imageRect.left;
		titleRect.right = titleRect.left + titleWidth;
	}

	private void layoutBadge() {
		// The badge is inset by the frame padding, so it sits on the content's top-right corner
		// rather than on the frame.
		badgeRect.top = imageRect.top + padding;
		badgeRect.bottom = badgeRect.top + badgeSize;
		badgeRect.right = imageRect.right - padding;
		badgeRect.left = badgeRect.right - badgeSize;
	}

	@Override
	public void updateContent() {
		// At height 1080, imageTop is 40 and imageHeight 371. Type 0 gives imageWidth 371 * 5 / 6
		// = 309 and a badge of 309 * 178 / 556 = 98; type 1 gives 371 * 520 / 292 = 660.
		// titleHeight is 75, so totalHeight is 40 + 371 + 75 = 486.
		imageTop = height * 40 / 1080;
		imageHeight = height * 371 / 1080;
		if (type ==1){
			imageWidth = imageHeight * 520 / 292;
		}else if(type == 0){
			imageWidth = imageHeight * 5 / 6;
		}
		float textHeight = height * 36 / 1080.0F;
		// The size is in raw pixels rather than scaled units, so it stays at 36 pixels per 1080 of
		// height whatever the display density.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
		titleWidth = imageWidth + padding * 2;
		titleHeight = height * 75 / 1080;
		badgeSize = imageWidth * 178 / 556;

		totalWidth = imageWidth + padding * 2;
		totalHeight = imageTop + imageHeight + titleHeight;
	}

	@Override
	public void initViews(Context context) {
	}

	@Override
	public void layoutChildren(boolean changed, int l, int t, int r, int b) {
		layoutImage();
		layoutTitle();
		layoutBadge();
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
		titleText.layout(titleRect.left, titleRect.top, titleRect.right,
				titleRect.bottom);
		followingImage.layout(badgeRect.left, badgeRect.top, badgeRect.right,
				badgeRect.bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		titleText.measure(MeasureSpec.makeMeasureSpec(titleWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(titleHeight,
				MeasureSpec.EXACTLY));
		setMeasuredDimension(totalWidth, totalHeight);
	}

	public void setFollowing(boolean isFollowing) {
		if (isFollowing) {
			followingImage.setVisibility(View.VISIBLE);
		} else {
			followingImage.setVisibility(View.GONE);
		}
	}

	/**
	 * The new type takes effect only at the next updateContent, since only that method reads it.
	 */
	public void setType(int type) {
		this.type = type;
	}
}
