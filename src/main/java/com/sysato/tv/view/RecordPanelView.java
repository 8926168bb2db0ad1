/*
 * Shows records in pages of two rows of six, or, when there are none, an empty hint with optional
 * recommendations, or a loading spinner. mode is 0 for loading, 1 for hint and recommendations,
 * and 2 for the list. setData derives row and page counts and picks list or hint. selectedIndex is
 * the one cursor; row and page are computed from it. Up and down keys reorder six reused rows
 * inside listContainer so that children 2 and 3 show the current page while children 0–1 and 4–5
 * already hold the previous and next pages. The two containers overlap in the frame and are
 * switched by visibility.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.tv.models.api.SearchRecommendModel;
import com.sysato.tvboy.R;

import java.util.ArrayList;
import java.util.List;

/** Panel for showing records. */
public class RecordPanelView extends FrameLayout {
  /**
   * In list mode this is a position in records; in recommend mode setFocused sets it as a position
   * in recommendItems.
   */
  private int selectedIndex = 0;
  private boolean focused = false;
  private int mode;
  private LoadingView loadingView;
  private EmptyHintView emptyHintView;
  private SearchRecommendView recommendList;
  private android.view.View.OnClickListener recommendClickListener;
  /**
   * Set by whichever click-listener setter ran last; showRecommend reads it only when it first
   * builds the hint, so it must be set before then.
   */
  private int recordType = 0;
  private Context context;
  private int dataCount;
  private int unusedFlag = 0;
  // Six row views; children 2 and 3 form the visible page, the others hold the neighbouring pages.
  private RecordRowView lines[];
  private ArrayList records;
  private LinearLayout listContainer;
  private LinearLayout contentContainer;
  private int screenWidth;
  private List<SearchRecommendModel.SearchRecommendItem> recommendItems;
  /**
   * Derived in setData: rowCount rounds dataCount/6 up and pageCount rounds dataCount/12 up.
   */
  private int rowCount = 0;
  private int pageCount = 0;
  private ImageView pageUpIcon;
  private ImageView pageDownIcon;
  /**
   * Height of a visible row, taken in refreshPage; it places the page-down arrow only when that
   * arrow is first created.
   */
  private int itemHeight;

  public RecordPanelView(Context context) {
    super(context);
    this.context = context;

    // Holds the spinner or the hint and recommendations; listContainer holds the rows. Both fill
    // the frame.
    contentContainer = new LinearLayout(this.context);
    contentContainer.setGravity(Gravity.CENTER);
    contentContainer.setOrientation(LinearLayout.VERTICAL);
    addView(
        contentContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    listContainer = new LinearLayout(this.context);
    listContainer.setGravity(Gravity.CENTER_HORIZONTAL);
    listContainer.setOrientation(LinearLayout.VERTICAL);
    addView(
        listContainer,
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    lines = new RecordRowView[6];
    for (int i = 0; i < 6; i++) {
      lines[i] = new RecordRowView(context);
      listContainer.addView(lines[i]);
    }

    screenWidth = getResources().getDisplayMetrics().widthPixels;
  }

  private RecordRowView getCurrentLine() {
    // Row parity picks the slot: e.g. selectedIndex 8 is row 1, odd, so child 3, the lower row of
    // the page.
    return (RecordRowView) listContainer.getChildAt(this.getCurrentRow() % 2 + 2);
  }

  private int getCurrentPage() {
    // Equals selectedIndex/12 for non-negative indexes: 11 gives 1+0-1 = 0, and 12 gives 1+1-1 =
    // 1.
    return (selectedIndex + 1) / 12
        + ((selectedIndex + 1) % 12 > 0 ? 1 : 0)
        - 1;
  }

  private int getCurrentRow() {
    // Equals selectedIndex/6: 5 gives 0 and 6 gives 1.
    return (selectedIndex + 1) / 6 + ((selectedIndex + 1) % 6 > 0 ? 1 : 0) - 1;
  }

  /**
   * Callers must ensure the cursor is not on row 0; keyUp checks this.
   */
  private void scrollUp() {
    int row = getCurrentRow();
    selectedIndex -= 6;
    // An even row is the top row of its page, so moving up enters the previous page: children 4
    // and 5 are moved to the front, the preloaded previous page shifts into slots 2 and 3, and the
    // old current page moves to 4 and 5.
    if (0 == row % 2) {
      RecordRowView line0 = (RecordRowView) listContainer.getChildAt(5);
      RecordRowView line1 = (RecordRowView) listContainer.getChildAt(4);
      listContainer.removeView(line0);
      listContainer.removeView(line1);
      listContainer.getChildAt(2).setSelected(false);
      listContainer.getChildAt(2).setVisibility(View.GONE);
      listContainer.getChildAt(3).setSelected(false);
      listContainer.getChildAt(3).setVisibility(View.GONE);
      listContainer.addView(line1, 0);
      listContainer.addView(line0, 0);
      line0.setVisibility(View.GONE);
      line0.setSelected(false);
      line1.setVisibility(View.GONE);
      line1.setSelected(false);

      RecordRowView line2 = (RecordRowView) listContainer.getChildAt(2);
      line2.setSelected(false);
      RecordRowView line3 = (RecordRowView) listContainer.getChildAt(3);
      // After the jump the cursor sits in the lower row of the previous page, in the same column.
      line3.setIndex(selectedIndex % 6);

      line2.setVisibility(View.VISIBLE);
      line3.setVisibility(View.VISIBLE);

      int page = getCurrentPage();
      // Reloads slots 0 and 1 with the page before the new one. Earlier pages are always full, so
      // the sublists need no clamping. On page 0 nothing is loaded.
      if (--page >= 0) {
        line0.setData(records.subList(page * 2 * 6, (page * 2 + 1) * 6));
        line1.setData(records.subList((page * 2 + 1) * 6, (page * 2 + 2) * 6));
      }
    } else {
      ((RecordRowView) listContainer.getChildAt(2)).setIndex(selectedIndex % 6);
      listContainer.getChildAt(3).setSelected(false);
    }
    updatePageArrows();
  }

  private void scrollDown() {
    int row = getCurrentRow();
    // Clamps to the last record: with 15 records, index 10 becomes 14 instead of 16, which can
    // change the column.
    if (selectedIndex + 6 < dataCount) selectedIndex += 6;
    else {
      selectedIndex = dataCount - 1;
    }
    // An odd row is the bottom row of its page, so down enters the next page: slots 0 and 1 are
    // moved to the end and the preloaded next page shifts into slots 2 and 3.
    if (row % 2 > 0) {
      RecordRowView line0 = (RecordRowView) listContainer.getChildAt(0);
      RecordRowView line1 = (RecordRowView) listContainer.getChildAt(1);
      listContainer.removeView(line0);
      listContainer.removeView(line1);
      listContainer.getChildAt(0).setSelected(false);
      listContainer.getChildAt(0).setVisibility(View.GONE);
      listContainer.getChildAt(1).setSelected(false);
      listContainer.getChildAt(1).setVisibility(View.GONE);
      listContainer.addView(line0);
      listContainer.addView(line1);
      line0.setVisibility(View.GONE);
      line0.setSelected(false);
      line1.setVisibility(View.GONE);
      line1.setSelected(false);

      RecordRowView line2 = (RecordRowView) listContainer.getChildAt(2);
      line2.setIndex(selectedIndex % 6);
      RecordRowView line3 = (RecordRowView) listContainer.getChildAt(3);
      line2.setVisibility(View.VISIBLE);

      // When the new row is the last row, the next page has only one row, so its second slot stays
      // hidden.
      if (getCurrentRow() != rowCount - 1) {
        line3.setVisibility(View.VISIBLE);
        line3.setSelected(false);
      } else {
        line3.setVisibility(View.GONE);
      }

      int page = getCurrentPage();
      // Loads the page after the new one into the recycled slots, clamped to dataCount. E.g. 30
      // records (5 rows, 3 pages): on reaching page 1, row 4 gets records 24–29, and the second
      // row is skipped because the last page has an odd row count.
      if (++page <= pageCount - 1) {
        line0.setData(
            records.subList(
                page * 2 * 6,
                (page * 2 + 1) * 6 < dataCount ? (page * 2 + 1) * 6 : dataCount));
        if (page < pageCount - 1 || page == pageCount - 1 && rowCount % 2 == 0)
          line1.setData(
              records.subList(
                  (page * 2 + 1) * 6,
                  ((page * 2 + 2) * 6 < dataCount ? (page * 2 + 2) * 6 : dataCount)));
      }
    } else {
      ((RecordRowView) listContainer.getChildAt(3)).setIndex(selectedIndex % 6);
      listContainer.getChildAt(2).setSelected(false);
    }

    updatePageArrows();
  }

  /**
   * Rebuilds all six slots from records for the current page. Child i shows row page*2+i-2, so on
   * page 1 child 0 shows records 0–5. Only slots 2 and 3 are made visible.
   */
  private void refreshPage() {
    int row = getCurrentRow();
    int page = getCurrentPage();
    RecordRowView line = null;
    for (int i = 0; i < 6; i++) {
      line = (RecordRowView) listContainer.getChildAt(i);
      // Page 0 has no previous page, so slots 0 and 1 are just hidden.
      if (0 == page && i <= 1) {
        line.setVisibility(View.GONE);
        continue;
      }
      int lineRow = page * 2 + (i - 2);
      // Slots past the last row are hidden; the last row gets a shorter sublist, e.g. 3 items when
      // dataCount is 15 and the row starts at 12.
      if (dataCount > lineRow * 6) {
        int end = dataCount > (lineRow + 1) * 6 ? (lineRow + 1) * 6 : dataCount;
        line.setData(records.subList(lineRow * 6, end));
        if (i > 1 && i < 4) {
          line.setVisibility(View.VISIBLE);
          itemHeight = line.getViewHeight();
        } else {
          line.setVisibility(View.GONE);
        }
        if (focused && lineRow == row) {
          line.setSelected(true);
        } else {
          line.setSelected(false);
        }
      } else {
        line.setVisibility(View.GONE);
      }
    }
    updatePageArrows();
  }

  private void updatePageArrows() {
    // The arrows are created once. The page-down arrow's top margin is fixed then: two rows less
    // 20 design pixels, e.g. 2*300-20 = 580 on a 1920-wide screen.
    if (pageUpIcon == null) {
      pageUpIcon = new ImageView(context);
      pageUpIcon.setScaleType(ScaleType.FIT_CENTER);
      pageUpIcon.setImageDrawable(getResources().getDrawable(R.drawable.page_up));
      LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, screenWidth * 24 / 1920);
      addView(pageUpIcon, lp);
      pageUpIcon.setVisibility(View.GONE);
    }
    if (pageDownIcon == null) {
      pageDownIcon = new ImageView(context);
      pageDownIcon.setScaleType(ScaleType.FIT_CENTER);
      pageDownIcon.setImageDrawable(getResources().getDrawable(R.drawable.page_down));
      LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, screenWidth * 24 / 1920);
      lp.setMargins(0, itemHeight * 2 - screenWidth * 20 / 1920, 0, 0);
      addView(pageDownIcon, lp);
      pageDownIcon.setVisibility(View.GONE);
    }
    // Arrows appear only when a page exists below or above the current one.
    if (getCurrentPage() < pageCount - 1) {
      pageDownIcon.setVisibility(View.VISIBLE);
    } else {
      pageDownIcon.setVisibility(View.GONE);
    }
    if (getCurrentPage() > 0) {
      pageUpIcon.setVisibility(View.VISIBLE);
    } else {
      pageUpIcon.setVisibility(View.GONE);
    }
  }

  public void showLoading() {
    mode = 0;
    // The spinner is created once and reused by later calls.
    if (loadingView == null) loadingView = new LoadingView(this.context);
    listContainer.setVisibility(View.INVISIBLE);
    contentContainer.setVisibility(View.VISIBLE);
    contentContainer.removeAllViewsInLayout();
    contentContainer.addView(loadingView);
  }

  /**
   * Snaps the cursor to the top row of the current page, then to that row's last item (clamped to
   * the last record) when fromDown is true, or to its first item otherwise. E.g. index 14 with
   * fromDown gives 17, or 15 if there are only 16 records.
   */
  public void setFocused(boolean f, boolean fromDown) {
    if (!f && getCurrentView() != null && getCurrentView().isSelected()) {
      getCurrentView().setSelected(false);
      if (getCurrentLine() != null) getCurrentLine().setSelected(false);
    }
    // Moving from an odd row back by six puts the cursor in slot 2, the page's top row, which is
    // the slot highlighted below.
    if (this.getCurrentRow() % 2 != 0) selectedIndex -= 6;
    if (fromDown) {
      int count = (1 + selectedIndex / 6) * 6;
      if (count >= dataCount) selectedIndex = dataCount - 1;
      else selectedIndex = count - 1;
    } else {
      selectedIndex = selectedIndex / 6 * 6;
    }
    focused = f;
    if (!f && getCurrentView() != null && getCurrentView().isSelected()) {
      getCurrentView().setSelected(false);
      if (getCurrentLine() != null) getCurrentLine().setSelected(f);
    } else if (f) {
      // In recommend mode the cursor becomes a position in the recommendations: the last one when
      // fromDown is true, the first otherwise. showRecommend then rebuilds the content with that
      // index.
      if (recommendItems != null && mode == 1) {
        if (fromDown) selectedIndex = recommendItems.size() - 1;
        else selectedIndex = 0;
        showRecommend();
        recommendList.setIndex(selectedIndex);
        recommendList.setSelected(true);
      } else if (mode == 2) {
        ((RecordRowView) listContainer.getChildAt(2)).setIndex(selectedIndex % 6);
      }
    }
  }

  /**
   * Only switches visibility; the rows keep the data from the last refresh.
   */
  public void showList() {
    mode = 2;
    listContainer.setVisibility(View.VISIBLE);
    contentContainer.setVisibility(View.INVISIBLE);
  }

  public void showRecommend() {
    mode = 1;
    // The hint and the recommendation list are built only on the first call, so the hint text
    // keeps the recordType current at that time.
    if (emptyHintView == null) {
      emptyHintView = new EmptyHintView(context);
      switch (recordType) {
        case 0:
          emptyHintView.setEmptyText(getResources().getString(R.string.all_empty_history));
          break;
        case 1:
          emptyHintView.setEmptyText(getResources().getString(R.string.all_empty_favourite));
          break;
        case 2:
          emptyHintView.setEmptyText(getResources().getString(R.string.all_empty_download));
          break;
      }
      recommendList = new SearchRecommendView(context);
      recommendList.setItemCLickListener(recommendClickListener);
      if (recommendItems != null) {
        recommendList.setData(recommendItems);
      } else {
        recommendList.setVisibility(View.INVISIBLE);
      }
    }
    listContainer.setVisibility(View.INVISIBLE);
    contentContainer.setVisibility(View.VISIBLE);
    contentContainer.removeAllViewsInLayout();
    // The hint is 230 design pixels high beside recommendations and 750 without them, so it fills
    // the space alone; on a 1280-wide screen that is 1093×153 or 1093×500.
    contentContainer.addView(
        emptyHintView,
      new LinearLayout.LayoutParams(
            screenWidth * 1640 / 1920,
            recommendItems != null ? screenWidth * 230 / 1920 : screenWidth * 750 / 1920));
    if (recommendItems != null) {
      contentContainer.addView(
          recommendList,
          new LinearLayout.LayoutParams(screenWidth, screenWidth * 573 / 1920));
      recommendList.setVisibility(View.VISIBLE);
      recommendList.setData(recommendItems);
      recommendList.setIndex(selectedIndex);
      recommendList.requestLayout();
    }
  }

  public boolean isShowingList() {
    // True whenever a focusable list is on screen: the record rows, or recommendations in
    // recommend mode.
    return (mode == 2) || (mode == 1 && recommendItems != null);
  }

  public boolean isShowingRecommend() {
    return mode == 1;
  }

  /**
   * Returns true when the move was handled. In list mode the cursor moves only if the row accepted
   * the move; in recommend mode the list keeps its own index and selectedIndex is unchanged.
   */
  public boolean keyLeft() {
    if (getCurrentView() != null) {
      if (mode == 1 && recommendItems != null) {
        return recommendList.KeyLeft();
      }
      if (mode == 2 && getCurrentLine().KeyLeft()) {
        selectedIndex--;
        return true;
      }
    }
    return false;
  }

  public boolean keyRight() {
    if (getCurrentView() != null) {
      if (mode == 1 && recommendItems != null) {
        return recommendList.KeyRight();
      }
      if (mode == 2 && getCurrentLine().KeyRight()) {
        selectedIndex++;
        return true;
      }
    }
    return false;
  }

  public View getCurrentView() {
    return mode == 1 && recommendItems != null
        ? recommendList.getCurrentView()
        : getCurrentLine() != null ? getCurrentLine().getCurrentView() : null;
  }

  /**
   * Returns false from recommendations (after clearing their highlight) and from the top row, so
   * the caller can move focus out of the panel.
   */
  public boolean keyUp() {
    if (getCurrentView() != null) {
      if (mode == 1 && recommendItems != null) {
        recommendList.setSelected(false);
        return false;
      } else if (mode == 2 && 0 != getCurrentRow()) {
        scrollUp();
        return true;
      }
    }
    return false;
  }

  /**
   * Down is consumed whenever a current item exists, even on the last row or in recommendations;
   * it returns false only when nothing is current.
   */
  public boolean keyDown() {
    boolean res = true;
    if (getCurrentView() != null) {
      if (mode == 1 && recommendItems != null) return res;
      else if (mode == 2 && getCurrentRow() != rowCount - 1) scrollDown();
    } else {
      res = false;
    }

    return res;
  }

  public void setData(ArrayList datas) {
    records = datas;
    dataCount = records == null ? 0 : records.size();
    if (dataCount > 0) {
      // Clamps a cursor kept from earlier data into the new range, so a shorter list does not
      // leave it past the end.
      if (selectedIndex > dataCount - 1) selectedIndex = dataCount - 1;
      if (selectedIndex < 0) selectedIndex = 0;

      // Example: 30 records give 5 rows and 3 pages.
      rowCount = dataCount / 6 + (dataCount % 6 > 0 ? 1 : 0);
      pageCount = dataCount / (2 * 6) + (dataCount % (2 * 6) > 0 ? 1 : 0);

      showList();
      refreshPage();
    } else {
      showRecommend();
    }
  }

  public void setDownloadCLickListener(android.view.View.OnClickListener l) {
    recordType = 2;
    for (RecordRowView line : lines) {
      line.setDownloadCLickListener(l);
    }
  }

  public void setFavouriteCLickListener(android.view.View.OnClickListener l) {
    recordType = 1;
    for (RecordRowView line : lines) {
      line.setFavouriteCLickListener(l);
    }
  }

  public void setRecommendClickListener(android.view.View.OnClickListener l) {
    this.recommendClickListener = l;
  }

  public void setRecommendData(List<SearchRecommendModel.SearchRecommendItem> recommend) {
    // Null or empty input is ignored, so any earlier recommendations stay.
    if (recommend == null || recommend.size() <= 0) return;
    recommendItems = recommend;
    if (recommendList != null) {
      recommendList.setData(recommendItems);
      recommendList.setVisibility(View.VISIBLE);
    }
  }

  public void setRecordCLickListener(android.view.View.OnClickListener l) {
    recordType = 0;
    for (RecordRowView line : lines) {
      line.setRecordCLickListener(l);
    }
  }

  /**
   * Centred column with an icon above a line of white text on the hint background colour; sizes
   * scale from a 1920-pixel-wide design.
   */
  private class EmptyHintView extends LinearLayout {
    private TextView textView;
    private ImageView iconView;

    public EmptyHintView(Context context) {
      super(context);
      LayoutParams lp =
          new LayoutParams(screenWidth * 1640 / 1920, screenWidth * 230 / 1920);
      lp.setMargins(0, screenWidth * 30 / 1920, 0, 0);
      setLayoutParams(lp);
      setOrientation(LinearLayout.VERTICAL);
      setBackgroundColor(getResources().getColor(R.color.search_history_text_bg));
      setGravity(Gravity.CENTER);

      iconView = new ImageView(context);
      lp = new LayoutParams( screenWidth * 55 / 1920, screenWidth * 55 / 1920);
      addView(iconView, lp);
      iconView.setImageDrawable(getResources().getDrawable(R.drawable.favourite_empty_icon));
      iconView.setScaleType(ScaleType.FIT_XY);

      textView = new TextView(context);
      // Sized in raw pixels: 35 design pixels become 23 px on a 1280-wide screen.
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 35 / 1920);
      textView.setTextColor(Color.WHITE);
      lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      lp.setMargins(0, screenWidth * 20 / 1920, 0, 0);
      addView(textView, lp);
    }

    public void setEmptyText(String title) {
      textView.setText(title);
    }
  }
}
