/*
 * Builds a launcher home screen with a timer, a top bar, a title strip and a paging view, all
 * placed from the inherited screen sizes. Directional keys move focus between the top bar, the
 * titles and the pager, and currentPosition records which region holds it. KeyTop and KeyBottom
 * step between regions and pass keys to the pager while it keeps them; KeyLeft and KeyRight go to
 * the focused region. updateContent computes fixed sizes, onMeasure measures the children and
 * records the top bar and titles sizes, layoutChildren derives rectangles from both, and onLayout
 * applies them. The hosting Context must implement ViewControlListener, which canRefresh calls.
 */
package com.sysato.tv.view.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.view.LauncherTimer;
import com.sysato.tv.view.LauncherTitlesView;
import com.sysato.tv.view.LauncherTop;
import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tv.view.pager.DirectionViewPager;
import com.sysato.tvboy.R;

public class LauncherLayout
  extends ResizableViewGroup
{
  private static String className = LauncherLayout.class.getCanonicalName();
  private int clockTop;
  private int clockWidth;
  private int clockHeight;
  private int timerTopMargin;
  private int timerRightMargin;
  private int timerWidth;
  private int timerHeight;
  private int topWidth;
  private int topHeight;
  private int topPadding;
  private int titlesWidth;
  private int titlesHeight;
  private int pagerWidth;
  private int pagerHeight;
  private Rect clockRect;
  private Rect timerRect;
  private Rect titlesRect;
  private Rect pagerRect;
  private Rect topRect;
  private Context launcherContext;
  /**
   * This is the constructor's Context cast to the callback interface; it is set once and read by
   * canRefresh.
   */
  private ViewControlListener listener;
  public LauncherTimer timerView;
  public LauncherTitlesView titlesView;
  public DirectionViewPager pager;
  public LauncherTop topView;
  // 0: titles, 1: pager, 2: top bar
  private int currentPosition;
 
  public LauncherLayout(Context context)
  {
    super(context);
    this.launcherContext = context;
    // Any failure of the cast is rethrown as a ClassCastException naming the context, so the
    // layout cannot be built with a Context lacking the interface.
    try
    {
      this.listener = ((ViewControlListener)context);
    }
    catch (Exception e)
    {
      throw new ClassCastException(context.toString() + " must implement ViewControlListener");
    }
    // Children are inflated here, because initViews is empty, so the public view fields are set as
    // soon as the constructor returns.
    LayoutInflater.from(context).inflate(R.layout.activity_launcher, this);
    this.timerView = ((LauncherTimer)findViewById(R.id.launcher_timer));
    this.titlesView = ((LauncherTitlesView)findViewById(R.id.launcher_viewpager_title));
    this.pager = ((DirectionViewPager)findViewById(R.id.launcher_viewpager));
    this.topView = ((LauncherTop)findViewById(R.id.launcher_top));
    setBackgroundResource(R.drawable.main_bg);
    // Focus starts on the pager, but no child has setSelected called here; the highlight appears
    // only once setSelected(true) or setCurPos runs.
    this.currentPosition = 1;
  }
  
  @Override
  public boolean KeyBottom()
  {
    // Moving down goes from the top bar to the titles and from the titles to the pager; on the
    // pager the key is handed to the pager itself. The result is true whatever the pager does.
    if (this.currentPosition == 2)
    {
      this.currentPosition = 0;
      this.titlesView.setSelected(true);
      this.pager.setSelected(false);
      this.topView.setSelected(false);
    }
    else if (this.currentPosition == 0)
    {
      this.currentPosition = 1;
      this.titlesView.setSelected(false);
      this.pager.setSelected(true);
      this.topView.setSelected(false);
    }
    else if (this.currentPosition == 1)
    {
      this.pager.KeyBottom();
    }
    return true;
  }
  
  @Override
  public boolean KeyLeft()
  {
    // Left and right never change currentPosition; they go to the focused region's own handler and
    // always return true.
    if (this.currentPosition == 0) {
      this.titlesView.KeyLeft();
    } else if (this.currentPosition == 1) {
      this.pager.KeyLeft();
    } else if (this.currentPosition == 2) {
      this.topView.KeyLeft();
    }
    return true;
  }
  
  @Override
  public boolean KeyRight()
  {
    if (this.currentPosition == 0) {
      this.titlesView.KeyRight();
    } else if (this.currentPosition == 1) {
      this.pager.KeyRight();
    } else if (this.currentPosition == 2) {
      this.topView.KeyRight();
    }
    return true;
  }
  
  @Override
  public boolean KeyTop()
  {
    // Moving up goes from the titles to the top bar. On the pager, the pager's KeyTop runs first
    // and focus moves to the titles only when it returns false. On the top bar nothing changes.
    if (this.currentPosition == 0)
    {
      this.currentPosition = 2;
      this.topView.setSelected(true);
      this.titlesView.setSelected(false);
      this.pager.setSelected(false);
    }
    else if ((this.currentPosition == 1) && (!this.pager.KeyTop()))
    {
      this.currentPosition = 0;
      this.titlesView.setSelected(true);
      this.pager.setSelected(false);
      this.topView.setSelected(false);
    }
    return true;
  }

  @Override
  public void updateContent()
  {
    // fitHeight comes from computeFitSize with a 1920 by 1080 reference, and the inherited
    // baseUnit is 162/1080 of it, so a fitHeight of 1080 gives 162.
    int fitHeight = computeFitSize(1920, 1080, this.width, this.height);
    // For screenWidth 1920, clockTop is 1920 / 51.612 = 37.2, cast to 37. clockWidth is 1920 /
    // 15.9984 = 120.01, cast to 120, and clockHeight is 120 / 1.83 = 65.6, cast to 65.
    this.clockTop = (int)(this.screenWidth / 51.612);
    this.baseUnit = (fitHeight * 162 / 1080);
    this.timerRightMargin = (this.width * 138 / 1920);
    this.timerTopMargin = (this.height * 25 / 1080);
    // Measured unspecified, so the timer reports its natural size.
    this.timerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    this.timerWidth = this.timerView.getMeasuredWidth();
    this.timerHeight = this.timerView.getMeasuredHeight();
    // The pager spans the full screen width and half of it in height, which is 960 px on a
    // 1920-wide screen.
    this.pagerWidth = this.screenWidth;
    this.pagerHeight = (this.screenWidth / 2);
    this.clockWidth = (int)(this.screenWidth / 15.9984);
    this.clockHeight = (int)(this.clockWidth / 1.83);
    this.topPadding = (this.screenHeight * 28 / 1080);
  }

  @Override
  public void initViews(Context context) {}

  @Override
  public void layoutChildren(boolean changed, int l, int t, int r, int b)
  {
    // The timer is pinned to the right edge by timerRightMargin, and the clock rectangle ends
    // 30/1920 of the screen to its left, so the timer's measured width from updateContent must be
    // known first.
    this.timerRect.right = (this.width - this.timerRightMargin);
    this.timerRect.left = (this.timerRect.right - this.timerWidth);
    this.timerRect.top = this.timerTopMargin;
    this.timerRect.bottom = (this.timerRect.top + this.timerHeight);
    this.clockRect.right = (this.timerRect.left - this.screenWidth * 30 / 1920);
    this.clockRect.left = (this.clockRect.right - this.clockWidth);
    this.clockRect.top = this.clockTop;
    this.clockRect.bottom = (this.clockRect.top + this.clockHeight);
    // The top bar starts at 31/560 of the width (106 on 1920). It is centred between 0 and the
    // clock bottom: clockTop 37 plus clockHeight 65 gives 102, so a topHeight of 60 gives top 21.
    this.topRect.left = (this.width * 31 / 560);
    // topWidth, topHeight, titlesWidth and titlesHeight are set only in onMeasure, so these
    // rectangles stay zero-sized until a measure pass has run.
    this.topRect.right = (this.topRect.left + this.topWidth);
    this.topRect.top = ((this.clockRect.bottom - this.topHeight) / 2);
    this.topRect.bottom = (this.topRect.top + this.topHeight);
    this.titlesRect.left = ((this.width - this.titlesWidth) / 2);
    // The titles start 30/1080 of the screen height above the top bar's bottom, overlapping it.
    // The pager starts 20/1920 of the width above the titles' bottom and runs to the bottom of the
    // screen.
    this.titlesRect.top = (this.topRect.bottom - this.screenHeight * 30 / 1080);
    this.titlesRect.right = (this.titlesRect.left + this.titlesWidth);
    this.titlesRect.bottom = (this.titlesRect.top + this.titlesHeight);
    this.pagerRect.left = ((this.screenWidth - this.pagerWidth) / 2);
    this.pagerRect.right = (this.pagerRect.left + this.pagerWidth);
    this.pagerRect.top = (this.titlesRect.bottom - this.screenWidth * 20 / 1920);
    this.pagerRect.bottom = this.screenHeight;
  }

  @Override
  public void initData()
  {
    this.clockRect = new Rect();
    this.timerRect = new Rect();
    this.titlesRect = new Rect();
    this.pagerRect = new Rect();
    this.topRect = new Rect();
  }

  @Override
  public void bindData(Context context) {}

  @Override
  public void initChildViews() {}

  @Override
  public boolean canRefresh()
  {
	  // A logged-out user gets openLogin and a logged-in one gets openUserCenter.
	  // The method always returns true.
	  if (!AppPrefs.isLoggedIn(getContext())) {
		  listener.openLogin();
	  }
	  else {
		  listener.openUserCenter();
	  }
	  return true;
  }

  public int getCurPos()
  {
    return this.currentPosition;
  }

  @Override
  public View getCurrentView()
  {
    // The titles strip is returned itself, while the pager and the top bar report their own
    // current child. Any other currentPosition gives null.
    if (this.currentPosition == 1) {
      return this.pager.getCurrentView();
    }
    if (this.currentPosition == 2) {
      return this.topView.getCurrentView();
    }
    if (this.currentPosition == 0) {
      return this.titlesView;
    }
    return null;
  }

  @Override
  public boolean isFixedSize()
  {
    return true;
  }

  /**
   * It is empty and does not call super, so View's own configuration handling is skipped.
   */
  @Override
  protected void onConfigurationChanged(Configuration newConfig) {}

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    super.onLayout(changed, l, t, r, b);
    this.timerView.layout(this.timerRect.left, this.timerRect.top, this.timerRect.right, this.timerRect.bottom);
    this.titlesView.layout(this.titlesRect.left, this.titlesRect.top, this.titlesRect.right, this.titlesRect.bottom);
    this.topView.layout(this.topRect.left, this.topRect.top, this.topRect.right, this.topRect.bottom);
    this.pager.layout(this.pagerRect.left, this.pagerRect.top, this.pagerRect.right, this.pagerRect.bottom);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The timer is measured exactly at the natural size found in updateContent. The titles may
    // take up to the screen width and the layout height.
    this.timerView.measure(View.MeasureSpec.makeMeasureSpec(this.timerWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(this.timerHeight, View.MeasureSpec.EXACTLY));
    this.titlesView.measure(View.MeasureSpec.makeMeasureSpec(this.screenWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(this.height, View.MeasureSpec.AT_MOST));
    this.titlesWidth = this.titlesView.getMeasuredWidth();
    this.titlesHeight = this.titlesView.getMeasuredHeight();
    this.pager.measure(View.MeasureSpec.makeMeasureSpec(this.pagerWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(this.pagerHeight, View.MeasureSpec.EXACTLY));
    // The top bar is measured twice: unspecified to learn its natural size, then exactly at that
    // size so that its final specs are EXACTLY.
    this.topView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    this.topWidth = this.topView.getMeasuredWidth();
    this.topHeight = this.topView.getMeasuredHeight();
    this.topView.measure(View.MeasureSpec.makeMeasureSpec(this.topWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(this.topHeight, View.MeasureSpec.EXACTLY));
    setMeasuredDimension(this.width, this.height);
  }

  public void setCurPos(int position)
  {
    // Positions other than 0, 1 and 2 are ignored, leaving currentPosition as it was. For 0 and 1,
    // setSelected(true) on the target is skipped when it already reports selected, while the other
    // two regions are always deselected.
    if (position == 2)
    {
      this.currentPosition = position;
      this.titlesView.setSelected(false);
      this.pager.setSelected(false);
      this.topView.setSelected(true);
    }
    else if (position == 0)
    {
      this.currentPosition = position;
      if (!this.titlesView.selected) {
        this.titlesView.setSelected(true);
      }
      this.pager.setSelected(false);
      this.topView.setSelected(false);
    }
    else if (position == 1)
    {
      this.currentPosition = position;
      this.titlesView.setSelected(false);
      if (!this.pager.isSelected()) {
        this.pager.setSelected(true);
      }
      this.topView.setSelected(false);
    }
  }

  @Override
  public void setSelected(boolean selected)
  {
  	// super.setSelected is not called, so this layout's own selected state never changes and the
  	// flag is only forwarded. true re-highlights the region in currentPosition; false clears all
  	// three.
  	if (selected)
  	{
  		if (this.currentPosition == 1)
  	  	{
	  	  	this.pager.setSelected(true);
	  	  	this.topView.setSelected(false);
	  	  	this.titlesView.setSelected(false);
  	  	}
  	  	else if (this.currentPosition == 2)
  	  	{
  	  		this.pager.setSelected(false);
  	  		this.topView.setSelected(true);
  	  		this.titlesView.setSelected(false);
  	  	}
  	  	else if (this.currentPosition == 0)
	  	{
	  		this.pager.setSelected(false);
	  		this.topView.setSelected(false);
	  		this.titlesView.setSelected(true);
	  	}
  	}
  	else
  	{
  		this.pager.setSelected(false);
  		this.topView.setSelected(false);
  		this.titlesView.setSelected(false);
  	}
  }

  /**
   * These are the callbacks the hosting Context must provide. The constructor rejects any Context
   * that does not implement them.
   */
  public static abstract interface ViewControlListener
  {
	public abstract void openLogin();
	
	public abstract void openUserCenter();
  }
}
