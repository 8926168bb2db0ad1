/*
 * Builds a grid of item views inside a vertical ScrollView and moves one highlighted cell through
 * it for the directional calls declared by BaseFragment. onCreateView creates the ScrollView and
 * its RelativeLayout container and then calls the subclass's populate(). setItems replaces the
 * grid: it makes one view per list element, with the view class chosen by itemType, and places
 * each view with absolute margins. selectedIndex and selectedView hold the shared selection, which
 * setItems, setFocused and every move method read and update. setItems reads columns, itemWidth,
 * itemHeight, displayWidth, itemType and clickListener, so these need values before it runs.
 */
package com.sysato.tv.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.sysato.db.ApkDb.ApkDownloadInfo;
import com.sysato.tv.apps.BaseFragment;
import com.sysato.tv.models.api.AppInfo;
import com.sysato.tv.models.api.InstallNecessaryResult;
import com.sysato.tv.view.item.AppItemView;
import com.sysato.tv.view.item.DownloadItemView;
import com.sysato.tv.view.item.InstallNecessaryItemView;

import java.util.ArrayList;

public abstract class BaseListFragment extends BaseFragment {
  protected ScrollView scrollView;
  protected RelativeLayout container;
  /**
   * Views are stored row by row, so row i, column j is slot i * columns + j, and adding or
   * subtracting columns moves exactly one row.
   */
  protected View[] itemViews;
  /**
   * Each element must match itemType: AppInfo for 1, ApkDownloadInfo for 2,
   * InstallNecessaryResult.AppInfo for 3. Otherwise the cast in createItemView throws
   * ClassCastException.
   */
  protected ArrayList items;
  protected int displayWidth;
  protected int itemHeight;
  protected int itemWidth;
  protected int rowCount;
  protected View selectedView;
  /**
   * Kept across setItems calls, which clamp it to the last item; onCreateView resets it to 0.
   */
  protected int selectedIndex = 0;
  protected int columns;
  /**
   * Only 1, 2 and 3 are handled. For any other value createItemArray keeps the old array and
   * createItemView returns null.
   */
  protected int itemType;
  protected View.OnClickListener clickListener;

  private void createItemArray(int size) {
    switch (itemType) {
      case 1:
        itemViews = new AppItemView[size];
        break;
      case 2:
        itemViews = new DownloadItemView[size];
        break;
      case 3:
        itemViews = new InstallNecessaryItemView[size];
        break;
    }
  }

  /**
   * Each view gets its Integer index as a tag and the shared clickListener, so one listener can
   * serve every cell and read the position back with getTag().
   */
  private View createItemView(int index) {
    View view = null;
    switch (itemType) {
      case 1:
        view = new AppItemView(getActivity());
        view.setTag(Integer.valueOf(index));
        view.setOnClickListener(clickListener);
        ((AppItemView) view).setData((AppInfo) items.get(index));
        break;
      case 2:
        view = new DownloadItemView(getActivity());
        view.setTag(Integer.valueOf(index));
        view.setOnClickListener(clickListener);
        ((DownloadItemView) view).setData((ApkDownloadInfo) items.get(index));
        break;
      case 3:
        view = new InstallNecessaryItemView(getActivity());
        view.setTag(Integer.valueOf(index));
        view.setOnClickListener(clickListener);
        ((InstallNecessaryItemView) view).setViewDate((InstallNecessaryResult.AppInfo) items.get(index));
        break;
    }
    return view;
  }

  protected abstract void populate();

  protected void setItems(ArrayList list) {
    items = list;
    // Old views are removed first, so a null or empty list leaves the container blank while
    // itemViews and rowCount keep their previous values.
    container.removeAllViewsInLayout();
    if (items != null && items.size() > 0) {
      // Ceiling division: 10 items in 4 columns give 2 + 1 = 3 rows.
      rowCount = items.size() % columns == 0 ? items.size() / columns : (items.size() / columns) + 1;
      createItemArray(items.size());
      // A previous selection survives a reload when it is still in range; with 5 items, a
      // selectedIndex of 7 is clamped to 4.
      if (selectedIndex >= items.size()) {
        selectedIndex = items.size() - 1;
      }
      // Vertical gap scaled from a 1920-wide design: 15 at 1920, and 7 at 960 (7.5 truncated).
      int offY = 15 * displayWidth / 1920;
      // Horizontal gap between items. With displayWidth 1920, 4
      // columns and item width 300: (1424 - 1200) / 5 = 44.
      int width = (displayWidth * 1424 / 1920 - columns * itemWidth) / (columns + 1);
      for (int i = 0; i < rowCount; i++) {
        // Only the last row can be short: 10 items in 4 columns give rows of 4, 4 and 2.
        final int rowSize = columns == 1 ? 1 : (i == rowCount - 1 && items.size() % columns != 0 ? items.size() % columns
                : columns);
        for (int j = 0; j < rowSize; j++) {
          RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
          int index = i * columns + j;
          itemViews[index] = createItemView(index);
          // Column j starts at width + j * (itemWidth + width). Row i starts at 3 * offY +
          // i * (itemHeight + offY). The last row gets a larger bottom margin.
          params.setMargins((j == 0 ? width : j * itemWidth + width * (j + 1)), (i == 0 ? offY * 3
                  : offY * 3 + itemHeight * i + i * offY), 0, (i == rowCount - 1 ? offY * 4 : offY * 2));
          container.addView(itemViews[index], params);
          // Points selectedView at the rebuilt view and highlights it only while the inherited
          // focused flag is set.
          if (index == selectedIndex) {
            selectedView = itemViews[selectedIndex];
            if (focused) {
              selectedView.setSelected(true);
            }
          }
        }
      }
    }
  }

  /**
   * If setItems has not yet matched a view to selectedIndex, this takes itemViews[selectedIndex]
   * and then mirrors the focus flag onto it.
   */
  @Override
  public void setFocused(boolean selected) {
    super.setFocused(selected);
    if (selectedView == null && itemViews != null) {
      selectedView = itemViews[selectedIndex];
    }
    if (selectedView != null) {
      selectedView.setSelected(selected);
    }
  }

  /**
   * Moves only within a row. At column 0 (index % columns == 0, for example index 4 with 4
   * columns) nothing changes and false is returned.
   */
  @Override
  public boolean moveLeft() {
    boolean ret;
    if (selectedIndex > 0 && selectedIndex % columns != 0) {
      selectedView.setSelected(false);
      selectedIndex--;
      selectedView = itemViews[selectedIndex];
      selectedView.setSelected(true);
      ret = true;
    } else {
      ret = false;
    }
    return ret;
  }

  /**
   * Returns false only in the last column, and always when there is a single column. On the last
   * item of a short row it returns true without moving, so the key counts as handled.
   */
  @Override
  public boolean moveRight() {
    boolean ret;
    if (selectedIndex < items.size() && selectedIndex % columns != columns - 1) {
      if (selectedIndex != items.size() - 1 && itemViews[selectedIndex + 1] != null) {
        selectedView.setSelected(false);
        selectedIndex++;
        selectedView = itemViews[selectedIndex];
        selectedView.setSelected(true);
      }
      ret = true;
    } else {
      ret = false;
    }
    return ret;
  }

  /**
   * Steps back one row when one exists, then scrolls to the row number times the new view's
   * measured height; index 9 with 4 columns goes to 5, which is row 1. Returns true even on the
   * first row.
   */
  @Override
  public boolean moveUp() {
    int num = selectedIndex-columns;
    if (num>= 0) {
      selectedView.setSelected(false);
      selectedIndex = num;
      selectedView = itemViews[selectedIndex];
      scrollView.scrollTo(0, selectedIndex / columns * selectedView.getHeight());
      if (selectedView != null) {
        selectedView.setSelected(true);
      }
    }
    return true;
  }

  /**
   * Steps forward one row only when an item sits directly below. With 10 items and 4 columns,
   * index 7 stays put because 11 is past the end. The scroll offset uses itemHeight, and the
   * method always returns true.
   */
  @Override
  public boolean moveDown() {
    int num = selectedIndex+columns;
    if(num< items.size() && itemViews[num] != null) {
      selectedView.setSelected(false);
      selectedIndex = num;
      selectedView = itemViews[selectedIndex];
      scrollView.scrollTo(0, selectedIndex / columns * itemHeight);
      if (selectedView != null) {
        selectedView.setSelected(true);
      }
    }
    return true;
  }

  @Override
  public View getSelectedView() {
    return selectedView;
  }

  /**
   * The container parameter shadows the field, hence this.container below. selectedIndex is zeroed
   * before populate so that the new grid starts at its first cell.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    selectedIndex = 0;
    scrollView = new ScrollView(getActivity());
    scrollView.setSmoothScrollingEnabled(true);
    scrollView.setVerticalScrollBarEnabled(false);
    this.container = new RelativeLayout(getActivity());
    scrollView.addView(this.container, new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT));
    populate();
    return scrollView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    container = null;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }
}
