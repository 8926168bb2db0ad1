/*
 * Lays out a row made of a childless View, whose background shows a feedback state, followed by a
 * TextView title, with both centred vertically. The base constructor creates the two children,
 * adds them and allocates the Rects. onMeasure sizes the row from the children's natural sizes.
 * The base onLayout then calls layoutChildren to fill the Rects, and onLayout places each child
 * from its Rect.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.sysato.tvboy.R;

public class FeedbackTitleView extends ResizableViewGroup {

	//反馈的TextView
	private TextView titleView;
	//反馈的勾选按钮
	private View feedbackView;

	/**
	 * These Rects are created in initData, which the base constructor calls before this class's
	 * field initializers run, so they must keep having no initializer or they would be reset to
	 * null afterwards.
	 */
	private Rect titleRect;
	private Rect feedbackRect;
	//TextView左边的内边距
	private int mTextPaddingLeft = 3;

	public FeedbackTitleView(Context context) {
		super(context);
	}

	@Override
	public void updateContent() {
		
	}
	//初始化View
	@Override
	public void initViews(Context context) {
		titleView = new TextView(context);
		titleView.setText("");
		feedbackView = new View(context);
	}
	//布局
	@Override
	public void layoutChildren(boolean changed, int l, int t, int r, int b) {
		// Example: a 20x20 feedback view, a 100x30 title and padding 3 give height 30,
		// feedbackRect (0,5,20,25) and titleRect (23,0,123,30).
		feedbackRect.left = 0;
		feedbackRect.right = feedbackRect.left + feedbackView.getMeasuredWidth();
		feedbackRect.top = (height - feedbackView.getMeasuredHeight()) / 2;
		feedbackRect.bottom = feedbackRect.top + feedbackView.getMeasuredHeight();
		
		titleRect.left = feedbackRect.right + mTextPaddingLeft;
		titleRect.top = (height - titleView.getMeasuredHeight()) / 2;
		titleRect.right = titleRect.left + titleView.getMeasuredWidth();
		titleRect.bottom = titleRect.top + titleView.getMeasuredHeight();
	}
	//设置反馈按钮的选中状态
	public void setFeedbackState(boolean valid, boolean selected){
		// valid takes priority over selected, and only a false valid lets selected choose between
		// the two other drawables. The background also sets the measured size of this childless
		// View, which is 0x0 before the first call.
		if(valid){
			feedbackView.setBackgroundResource(R.drawable.feedback_selected_true);
		}else{
			if(selected){
				feedbackView.setBackgroundResource(R.drawable.feedback_selected_false);
			}else{
				feedbackView.setBackgroundResource(R.drawable.feedback_nothing);
			}
		}
	}
	//初始化数据
	@Override
	public void initData() {
		titleRect = new Rect();
		feedbackRect = new Rect();
	}
	//设置文字的颜色 、文本内容
	@Override
	public void bindData(Context context) {
		titleView.setTextColor(context.getResources().getColor(R.color.white));
		// Runs on every attach; the title text is left as set through setTitleText.
	}
	//添加子View并初始化
	@Override
	public void initChildViews() {
		addView(feedbackView);
		addView(titleView);
	}
	//获取TextView
	public TextView getTitleView(){
		return this.titleView;
	}
	//获取文本左边的内边距
	public int getmTextPaddingLeft(){
		return this.mTextPaddingLeft;
	}
	//定位
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// super.onLayout runs first so that layoutChildren has refreshed both Rects when the
		// bounds changed or the base flagged a pending layout.
		titleView.layout(titleRect.left, titleRect.top, titleRect.right, titleRect.bottom);
		feedbackView.layout(feedbackRect.left, feedbackRect.top, feedbackRect.right, feedbackRect.bottom);
	}
	//测量自身和子View的大小
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure stores the parent's spec sizes in width and height; the lines below
		// replace them with the content size, so the parent's spec does not limit this view.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,  MeasureSpec.UNSPECIFIED));
		feedbackView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,  MeasureSpec.UNSPECIFIED));
		height =  titleView.getMeasuredHeight() > feedbackView.getMeasuredHeight() ? titleView.getMeasuredHeight() : feedbackView.getMeasuredHeight();
		// Sum of both widths plus mTextPaddingLeft.
		width = feedbackView.getMeasuredWidth() + mTextPaddingLeft + titleView.getMeasuredWidth();
		setMeasuredDimension(width, height);
	}
	//设置标题是否包括字体内边距
	public void setIncludeFontPadding(boolean include){
		titleView.setIncludeFontPadding(include);
	}
	//设置反馈的标题
	public void setTitleText(int resid){
		titleView.setText(resid);
	}
	//设置标题左边的内边距
	public void setmTextPaddingLeft(int mpadding){
		// Takes effect on the next measure and layout pass; this setter does not request one.
		this.mTextPaddingLeft = mpadding;
	}

}
