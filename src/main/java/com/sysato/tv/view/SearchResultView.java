/*
 * Shows search results as rows of six items, two rows per page, or else a loading, empty or error
 * panel chosen by mode. lineContainer keeps six ListRow children as a sliding window: positions
 * 0–1 hold the previous page, 2–3 the visible page and 4–5 the next page. Crossing a page moves
 * children between the ends instead of rebuilding them. currentIndex is the absolute index of the
 * focused item, and row and page are derived from it. When a downward scroll reaches results not
 * yet loaded, the view shows loading and calls the RefreshListener; the next setData then moves
 * focus to preIndex and refills every row.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.service.types.SearchResult;
import com.sysato.tvboy.R;

import java.util.List;

public class SearchResultView extends FrameLayout {

  private RefreshListener notifyListener;
  private OnClickListener itemClickListener;
  private OnClickListener errorClickListener;
  private Context context;
  // index of the focused item
  private int currentIndex = 0;
  // flag indicate  whether this view get focus
  private boolean selected = false;
  // flag indicate view just refresh, please load list to currentIndex
  private boolean isPreRequest = false;
  // flag indicate whether this is a top view
  private boolean isTop = false;

  /**
   * Number of results actually loaded; it can be below total while more results are still to be
   * fetched.
   */
  private int size;
  /**
   * rowNum and pageNum are computed in setData from total rather than size, so the arrows and
   * scroll limits cover results that have not arrived yet.
   */
  private int rowNum = 0;
  private int pageNum = 0;
  /**
   * Result count given by the caller, or size when setData received a negative total.
   */
  private int total;

  /**
   * the index to load more data
   */
  private int preIndex = 0;


  public static final int MODE_EMPTY = 1;
  public static final int MODE_LIST = 2;
  public static final int MODE_ERROR = 3;
  public static final int MODE_LOADING = 0;

  /**
   * Starts at 0, which is MODE_LOADING, until a show method or setData changes it.
   */
  private int mode;

  private int screenWidth;

  /**
   * Kept in creation order and used only to hand the click listener to every row; the display
   * order lives in lineContainer and changes as pages scroll.
   */
  private ListRow[] lines;//list view
  private ErrorView errorView;

  private int cardWidth;
  private int normalHeight;

  private TextView emptyView;
  // shows loading, empty or error view
  private LinearLayout stateContainer;
  // contains lines
  private LinearLayout lineContainer;

  private ImageView pageUpView;
  private ImageView pageDownView;
  // search results shown in the lines
  private List<SearchResult.SearchItem> items;

  public SearchResultView(Context context) {
    this(context, null);
  }

  public SearchResultView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    stateContainer = new LinearLayout(context);
    stateContainer.setGravity(Gravity.CENTER);
    stateContainer.setOrientation(LinearLayout.VERTICAL);
    addView(stateContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    // The selection background is set only to read its padding, which widens cardWidth by twice
    // the left padding; the background is removed again right after.
    stateContainer.setBackgroundResource(R.drawable.launcher_item_select_bg);
    Rect padding = new Rect();
    stateContainer.getBackground().getPadding(padding);
    int left = padding.left;
    stateContainer.setBackgroundDrawable(null);
    screenWidth = getResources().getDisplayMetrics().widthPixels;
    cardWidth = 2 * left + 370 * screenWidth / 1920;
    // Default panel height is 520 per 1920 px of screen width, which gives 346 at 1280 wide.
    normalHeight = screenWidth * 520 / 1920;
    // Replaces the MATCH_PARENT height given when the panel was added.
    stateContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, normalHeight));

    lineContainer = new LinearLayout(context);
    lineContainer.setGravity(Gravity.CENTER_HORIZONTAL);
    lineContainer.setOrientation(LinearLayout.VERTICAL);
    addView(lineContainer, new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT));
    lines = new ListRow[6];
    for (int i = 0; i < lines.length; i++) {
      lines[i] = new ListRow(context);
      lineContainer.addView(lines[i]);
    }
  }

  /**
   * Even rows sit in the upper visible slot (child 2) and odd rows in the lower slot (child 3),
   * because every page starts on an even row.
   */
  private ListRow getCurrentLine() {
    return (ListRow) lineContainer.getChildAt(getCurrentRow() % 2 + 2);
  }

  /**
   * get the current page of focused tab [0-N]
   */
  private int getCurrentPage() {
    // Equals currentIndex / 12 for non-negative indices: 11 gives 1 + 0 - 1 = 0, and 12 gives 1 +
    // 1 - 1 = 1.
    int page = (currentIndex + 1) / 12 + ((currentIndex + 1) % 12 > 0 ? 1 : 0) - 1;
    return page;
  }

  /**
   * Moves focus six items up. From the upper row of a page it shows the previous page: the two
   * next-page children move to the front and are hidden, which shifts the previous-page pair into
   * the visible slots and the old visible pair into the next-page slots. The moved pair is then
   * refilled with the page before the new one. From the lower row it only moves focus to the upper
   * line.
   */
  private void scrollUp() {
    int row = getCurrentRow();
    currentIndex = currentIndex - 6;
    if (row % 2 == 0) {
      ListRow line5 = (ListRow) lineContainer.getChildAt(5);
      ListRow line4 = (ListRow) lineContainer.getChildAt(4);
      lineContainer.removeView(line5);
      lineContainer.removeView(line4);
      // old
      lineContainer.getChildAt(2).setVisibility(View.GONE);
      lineContainer.getChildAt(3).setVisibility(View.GONE);
      // add at top of list
      lineContainer.addView(line4, 0);
      lineContainer.addView(line5, 0);
      line5.setVisibility(View.GONE);
      line4.setVisibility(View.GONE);
      // new
      ListRow line2 = (ListRow) lineContainer.getChildAt(2);
      line2.setSelected(false);
      ListRow line3 = (ListRow) lineContainer.getChildAt(3);
      line3.setIndex(currentIndex % 6);
      line2.setVisibility(View.VISIBLE);
      line3.setVisibility(View.VISIBLE);
      // This is the page before the new current page. On page 0 there is none, so the front pair
      // keeps its old data and stays hidden.
      int page = getCurrentPage() - 1;
      if (page >= 0) {
        // Both rows lie before the focused item, so their ranges are within size.
        line5.setData(items.subList(page * 2 * 6, (page * 2 + 1) * 6));
        line4.setData(items.subList((page * 2 + 1) * 6, (page * 2 + 2) * 6));
      } // end if
    } else {
      ListRow line2 = (ListRow) lineContainer.getChildAt(2);
      line2.setIndex(currentIndex % 6);
      lineContainer.getChildAt(3).setSelected(false);
    }
    showList();
    updatePageArrows();
  }

  /**
   * Moves focus one row down, to preIndex. From the lower row of a page it first rotates the
   * window: the previous-page pair moves to the end and is hidden, the old visible pair becomes
   * the previous page, and the next-page pair becomes visible. If the needed rows are not loaded,
   * it shows loading, sets isPreRequest and asks the listener for more, leaving currentIndex for
   * setData to update. Otherwise it moves focus and refills the new end pair with the following
   * page when that page is loaded.
   */
  private void scrollDown() {
    int row = getCurrentRow();
    // The target is one row down, clamped to the last result: with total 10 and currentIndex 2,
    // preIndex is 9, which is in row 1.
    if (currentIndex + 6 < total) {
      preIndex = currentIndex + 6;
    } else {
      preIndex = total - 1;
    }
    if (row % 2 > 0) {
      ListRow line1 = (ListRow) lineContainer.getChildAt(0);
      ListRow line2 = (ListRow) lineContainer.getChildAt(1);
      lineContainer.removeView(line1);
      lineContainer.removeView(line2);
      // old
      lineContainer.getChildAt(0).setVisibility(View.GONE);
      lineContainer.getChildAt(1).setVisibility(View.GONE);
      // add at bottom of list
      lineContainer.addView(line1);
      lineContainer.addView(line2);
      line1.setVisibility(View.GONE);
      line2.setVisibility(View.GONE);
      // new
      ListRow line3 = (ListRow) lineContainer.getChildAt(2);
      ListRow line4 = (ListRow) lineContainer.getChildAt(3);
      // data has not been loaded, and this line need loaded data
      if (this.size != total && (preIndex > this.size || this.size < (row + 3) * 6)) {
        this.showLoading();
        this.isPreRequest = true;
        notifyListener.onRefresh();
      } else {// data has been loaded, scroll down
        currentIndex = preIndex;
        line3.setIndex(currentIndex % 6);
        line4.setSelected(false);
        line3.setVisibility(View.VISIBLE);
        // The lower line stays hidden when the new row is the last row.
        if (getCurrentRow() < rowNum - 1) {
          line4.setVisibility(View.VISIBLE);
        }
        int page = getCurrentPage() + 1;// the page of line-6
        // Fills the next page only if it exists and its first row is fully loaded, or everything
        // is loaded. The first end row is capped at size.
        if (page <= pageNum - 1 && (this.size == total || this.size >= (row + 4) * 6)) {
          line1.setData(items.subList(page * 2 * 6, Math.min((page * 2 + 1) * 6, this.size)));
          if (page > pageNum || (page == pageNum && rowNum % 2 != 0)
              || this.size <= (page * 2 + 1) * 6) {
            line2.setData(null);
          } else {// load the second, if has data
            int end = (page * 2 + 2) * 6;
            if (end > this.size) {
              end = this.size;
            }
            line2.setData(items.subList((page * 2 + 1) * 6,
                end));
          }// end if else
        }// end if
      }// end if else
    } else {
      // Within a page only the focus moves, from child 2 to child 3.
      currentIndex = preIndex;
      ListRow line4 = (ListRow) lineContainer.getChildAt(3);
      line4.setIndex(currentIndex % 6);
      lineContainer.getChildAt(2).setSelected(false);
    }
    updatePageArrows();
  }

  /**
   * reload data to lines
   */
  private void refreshLines() {
    int currentRow = getCurrentRow();
    int currentPage = getCurrentPage();
    for (int i = 0; i < 6; i++) {
      ListRow line = (ListRow) lineContainer.getChildAt(i);
      if (currentPage == 0 && i <= 1) {// not show [0-1] line if first page
        line.setVisibility(View.GONE);
        continue;
      }
      // Child i shows row k = page * 2 + i - 2. On page 1, children 0–5 map to rows 0–5; on page 2
      // they map to rows 2–7.
      int k = currentPage * 2 + (i - 2);// k is line-k
      // A row with at least one loaded item is filled with up to six items; size 30 gives row 4
      // items 24–29 and clears row 5. Only children 2 and 3 are made visible.
      if (this.size > k * 6) {// has provide data of line k
        int end = this.size > (k + 1) * 6 ? (k + 1) * 6 : this.size;
        line.setData(items.subList(k * 6, end));
        if (i > 1 && i < 4) {
          line.setVisibility(View.VISIBLE);
          cardWidth = line.getViewHeight();
        } else {
          line.setVisibility(View.GONE);
        }
        // Only the row holding currentIndex gets a highlighted cell, and only while this view is
        // selected.
        if (selected && k == currentRow) {
          line.setIndex(currentIndex % 6);
        } else {
          line.setSelected(false);
        }
      } else {// no data, line k is blank
        line.clear();
        line.setVisibility(View.GONE);
      }// end if else
    }// end for i
    this.updatePageArrows();
  }

  /**
   * show up and down arrows on title bar
   */
  private void updatePageArrows() {
    /** up arrow */
    if (pageUpView == null) {
      // Both arrows are created on the first call, each 24 px high per 1920 px of width, and are
      // reused afterwards.
      pageUpView = new ImageView(context);
      pageUpView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      pageUpView.setImageDrawable(getResources().getDrawable(R.drawable.page_up));
      android.widget.FrameLayout.LayoutParams param =
          new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenWidth * 24
              / 1920);
      addView(pageUpView, param);
    }
    pageUpView.setVisibility(View.GONE);
    /** down arrow */
    if (pageDownView == null) {
      pageDownView = new ImageView(context);
      pageDownView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      pageDownView.setImageDrawable(getResources().getDrawable(R.drawable.page_down));
      android.widget.FrameLayout.LayoutParams param =
          new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenWidth * 24
              / 1920);
      // Places the down arrow 824 px below the top per 1920 of width, which is 549 at 1280 wide.
      param.setMargins(0, screenWidth * 824 / 1920, 0, 0);
      addView(pageDownView, param);
    }
    pageDownView.setVisibility(View.GONE);
    // The down arrow needs list mode and a later page, for example page 1 of 3. The up arrow
    // depends only on the page, so it can also show in other modes.
    if (getCurrentPage() < pageNum - 1 && mode == MODE_LIST) {
      pageDownView.setVisibility(View.VISIBLE);
    } else {
      pageDownView.setVisibility(View.GONE);
    }
    if (getCurrentPage() > 0) {
      pageUpView.setVisibility(View.VISIBLE);
    } else {
      pageUpView.setVisibility(View.GONE);
    }
    requestLayout();
  }

  /**
   * inputs are ready now, flush data to this
   * 
   * @param items the {@link #items }
   * @param total the {@link #total }
   */
  public void setData(List<SearchResult.SearchItem> items, int total) {
    // set Current view index to preIndex
    if (isPreRequest) {
      // Applies the target that scrollDown stored before asking for more data.
      currentIndex = preIndex;
      isPreRequest = false;
    } // end if
    this.items = items;
    this.size = (this.items == null) ? 0 : this.items.size();
    if (total < 0) {// no total provided, using the actual size of data
      this.total = this.size;
    } else {
      this.total = total;
    }
    if (this.size > 0) {
      this.showList();
      // Keeps focus inside the loaded items: with 8 loaded items, a currentIndex of 11 moves to 7.
      if (currentIndex > this.size - 1) {
        currentIndex = this.size - 1;
      } // end if
      // Ceilings: total 25 gives 4 + 1 = 5 rows and 2 + 1 = 3 pages.
      rowNum = this.total / 6 + (this.total % 6 > 0 ? 1 : 0);
      pageNum = this.total / 12 + (this.total % 12 > 0 ? 1 : 0);
      refreshLines();
    } else {
      // With no items, total is still stored, but rowNum, pageNum and the rows keep their old
      // values.
      this.showEmpty();
    }
  }


  /**
   * whether can scroll up
   */
  public boolean hasPreviousPage() {
    return getCurrentPage() > 0;
  }

  /**
   * Returns focus to the first item and refills all six rows for page 0.
   */
  public void reset() {
    currentIndex = 0;
    refreshLines();
  }

  /**
   * The loading view is created once and re-added on each call, replacing whatever the state panel
   * held.
   */
  public void showLoading() {
    lineContainer.setVisibility(View.GONE);
    mode = MODE_LOADING;
    if (loadingView == null) {
      this.loadingView = new LoadingView(context);
    }
    stateContainer.setVisibility(View.VISIBLE);
    stateContainer.setGravity(Gravity.CENTER);
    stateContainer.removeAllViews();
    LinearLayout.LayoutParams param =
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    stateContainer.addView(loadingView, param);
  }

  private LoadingView loadingView;

  public void showList() {
    lineContainer.setVisibility(View.VISIBLE);
    mode = MODE_LIST;
    stateContainer.setVisibility(View.GONE);
  }

  /**
   * The empty message is created once. The state panel is cleared before the message is added, so
   * it holds one state view at a time.
   */
  public void showEmpty() {
    lineContainer.setVisibility(View.GONE);
    mode = MODE_EMPTY;
    if (emptyView == null) {
      emptyView = new TextView(context);
      emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 35 / 1920);
      emptyView.setText(getResources().getString(R.string.search_no_data));
      emptyView.setGravity(Gravity.CENTER);
    }
    stateContainer.setVisibility(View.VISIBLE);
    stateContainer.removeAllViews();
    stateContainer.addView(emptyView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT));
  }

  /**
   * The error view takes the error click listener on first creation only, so setErrorClickListener
   * has to be called before the first showError to take effect.
   */
  public void showError() {
    lineContainer.setVisibility(View.GONE);
    mode = MODE_ERROR;
    if (errorView == null) {
      errorView = new ErrorView(context);
      errorView.setOnClickListener(errorClickListener);
    }
    stateContainer.setVisibility(View.VISIBLE);
    stateContainer.removeAllViews();
    // Carries the current focus state over to the error view.
    errorView.setSelected(this.selected);
    stateContainer.addView(errorView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT));
  }

  /**
   * An icon above a message, sized from screen width (1040 by 270 at 1920 wide); the highlight
   * background shows only while the view is selected.
   */
  private class ErrorView extends LinearLayout {

    private TextView textView;
    private ImageView iconView;

    public ErrorView(Context context) {
      super(context);
      setLayoutParams(new LayoutParams(screenWidth * 1040 / 1920, screenWidth * 270 / 1920));
      setOrientation(LinearLayout.VERTICAL);
      setGravity(Gravity.CENTER);
      iconView = new ImageView(context);
      addView(iconView, new LinearLayout.LayoutParams(55 * screenWidth / 1920, 55 * screenWidth
          / 1920));
      iconView.setImageDrawable(getResources().getDrawable(R.drawable.favourite_empty_icon));
      iconView.setScaleType(ImageView.ScaleType.FIT_XY);
      textView = new TextView(context);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35 * screenWidth / 1920);
      textView.setTextColor(Color.WHITE);
      textView.setGravity(Gravity.CENTER);
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      params.setMargins(0, 20 * screenWidth / 1920, 0, 0);
      textView.setText(getResources().getString(R.string.search_error));
      addView(textView, params);
    }

    @Override
    public void setSelected(boolean selected) {
      super.setSelected(selected);
      if (selected) {
        setBackgroundColor(getResources().getColor(R.color.search_history_text_bg));
      } else {
        setBackgroundDrawable(null);
      }
    }
  }

  /**
   * True in the two modes in which getCurrentView can return a view.
   */
  public boolean hasContent() {
    return mode == MODE_LIST || mode == MODE_ERROR;
  }

  /**
   * Same ceiling-minus-one as getCurrentPage, with rows of six: index 5 is row 0 and index 6 is
   * row 1.
   */
  public int getCurrentRow() {// row of the focused item, from 0
    int row = (currentIndex + 1) / 6 + ((currentIndex + 1) % 6 > 0 ? 1 : 0) - 1;
    return row;
  }

  /**
   * Empty and loading modes yield null.
   */
  public View getCurrentView() {
    View ret = null;
    switch (mode) {
      case MODE_EMPTY:
        break;
      case MODE_ERROR:
        ret = errorView;
        break;
      case MODE_LIST:
        ret = getCurrentLine().getCurrentView();
        break;
    }
    return ret;
  }

  /**
   * is this list is small, contains only one row
   */
  public boolean isSmallList() {
    // Based on the loaded items, not on total.
    return this.size <= 6;
  }

  /**
   * In list mode the key goes to the visible line that holds focus, chosen by row parity.
   * currentIndex follows only when that line reports a move, and the key is consumed either way.
   * Other modes return false.
   */
  public boolean moveLeft() {
    boolean ret = false;
    switch (mode) {
      case MODE_LIST:
        int row = getCurrentRow();
        if (row % 2 == 0) {// list view has two row
          ListRow line2 = (ListRow) lineContainer.getChildAt(2);
          if (line2.KeyLeft()) {
            currentIndex--;
          }
        } else {
          ListRow line3 = (ListRow) lineContainer.getChildAt(3);
          if (line3.KeyLeft()) {
            currentIndex--;
          }
        }
        ret = true;
        break;
    }
    return ret;
  }

  /**
   * Mirrors moveLeft, incrementing currentIndex when the line moves right.
   */
  public boolean moveRight() {
    boolean ret = false;
    switch (mode) {
      case MODE_LIST:
        int row = getCurrentRow();
        if (row % 2 == 0) {// list view has two row
          ListRow line2 = (ListRow) lineContainer.getChildAt(2);
          if (line2.KeyRight()) {
            currentIndex++;
          }
        } else {
          ListRow line3 = (ListRow) lineContainer.getChildAt(3);
          if (line3.KeyRight()) {
            currentIndex++;
          }
        }
        ret = true;
        break;
    }
    return ret;
  }

  /**
   * Returns false on the first row and outside list mode; otherwise it scrolls up and returns
   * true.
   */
  public boolean moveUp() {
    boolean ret = false;
    switch (mode) {
      case MODE_LIST:
        int row = getCurrentRow();
        if (row != 0) {
          scrollUp();
          ret = true;
        }
        break;
    }
    return ret;
  }

  /**
   * Returns true in all four modes. In list mode it scrolls when a lower row exists, then enlarges
   * the state panel to 844 px per 1920 of width while this view is shorter than that.
   */
  public boolean moveDown() {
    switch (mode) {
      case MODE_EMPTY:
      case MODE_ERROR:
      case MODE_LOADING:
        return true;
      case MODE_LIST:
        if (getCurrentRow() < rowNum - 1) {
          scrollDown();
        }
        if (getHeight() < screenWidth * 844 / 1920) {
          stateContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, screenWidth
              * 844 / 1920));
        }
        return true;
    }
    return false;
  }

  /**
   * set click listener of the error view
   */
  public void setErrorClickListener(OnClickListener mErrorClickListener) {
    errorClickListener = mErrorClickListener;
  }

  /**
   * set the field isTop
   * 
   * @param isTop the isTop to set
   */
  public void setIsTop(boolean isTop) {
    this.isTop = isTop;
  }

  /**
   * set click listener
   */
  public void setItemClickListener(OnClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
    for (ListRow row : lines) {
      row.setItemClickListener(itemClickListener);
    }
  }

  /**
   * set refresh listener
   */
  public void setNotify(RefreshListener notify) {
    this.notifyListener = notify;
  }

  /**
   * Every focus change resets focus to the first item. In list mode, gaining focus highlights cell
   * 0 of the line for row 0, and losing it clears the current line. errorView exists in error mode
   * because only showError sets MODE_ERROR. The panel uses normalHeight when unfocused or with six
   * items or fewer, and 844 per 1920 otherwise.
   */
  @Override
  public void setSelected(boolean selected) {
    currentIndex = 0;
    this.selected = selected;
    if (mode == MODE_ERROR) {
      errorView.setSelected(selected);
    } else if (mode == MODE_LIST) {
      if (!selected && getCurrentLine() != null) {
        getCurrentLine().setSelected(false);
      } else if (selected) {
        getCurrentLine().setIndex(currentIndex);// focus on view of currentIndex
      }
    }
    if (!selected || isSmallList()) {
      stateContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, normalHeight));
    } else {
      stateContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, screenWidth * 844
          / 1920));
    }

  }

  /**
   * Called by scrollDown when it needs results beyond those loaded; the next setData completes the
   * pending scroll.
   */
  public interface RefreshListener {
    void onRefresh();
  }

}
