/*
 * Base for TV view groups that compute their own child geometry in pixels. The constructor caches
 * shared paddings and screen metrics in statics, then calls the hooks initViews, initChildViews
 * and initData in that order. onMeasure runs updateContent and sets needsLayout when the spec size
 * changed, after refreshLayout, or once content is flagged dirty; needsLayout then makes onLayout
 * call layoutChildren. bindData runs on each window attach. refreshLayout, also triggered by
 * configuration and system UI visibility changes, clears needsLayout through nested groups and
 * requests a new pass.
 */
package com.sysato.tv.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysato.tvboy.R;

public abstract class ResizableViewGroup extends ViewGroup implements KeyNavigable {
    protected static int paddingLittle = 0;//最小的内边距
    protected static int paddingMiddle = 0;//中间的内边距
	protected static int paddingLarge = 0;//最大的内边距
	protected static int paddingXLarge = 0;//超大的内边距
	protected static int baseUnit = 0;//默认的基本单位
	
	public static int screenWidth = 0;//屏幕宽度
	public static int screenHeight = 0;//屏幕高度
	
	protected static int layoutWidth = 0;//固定尺寸容器的宽度
	protected static int layoutHeight = 0;//固定尺寸容器的高度
	
	protected Context context;//上下文对象
	protected boolean needsLayout = false;//是否需要重新定位
	private boolean contentDirty = false;//内容是否"脏"的了
	private boolean firstLayoutDone = false;//是否第一次定位已经完成
	
	public int width = 0;//容器的总宽度
	public int height = 0;//容器的总高度

	public ResizableViewGroup(Context context) {
		this(context,null);
	}

	public ResizableViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The statics are shared by all instances, so this block runs once per process unless
		// padding_large resolves to 0 pixels, in which case it repeats for every new instance.
		if(paddingLarge == 0) {
			paddingLittle = getResources().getDimensionPixelSize(R.dimen.padding_little);
			paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);
			paddingMiddle = getResources().getDimensionPixelSize(R.dimen.padding_middle);
			paddingXLarge = getResources().getDimensionPixelSize(R.dimen.padding_xlarge);
			
			screenWidth = getResources().getDisplayMetrics().widthPixels;
			screenHeight = getResources().getDisplayMetrics().heightPixels;
			
			// The result is truncated to an int: a 1080-pixel-high screen gives 1080 / 17.42 =
			// 61.99, so 61.
			baseUnit = (int)(screenHeight / 17.42);
		}
		// These hooks run before the subclass constructor body and field initializers; a subclass
		// field assigned in them must have no initializer, or that initializer would overwrite it
		// afterwards.
		initViews(this.context);
		initChildViews();
		initData();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setupSystemUiListener();
	}
	
	protected static int computeFitSize(int realWidth, int realHeight, int maxWidth, int maxHeight){
		// Returns the height of a box with the real aspect ratio fitted to the max width, or
		// maxHeight if that is smaller. For example, 1920x1080 into 1280x800 compares 1382400 with
		// 1536000 and returns 1280*1080/1920 = 720.
		return maxWidth * realHeight <= maxHeight * realWidth ? maxWidth * realHeight / realWidth : maxHeight;
	}
	
	@Override
	public View getCurrentView() {
		return null;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupSystemUiListener() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
				
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					refreshLayout();
				}
			});
		}
	}

	public boolean isFixedSize()
	{
		return false;
	}

	@Override
	public boolean KeyBottom() {
		return false;
	}
	@Override
	public boolean KeyLeft() {
		return false;
	}
	@Override
	public boolean KeyRight() {
		return false;
	}
	@Override
	public boolean KeyTop() {
		return false;
	}
	//逐步增大字号，直到文字高度达到maxHeight，返回最后设置的字号
	public float fitTextSize(TextView textView, int maxHeight)
	{
		// Each pass sets size to textSize + 1 and leaves textSize one above it, so sizes 6, 8, 10
		// and so on are tried. The return value textSize - 1 is the first size whose height
		// reaches maxHeight, and at least one size is always tried.
		float textSize = 5;
		do{
			float size = textSize + 1;
			textSize = size + 1;
			textView.setTextSize(size);
			measureUnspecified(textView);
		} while(textView.getMeasuredHeight() < maxHeight);
		return textSize - 1;
	}
	//更新内容   赤果果的抽象方法
	public abstract void updateContent();
	//初始化子View的步骤顾名思义 赤果果的抽象方法
	public abstract void initViews(Context context);

	protected void measureUnspecified(View child)
	{
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,  MeasureSpec.UNSPECIFIED));
	}

	protected void measureExactly(View child, int width, int height)
	{
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,  MeasureSpec.EXACTLY));
	}

	protected void layoutView(View child, Rect rect)
	{
		child.layout(rect.left, rect.top, rect.right, rect.bottom);
	}
	//这货也是赤果果的抽象方法
	public abstract void layoutChildren(boolean changed, int l, int t, int r, int b);
	//子View的数据初始化
	public abstract void initData();
	//把实际数据与view绑定
	public abstract void bindData(Context context);

	protected void measureUnspecifiedChild(View child)
	{
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,  MeasureSpec.UNSPECIFIED));
	}

	protected void measureExactlyChild(View child, int width, int height)
	{
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,  MeasureSpec.EXACTLY));
	}
	//初始化子View的其他要素
	public abstract void initChildViews();
	//是否可以刷新
	public boolean canRefresh() {
		return false;
	}

	/**
	 * 请求内容进行更新
	 */
	protected void requestContentUpdate() {
		contentDirty = true;
	}

	public void refreshLayout() {
		// 通知子容器（如果有）也调用refreshLayout方法
		needsLayout = false;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child instanceof ResizableViewGroup)
				((ResizableViewGroup)child).refreshLayout();
		}
		requestLayout();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		bindData(context);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		refreshLayout();
		super.onConfigurationChanged(newConfig);
	}

	public void onFirstLayout()
	{
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// needsLayout, set in onMeasure after updateContent, forces layoutChildren even when the
		// bounds did not change.
		if (changed || needsLayout)
			layoutChildren(changed, l, t, r, b);
		if(!firstLayoutDone) {
			firstLayoutDone = true;
			onFirstLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int _height = MeasureSpec.getSize(heightMeasureSpec);
		final int _width = MeasureSpec.getSize(widthMeasureSpec);
		// A new spec size clears needsLayout so the check below runs updateContent for it.
		// layoutWidth and layoutHeight follow only where isFixedSize is overridden to return true.
		if (_height != height || _width != width) {
			needsLayout = false;
			width = _width;
			height = _height;
			if (isFixedSize()) {
				layoutWidth = _width;
				layoutHeight = _height;
			}
		}
		if (!needsLayout || contentDirty) {
			updateContent();
			needsLayout = true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
