/*
 * Builds the channel screen from an inflated layout: a sub-type row across the top, a pager below
 * it with left and right arrows centered on it, and a prompt with filter text along the bottom.
 * updateContent works out the child sizes and layoutChildren turns them into rectangles. onMeasure
 * and onLayout then apply them, so initData must already have created the rectangles. Remote keys
 * are routed through focusType, which decides whether the sub-type row (0) or the pager (1) gets
 * left and right. Down and up move focus between the two, and each child's selected state mirrors
 * where focus is.
 */
package com.sysato.tv.view.layout;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tv.view.ChannelSubTypeView;
import com.sysato.tv.view.KeyNavigable;
import com.sysato.tv.view.PromptView;
import com.sysato.tv.view.pager.DirectionViewPager;
import com.sysato.tvboy.R;

/**
 * 栏目
 **/
public class ChannelLayout extends ResizableViewGroup {
	/**
	 * Filled by layoutChildren and read by onLayout; they stay null until initData creates them.
	 */
	private Rect subTypeRect, pagerRect, leftArrowRect, rightArrowRect;
	private Rect filterTextRect, promptRect;
	public ChannelSubTypeView subTypeView;
	public DirectionViewPager pager;
	public ImageView leftArrow, rightArrow;
	public TextView filterText;
	public PromptView promptView;
	/**
	 * Child sizes cached by updateContent and reused by both layoutChildren and onMeasure.
	 */
	private int subTypeHeight, pagerWidth, pagerHeight;
	private int leftArrowWidth, leftArrowHeight, rightArrowWidth,
			rightArrowHeight;
	private int filterTextWidth, filterTextHeight;
	private int promptWidth, promptHeight, margin;
	private int sidePadding;
	private int contentWidth;
	/**
	 * Which child has key focus: 0 is the sub-type row, 1 the pager; it starts at 0.
	 */
	private int focusType;

	public ChannelLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.channel_layout, this);
		subTypeView = (ChannelSubTypeView) findViewById(R.id.channel_sub_type_view);
		pager = (DirectionViewPager) findViewById(R.id.pager);
		leftArrow = (ImageView) findViewById(R.id.left_arrow);
		rightArrow = (ImageView) findViewById(R.id.right_arrow);
		filterText = (TextView) findViewById(R.id.filter_txt);
		promptView = (PromptView) findViewById(R.id.prompt_view);
		setBackgroundResource(R.drawable.main_bg);
	}

	@Override
	public boolean isFixedSize() {
		return true;
	}

	/**
	 * Any focusType other than 0 or 1 yields null, and every key handler then reports the key as
	 * unhandled.
	 */
	private View getFocusView() {
		ViewGroup viewGroup = null;
		switch (focusType) {
		case 0:
			viewGroup = subTypeView;
			break;
		case 1:
			viewGroup = pager;
			break;
		}
		return viewGroup;
	}

	/**
	 * From the pager the key is passed through. From the sub-type row it moves focus down to the
	 * pager, swaps the selected state and is reported as handled.
	 */
	@Override
	public boolean KeyBottom() {
		boolean res = false;
		View v = getFocusView();
		if (v instanceof DirectionViewPager) {
			res = ((DirectionViewPager) v).KeyBottom();
		} else if (focusType == 1) {
			return res;
		} else {
			subTypeView.setSelected(false);
			focusType++;
			pager.setSelected(true);
			res = true;
		}
		return res;
	}

	/**
	 * Left and right go to whichever child has focus, if it is KeyNavigable, and that child's
	 * return value decides whether the key was consumed.
	 */
	@Override
	public boolean KeyLeft() {
		boolean res = false;
		View v = getFocusView();
		if (v instanceof KeyNavigable) {
			res = ((KeyNavigable) v).KeyLeft();
		}
		return res;
	}

	@Override
	public boolean KeyRight() {
		boolean res = false;
		View v = getFocusView();
		if (v instanceof KeyNavigable) {
			res = ((KeyNavigable) v).KeyRight();
		}
		return res;
	}

	/**
	 * Handled only while the pager has focus. If the pager cannot move up itself, focus returns to
	 * the sub-type row, and either way true is returned. From the sub-type row it returns false.
	 */
	@Override
	public boolean KeyTop() {
		boolean res = false;
		View v = getFocusView();
		if (v instanceof DirectionViewPager) {
			if (!((DirectionViewPager) v).KeyTop()) {
				pager.setSelected(false);
				focusType--;
				subTypeView.setSelected(true);
			}
			res = true;
		}
		return res;
	}

	@Override
	public void updateContent() {
		// For a 1280 by 720 view, sidePadding is 1280*5/128 = 50, margin is 720/40 = 18, and
		// contentWidth is 1280 - 2*50 = 1180.
		sidePadding = width * 5 / 128;
		margin = height / 40;
		contentWidth = width - sidePadding * 2;
		int widthSpec = MeasureSpec.makeMeasureSpec(contentWidth,
				MeasureSpec.EXACTLY);
		// AT_MOST lets the sub-type row choose its own height, up to the full view height; that
		// height then fixes where the pager starts.
		int heightSpec = MeasureSpec
				.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		subTypeView.measure(widthSpec, heightSpec);
		subTypeHeight = subTypeView.getMeasuredHeight();

		// The prompt and both arrows are measured UNSPECIFIED, so their natural content size is
		// used as is.
		promptView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		promptWidth = promptView.getMeasuredWidth();
		promptHeight = promptView.getMeasuredHeight();

		leftArrow.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		leftArrowWidth = leftArrow.getMeasuredWidth();
		leftArrowHeight = leftArrow.getMeasuredHeight();

		rightArrow.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		rightArrowWidth = rightArrow.getMeasuredWidth();
		rightArrowHeight = rightArrow.getMeasuredHeight();

		// The filter text gets half of the padded width left over after the prompt, e.g. (1180 -
		// 300) / 2 = 440 for a 300-pixel prompt, so it fits beside the centered prompt.
		filterTextWidth = (width - sidePadding * 2 - promptWidth) / 2;
		filterText.measure(MeasureSpec.makeMeasureSpec(filterTextWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED));
		filterTextHeight = filterText.getMeasuredHeight();

		// The pager ignores the side padding and takes the height below the sub-type row, minus
		// one margin.
		pagerWidth = width;
		pagerHeight = height - subTypeHeight - margin;
	}

	@Override
	public void initViews(Context context) {
	}

	@Override
	public void layoutChildren(boolean changed, int l, int t, int r, int b) {
		// The sub-type row is inset by sidePadding and sits at the top; the pager starts right at
		// its bottom edge.
		subTypeRect.left = sidePadding;
		subTypeRect.right = subTypeRect.left + contentWidth;
		subTypeRect.top = 0;
		subTypeRect.bottom = subTypeRect.top + subTypeHeight;

		pagerRect.left = 0;
		pagerRect.right = pagerRect.left + pagerWidth;
		pagerRect.top = subTypeRect.bottom;
		pagerRect.bottom = pagerRect.top + pagerHeight;

		// Both arrows sit one margin in from the sides and are vertically centered on the pager.
		// The right arrow reuses the left arrow's top, so the two line up even if their heights
		// differ.
		leftArrowRect.left = margin;
		leftArrowRect.right = leftArrowRect.left + leftArrowWidth;
		leftArrowRect.top = pagerRect.top
				+ (pagerHeight - leftArrowHeight) / 2;
		leftArrowRect.bottom = leftArrowRect.top + leftArrowHeight;

		rightArrowRect.right = width - margin;
		rightArrowRect.left = rightArrowRect.right - rightArrowWidth;
		rightArrowRect.top = leftArrowRect.top;
		rightArrowRect.bottom = rightArrowRect.top + rightArrowHeight;

		// The prompt is horizontally centered, with its bottom one margin above the view's bottom
		// edge.
		promptRect.left = (width - promptWidth) / 2;
		promptRect.right = promptRect.left + promptWidth;
		promptRect.bottom = height - margin;
		promptRect.top = promptRect.bottom - promptHeight;

		filterTextRect.left = sidePadding;
		filterTextRect.right = filterTextRect.left + filterTextWidth;
		// Vertically centered on the prompt row, e.g. a 60-high prompt and 40-high text give an
		// offset of 10.
		filterTextRect.top = promptRect.top
				+ (promptHeight - filterTextHeight) / 2;
		filterTextRect.bottom = filterTextRect.top + filterTextHeight;
	}

	@Override
	public void initData() {
		subTypeRect = new Rect();
		pagerRect = new Rect();
		leftArrowRect = new Rect();
		rightArrowRect = new Rect();
		filterTextRect = new Rect();
		promptRect = new Rect();
	}

	@Override
	public void bindData(Context context) {
	}

	@Override
	public void initChildViews() {
	}

	// 焦点移到分页视图
	public void focusPager() {
		// Only moves from 0 to 1; it selects the pager but leaves the sub-type row's selected
		// state as it is.
		if (focusType != 1) {
			focusType++;
			pager.setSelected(true);
		}
	}

	public int getCurrentFocusType() {
		return focusType;
	}

	/**
	 * Returns the focused item inside the focused child rather than the child itself, or null when
	 * focusType is outside 0 and 1.
	 */
	@Override
	public View getCurrentView() {
		View v = getFocusView();
		if (v instanceof DirectionViewPager) {
			v = ((DirectionViewPager) v).getCurrentView();
		} else if ((v instanceof ChannelSubTypeView)) {
			v = ((ChannelSubTypeView) v).getCurrentView();
		}
		return v;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Each child is placed at the rectangle layoutChildren computed; rectangles not yet filled
		// are all zeros.
		subTypeView.layout(subTypeRect.left, subTypeRect.top,
				subTypeRect.right, subTypeRect.bottom);
		pager.layout(pagerRect.left, pagerRect.top, pagerRect.right,
				pagerRect.bottom);
		leftArrow.layout(leftArrowRect.left, leftArrowRect.top,
				leftArrowRect.right, leftArrowRect.bottom);
		rightArrow.layout(rightArrowRect.left, rightArrowRect.top,
				rightArrowRect.right, rightArrowRect.bottom);
		filterText.layout(filterTextRect.left, filterTextRect.top,
				filterTextRect.right, filterTextRect.bottom);
		promptView.layout(promptRect.left, promptRect.top, promptRect.right,
				promptRect.bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every child is measured EXACTLY at the sizes cached by updateContent, overriding what it
		// would ask for, and the layout reports width by height whatever specs it is given.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		subTypeView.measure(
				MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
				MeasureSpec
						.makeMeasureSpec(subTypeHeight, MeasureSpec.EXACTLY));
		pager.measure(
				MeasureSpec.makeMeasureSpec(pagerWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(pagerHeight, MeasureSpec.EXACTLY));
		leftArrow.measure(
				MeasureSpec.makeMeasureSpec(leftArrowWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(leftArrowHeight,
						MeasureSpec.EXACTLY));
		rightArrow.measure(
				MeasureSpec.makeMeasureSpec(rightArrowWidth,
						MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
						rightArrowHeight, MeasureSpec.EXACTLY));
		filterText.measure(
				MeasureSpec.makeMeasureSpec(filterTextWidth,
						MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
						filterTextHeight, MeasureSpec.EXACTLY));
		promptView.measure(
				MeasureSpec.makeMeasureSpec(promptWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(promptHeight, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}
}
