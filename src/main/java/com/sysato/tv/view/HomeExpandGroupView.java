/*
 * Builds one horizontal row of item views under a bold title, scaling design sizes from a
 * 1920×1080 layout to the real screen. setData must run first. It picks the item count, item class
 * and gap from the data's type, creates the children by reflection and fills them from the data's
 * items. onMeasure then sizes every item to the first item's natural size and reads that item's
 * background padding. onLayout uses those cached sizes to place the title top-left and the items
 * left to right below it.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysato.tv.models.api.HomePagerExpandBaseResult;
import com.sysato.tv.view.item.BaseItemView;

import java.lang.reflect.Constructor;

public class HomeExpandGroupView extends ViewGroup {
  private static final String TAG = HomeExpandGroupView.class.getSimpleName();
  /**
   * setData creates these by reflection, so each class must have a public constructor taking a
   * single Context and must be a BaseItemView.
   */
  private static final String[] CHILD_CLASS_NAMES = {
    "com.sysato.tv.view.item.ExpandItemView",
    "com.sysato.tv.view.widget.CircleView",
    "com.sysato.tv.view.item.StarItemView"
  };
  /**
   * Replaced by each setData call, with length equal to itemCount; it is null until the first
   * call.
   */
  public BaseItemView[] childItems;
  private HomePagerExpandBaseResult.Data data;
  private TextView titleView;
  private int screenWidth;
  private int screenHeight;
  private int totalHeight;
  private int itemWidth;
  private int itemHeight;
  private int itemCount;
  private int itemGap;
  private int leftMargin;
  private int topMargin;
  private int titleWidth;
  private int titleHeight;
  private int index;
  private int viewType;
  private HomePagerExpandBaseResult.Data.ItemsBean[] items;
  private String itemClassName;
  private Context context;
  private int bottomMargin;
  private Rect titleRect;
  private Rect bgRect;
  /**
   * Left padding of the first item's background, read in onMeasure; it is subtracted in layout so
   * each item's visible content, rather than its padded bounds, lines up with the margins.
   */
  private int bgPadding;

  public HomeExpandGroupView(Context context) {
    this(context, null);
  }

  public HomeExpandGroupView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public HomeExpandGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    initSizes();
    initRects();
  }

  private void initRects() {
    titleRect = new Rect();
    bgRect = new Rect();
  }

  private void initSizes() {
    screenWidth = getResources().getDisplayMetrics().widthPixels;
    screenHeight = getResources().getDisplayMetrics().heightPixels;

    // Example on a 1280×720 screen: leftMargin = 130*1280/1920 = 86 after integer truncation, and
    // topMargin = 30*720/1080 = 20; setData later overwrites itemGap.
    leftMargin = 130 * screenWidth / 1920;
    topMargin = 30 * screenHeight / 1080;
    itemGap = 40 * screenWidth / 1920;
    bottomMargin = 70 * screenHeight / 1080;
  }

  public BaseItemView getChildItem(int idx) {
    // idx is not range-checked, so it must lie in 0..getChildItemCount()-1 or the array access
    // throws.
    return childItems != null ? childItems[idx] : null;
  }

  /**
   * Converts a pixel size to sp for setTextSize. With scaledDensity 2, 32 becomes 16 sp, 32 px.
   */
  protected float toSp(int size) {

    return size / getResources().getDisplayMetrics().scaledDensity;
  }

  public int getChildItemCount() {
    return childItems != null ? childItems.length : 0;
  }

  public int getIndex() {
    return index;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    if (titleView != null) {
      titleView.layout(
        titleRect.left,
        titleRect.top,
        titleRect.right,
        titleRect.bottom);
    }
    // Example: title bottom 40, topMargin 30, bgPadding 10 gives item top 60, so the padded
    // background reaches into the margin above.
    int top = titleRect.bottom + topMargin - bgPadding;
    int bottom = top + itemHeight;
    int left = leftMargin - bgPadding;
    for (int i = 0; i < itemCount; i++) {
      (childItems[i]).layout(left, top, left + itemWidth, bottom);
      // The step removes both paddings so the visible content of neighbours is itemGap apart when
      // the right padding equals the left; e.g. width 300, gap 20, padding 10 gives a step of 310.
      left += itemWidth + itemGap - 2 * bgPadding;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (titleView != null) {
      // Measured once unconstrained to get the natural text size, then again at exactly that size
      // so the title keeps it.
      titleView.measure(
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      titleWidth = titleView.getMeasuredWidth();
      titleHeight = titleView.getMeasuredHeight();

      titleView.measure(
        MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY));

      titleRect.left = leftMargin;
      titleRect.top = 0;
      titleRect.right = leftMargin + titleWidth;
      titleRect.bottom = titleHeight;
    }

    // Only the first item is measured freely; every item is then forced to the same size, so items
    // of the chosen class share one size.
    if (childItems != null && itemCount > 0) {
      (childItems[0])
          .measure(
          MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
          MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      itemWidth = (childItems[0]).getMeasuredWidth();
      itemHeight = (childItems[0]).getMeasuredHeight();

      for (int i = 0; i < itemCount; i++) {
        (childItems[i])
          .measure(
            MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
      }
      // Without a background, bgPadding keeps its earlier value, which starts at 0.
      if (null != childItems[0].getBackground()) {
        childItems[0].getBackground().getPadding(bgRect);
        bgPadding = bgRect.left;
      }
    }
    // Example: title 40, item 300, topMargin 30, bottomMargin 70, padding 10 gives 420; the width
    // is always the full screen width, whatever the parent's spec.
    totalHeight = titleHeight + itemHeight + topMargin + bottomMargin - 2 * bgPadding;
    setMeasuredDimension(screenWidth, totalHeight);
  }

  public void setData(HomePagerExpandBaseResult.Data data) {
    // data must be non-null; only its items array may be null.
    Log.e(TAG, "set data: " + (data.items != null ? data.items.length : 0));
    this.removeAllViews();
    this.data = data;
    this.items = this.data.items;
    this.viewType = this.data.type;

    // Types outside 0–4 change none of count, class or gap, so the values from the previous call
    // or the constructor stay in force.
    switch (viewType) {
      case 0:
      case 1:
        itemCount = 3;
        itemClassName = CHILD_CLASS_NAMES[0];
        itemGap = 20 * screenWidth / 1920;
        break;

      case 2:
        itemCount = 4;
        itemClassName = CHILD_CLASS_NAMES[0];
        itemGap = 20 * screenWidth / 1920;
        break;

      case 3:
        itemCount = 6;
        itemClassName = CHILD_CLASS_NAMES[0];
        itemGap = 30 * screenWidth / 1920;
        break;

      case 4:
        itemCount = 7;
        itemClassName = CHILD_CLASS_NAMES[1];
        itemGap = 40 * screenWidth / 1920;
        break;
    }

    childItems = new BaseItemView[itemCount];

    // A failed lookup or construction leaves that slot null and adds no view for it.
    for (int a = 0; a < itemCount; a++) {
      try {
        Constructor c = Class.forName(itemClassName).getConstructor(Context.class);
        childItems[a] = ((BaseItemView) c.newInstance(context));
        childItems[a].setType(viewType);
      } catch (Exception e) {
        // Ignore.
      }
      if (childItems[a] != null) {
        this.addView(childItems[a]);
      }
    }
    // The title is added after the items, so it is the last child.
    titleView = new TextView(context);
    this.addView(titleView);
    if (items != null && items.length > 0) {
      int c = items.length;
      // Fills only min(itemCount, items.length) slots; e.g. type 3 (six slots) with four items
      // fills slots 0–3 and leaves 4 and 5 at their defaults.
      for (int x = 0; x < itemCount && x < c; x++) {
        childItems[x].setTitle(items[x].title);
        childItems[x].setBgUrl(items[x].bgUrl);
        childItems[x].setSuperscript(items[x].superscript);
        childItems[x].setTag(items[x].tag);
        childItems[x].setChildMenuId(items[x].childMenuId);
      }
    }
    String mainTitle = this.data.title;
    // toSp cancels the sp scaling, so the text ends up 32 pixels high whatever the density.
    titleView.setTextSize(toSp(32));
    titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    titleView.setText(mainTitle);
  }

  public void setIndex(int index) {
    this.index = index;
  }
}
