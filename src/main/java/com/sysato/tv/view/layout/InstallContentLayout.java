/*
 * Lays out an install screen with three stacked children: a scrolling content area, a loading view
 * and an error view, and the show methods each leave exactly one of them visible. updateContent
 * measures the two state views and derives the content size from the inherited width, height and
 * screenWidth. layoutChildren turns those sizes into rectangles, and onMeasure and onLayout apply
 * them. initViews must have found the children and initData must have created the rectangles
 * before updateContent and layoutChildren run, since both dereference them.
 */
package com.sysato.tv.view.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tv.view.StateErrorView;
import com.sysato.tv.view.StateLoadingView;
import com.sysato.tvboy.R;

public class InstallContentLayout
  extends ResizableViewGroup
{
  /**
   * Public, like loadingView and errorView, so code outside this class reaches these children
   * directly.
   */
  public ScrollView contentScroll;
  private int contentWidth;
  private int contentHeight;
  private Rect contentRect;
  public StateLoadingView loadingView;
  private int loadingWidth;
  private int loadingHeight;
  private Rect loadingRect;
  public StateErrorView errorView;
  private int errorWidth;
  private int errorHeight;
  private Rect errorRect;
  
  public InstallContentLayout(Context context)
  {
    this(context, null);
  }
  
  public InstallContentLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  @Override
  public void updateContent()
  {
    // Each state view takes its natural size up to this
    // layout's size so it can be centred.
    this.loadingView.measure(View.MeasureSpec.makeMeasureSpec(this.width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(this.height, View.MeasureSpec.AT_MOST));
    this.loadingWidth = this.loadingView.getMeasuredWidth();
    this.loadingHeight = this.loadingView.getMeasuredHeight();
    this.errorView.measure(View.MeasureSpec.makeMeasureSpec(this.width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(this.height, View.MeasureSpec.AT_MOST));
    this.errorWidth = this.errorView.getMeasuredWidth();
    this.errorHeight = this.errorView.getMeasuredHeight();
    // The scroll is narrower than the layout by 200 units of a 1920-wide reference and shorter by
    // 50. With width and screenWidth both 1920 that gives contentWidth 1720, and layoutChildren
    // puts its left at 100, leaving 100 px on each side and 50 px free at the bottom.
    this.contentWidth = (this.width - this.screenWidth * 200 / 1920);
    this.contentHeight = (this.height - this.screenWidth * 50 / 1920);
  }
  
  @Override
  public void initViews(Context context)
  {
    LayoutInflater.from(context).inflate(R.layout.activity_install_necessary, this);
    this.contentScroll = ((ScrollView)findViewById(R.id.app_content));
    // Only the vertical scroll bar is hidden; scrolling itself still works.
    this.contentScroll.setVerticalScrollBarEnabled(false);
    this.loadingView = ((StateLoadingView)findViewById(R.id.install_state_loading));
    this.errorView = ((StateErrorView)findViewById(R.id.install_state_error));
  }
  
  @Override
  public void layoutChildren(boolean changed, int l, int t, int r, int b)
  {
    this.contentRect.left = (this.screenWidth * 100 / 1920);
    this.contentRect.right = (this.contentRect.left + this.contentWidth);
    this.contentRect.top = 0;
    this.contentRect.bottom = (this.contentRect.top + this.contentHeight);
    // State views are centred in the layout. Width 1920 and loadingWidth 400 give left 760 and
    // right 1160, and integer division drops an odd leftover pixel.
    this.loadingRect.left = ((this.width - this.loadingWidth) / 2);
    this.loadingRect.right = (this.loadingRect.left + this.loadingWidth);
    this.loadingRect.top = ((this.height - this.loadingHeight) / 2);
    this.loadingRect.bottom = (this.loadingRect.top + this.loadingHeight);
    this.errorRect.left = ((this.width - this.errorWidth) / 2);
    this.errorRect.right = (this.errorRect.left + this.errorWidth);
    this.errorRect.top = ((this.height - this.errorHeight) / 2);
    this.errorRect.bottom = (this.errorRect.top + this.errorHeight);
  }
  
  @Override
  public void initData()
  {
    this.contentRect = new Rect();
    this.loadingRect = new Rect();
    this.errorRect = new Rect();
  }
  
  @Override
  public void bindData(Context context) {}
  
  @Override
  public void initChildViews() {}
  
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    super.onLayout(changed, l, t, r, b);
    // Each child is placed at the rectangle that layoutChildren last computed.
    layoutView(this.contentScroll, this.contentRect);
    layoutView(this.loadingView, this.loadingRect);
    layoutView(this.errorView, this.errorRect);
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Only the scroll is measured here; the state views keep the AT_MOST measurement taken in
    // updateContent. The layout reports the inherited width and height whatever specs arrive.
    measureExactly(this.contentScroll, this.contentWidth, this.contentHeight);
    setMeasuredDimension(this.width, this.height);
  }
  
  // Shows only the loading state.
  public void showLoading()
  {
    this.contentScroll.setVisibility(View.GONE);
    this.errorView.setVisibility(View.GONE);
    this.loadingView.setVisibility(View.VISIBLE);
  }
  
  public void showError()
  {
    // Like the other show methods, it hides with GONE, so the hidden views take no part in layout.
    this.contentScroll.setVisibility(View.GONE);
    this.loadingView.setVisibility(View.GONE);
    this.errorView.setVisibility(View.VISIBLE);
  }
  
  public void showContent()
  {
    this.loadingView.setVisibility(View.GONE);
    this.errorView.setVisibility(View.GONE);
    this.contentScroll.setVisibility(View.VISIBLE);
  }
}
