/*
 * Holds an array of HomeExpandGroupView rows, moves a selected item between rows and columns with
 * a smooth vertical scroll, and shows centered empty, loading and error state views. State views
 * are measured in updateContent, centered into rectangles in layoutChildren and placed in
 * onLayout; each show method leaves exactly one of them visible and hideStateViews hides all
 * three. Row moves share selectedRow, selectedColumn and currentItem: the new column is the item
 * whose screen center is nearest the old item, and the view scrolls to that row's rowOffsets entry
 * through the Scroller and computeScroll. Item clicks pass through itemClickHandler, which
 * forwards to a registered listener and reports a tracking event.
 */
package com.sysato.tv.view.grid;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;
import android.widget.Toast;

import com.sysato.tv.helper.tracking.TrackingReporter;
import com.sysato.tv.util.ToastBuilder;
import com.sysato.tv.view.EmptyInfoView;
import com.sysato.tv.view.HomeExpandGroupView;
import com.sysato.tv.view.KeyNavigable;
import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tv.view.StateErrorView;
import com.sysato.tv.view.StateLoadingView;
import com.sysato.tv.view.item.BaseItemView;
import com.sysato.tv.view.layout.LauncherLayout;
import com.sysato.tvboy.R;

/**
 * Container of scrollable item rows, with centered empty, loading and error state views.
 */
public abstract class RowContainer extends ResizableViewGroup implements KeyNavigable {

    /**
     * Index into rows; -1 means no row, as after resetSelection or moving up from the first row.
     */
    protected int selectedRow = -1;
    protected int selectedColumn;
    /**
     * Item count of the selected row, reread on each column move and used as the upper clamp.
     */
    protected int columnCount;
    protected int rowItemCount;

    protected boolean selectionInExpand = false;
    /**
     * Keeps the bottom tip to one showing per container.
     */
    private boolean bottomTipShown;

    //Rect
    protected Rect emptyRect;
    protected Rect loadingRect;
    protected Rect errorRect;
    /**
     * All per-row arrays share one length set by allocateRows.
     */
    protected Rect[] rowRects;

    public EmptyInfoView emptyView;
    public StateLoadingView loadingView;
    public StateErrorView errorView;

    /**
     * Null until a row or column move sets it; left unchanged when moving above the first row.
     */
    public View currentItem;

    //Size
    protected int emptyWidth;
    protected int emptyHeight;
    protected int loadingWidth;
    protected int loadingHeight;
    protected int errorWidth;
    protected int errorHeight;
    protected int[] rowWidths;
    protected int[] rowHeights;

    /**
     * Scroll target per row; selecting row i scrolls vertically to rowOffsets[i].
     */
    protected int[] rowOffsets;
    protected HomeExpandGroupView[] rows;
    protected LauncherLayout launcherLayout;
    protected Scroller scroller;

    private OnClickListener itemClickListener;

    public RowContainer(Context context) {
        super(context);
    }

    public RowContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateContent() {
        // Each state view is bounded by the container size, and its measured size is kept for
        // centering in layoutChildren.
        emptyView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        emptyWidth = emptyView.getMeasuredWidth();
        emptyHeight = emptyView.getMeasuredHeight();

        loadingView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        loadingWidth = loadingView.getMeasuredWidth();
        loadingHeight = loadingView.getMeasuredHeight();

        errorView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        errorWidth = errorView.getMeasuredWidth();
        errorHeight = errorView.getMeasuredHeight();
    }

    /**
     * All five arrays are replaced and share the length rowCount. Views from earlier rows stay
     * attached unless removeRows ran first.
     */
    protected void allocateRows(int rowCount) {
        rows = new HomeExpandGroupView[rowCount];
        rowRects = new Rect[rowCount];
        rowWidths = new int[rowCount];
        rowHeights = new int[rowCount];
        rowOffsets = new int[rowCount];
    }

    public abstract void refreshRows();

    /**
     * Converts an absolute target into the relative deltas Scroller expects, over 1000 ms: from
     * scrollY 0 to 300 gives dy 300. Nothing moves until computeScroll runs.
     */
    protected void smoothScrollTo(int destX, int destY) {
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int dx = destX - scrollX;
        int dy = destY - scrollY;
        scroller.startScroll(scrollX, scrollY, dx, dy, 1000);
    }

    /**
     * Default does nothing; subclasses override to place their selection when focus arrives from
     * another container.
     */
    public void focusFrom(int fromLeftRight, int fromTopBottom, RowContainer fromContainer,
                          boolean containerHasFocus) {
    }

    @Override
    public void initViews(Context context) {
        emptyView = new EmptyInfoView(context);
        emptyView.setVisibility(GONE);
        loadingView = new StateLoadingView(context);
        // Empty and error views start hidden; the loading view keeps its default visibility.
        errorView = new StateErrorView(context);
        errorView.setVisibility(GONE);
        scroller = new Scroller(context);
    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        //Layout the EmptyInfoView
        emptyRect.left = (width - emptyWidth) / 2;
        // Integer halves center each view: width 1920 and emptyWidth 400 give left 760, right
        // 1160. Loading and error views are centered the same way.
        emptyRect.right = emptyRect.left + emptyWidth;
        emptyRect.top = (height - emptyHeight) / 2;
        emptyRect.bottom = emptyRect.top + emptyHeight;

        loadingRect.left = (width - loadingWidth) / 2;
        loadingRect.right = loadingRect.left + loadingWidth;
        loadingRect.top = (height - loadingHeight) / 2;
        loadingRect.bottom = loadingRect.top + loadingHeight;

        errorRect.left = (width - errorWidth) / 2;
        errorRect.right = errorRect.left + errorWidth;
        errorRect.top = (height - errorHeight) / 2;
        errorRect.bottom = errorRect.top + errorHeight;
    }

    @Override
    public void initData() {
        // layoutChildren writes into these, so they must exist before it runs.
        emptyRect = new Rect();
        loadingRect = new Rect();
        errorRect = new Rect();
    }

    @Override
    public void bindData(Context context) {
        emptyView.setEmptyInfo(R.string.search_no_data);
    }

    protected int findNearestColumn(View currentView) {
        // Column 0 is also returned for a row with no items.
        int nearestColumn = 0;
        Rect fromRect = new Rect();
        // Only horizontal screen centers are compared, and rows[selectedRow] must already be the
        // destination row.
        currentView.getGlobalVisibleRect(fromRect);
        int fromCenterX = fromRect.centerX();
        BaseItemView[] childViewList = rows[selectedRow].childItems;
        int[] distances = new int[childViewList.length];
        if (distances.length > 0) {
            for (int i = 0; i < childViewList.length; i++) {
                Rect toRect = new Rect();
                childViewList[i].getGlobalVisibleRect(toRect);
                int distance = Math.abs(toRect.centerX() - fromCenterX);
                distances[i] = distance;
            }
            int nearestDistance = distances[0];
            // Strict less-than keeps the lowest index on ties: distances 50, 20, 20 pick column 1.
            for (int i = 1; i < distances.length; i++) {
                if (distances[i] < nearestDistance) {
                    nearestDistance = distances[i];
                    nearestColumn = i;
                }
            }
        }

        return nearestColumn;
    }

    protected void removeRows() {
        if (null != rows) {
            // Does nothing when rows is null. Null slots are skipped, and the arrays are kept
            // while rowItemCount goes to 0.
            for (HomeExpandGroupView row : rows) {
                if (null != row) {
                    removeView(row);
                }
            }
        }
        rowItemCount = 0;
    }

    @Override
    public void initChildViews() {
        addView(emptyView);
        addView(loadingView);
        addView(errorView);
    }

    @Override
    public void computeScroll() {
        // Each frame applies the current position, and postInvalidate requests another frame,
        // which calls computeScroll again until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    public void showErrorView() {
        emptyView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }

    public void hideStateViews() {
        emptyView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
    }

    /**
     * Row handed to a container receiving focus through focusFrom; GridContainer returns its
     * selected row.
     */
    public int getCurrentRow() {
        return 0;
    }

    @Override
    public View getCurrentView() {
        // May be null before any item is selected.
        return currentItem;
    }

    public void showLoadingView() {
        emptyView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
    }

    public void showEmptyView() {
        emptyView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
    }

    /**
     * Clears only the row; selectedColumn and currentItem keep their values.
     */
    public void resetSelection() {
        selectedRow = -1;
    }

    public boolean isSelectionInExpand() {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        emptyView.layout(emptyRect.left, emptyRect.top, emptyRect.right, emptyRect.bottom);
        loadingView.layout(loadingRect.left, loadingRect.top, loadingRect.right, loadingRect.bottom);
        errorView.layout(errorRect.left, errorRect.top, errorRect.right, errorRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Whatever the parent's specs, the reported size is the width and height fields.
        setMeasuredDimension(width, height);
    }

    public boolean selectPreviousColumn() {
        // Needs selectedRow to index a row; the column stops at 0 and true is always returned.
        columnCount = rows[selectedRow].getChildItemCount();
        selectedColumn--;
        if (selectedColumn < 0) {
            selectedColumn = 0;
        }
        currentItem = rows[selectedRow].getChildItem(selectedColumn);
        currentItem.setSelected(true);
        return true;
    }

    public boolean selectNextColumn() {
        // For example, with 5 items, column 4 steps to 5 and clamps back to 4.
        columnCount = rows[selectedRow].getChildItemCount();
        selectedColumn++;
        if (selectedColumn >= columnCount) {
            selectedColumn = columnCount - 1;
        }
        currentItem = rows[selectedRow].getChildItem(selectedColumn);
        currentItem.setSelected(true);
        return true;
    }

    public boolean selectPreviousRow() {
        // Leaving the first row scrolls back to the origin and clears selectionInExpand; selectedRow
        // then becomes -1 and currentItem stays on the old item.
        if (selectedRow == 0) {
            selectionInExpand = false;
            smoothScrollTo(0, 0);
        }
        // Decremented before findNearestColumn, which reads rows[selectedRow], while currentItem
        // is still the old item whose position is matched.
        selectedRow--;
        if (selectedRow < 0) {
            selectedRow = -1;
        } else {
            selectedColumn = findNearestColumn(currentItem);
            currentItem = rows[selectedRow].getChildItem(selectedColumn);
            currentItem.setSelected(true);
            smoothScrollTo(0, rowOffsets[selectedRow]);
        }
        return true;
    }

    public boolean selectNextRow() {
        selectedRow++;
        // Checked before clamping: with 3 rows, going from 1 to 2 shows the tip, and
        // showExpandBottomTips suppresses repeats.
        if(selectedRow == rows.length - 1) {
            showExpandBottomTips();
        }
        if (selectedRow >= rows.length) {
            // Past the end the index returns to the last row and the current item is highlighted
            // again without scrolling.
            selectedRow = rows.length - 1;
            currentItem.setSelected(true);
        } else {
            // Same order as selectPreviousRow: index first, nearest column measured against the
            // old item.
            selectedColumn = findNearestColumn(currentItem);
            currentItem = rows[selectedRow].getChildItem(selectedColumn);
            currentItem.setSelected(true);
            smoothScrollTo(0, rowOffsets[selectedRow]);
        }
        return true;
    }

    /**
     * One listener is kept; a later call replaces it.
     */
    public final void setItemClickListener(OnClickListener l) {
        this.itemClickListener = l;
    }

    /**
     * The external listener runs first, then a BaseItemView with a non-negative child menu id is
     * reported for tracking.
     */
    protected OnClickListener itemClickHandler = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onClick(v);
            }
            if (v instanceof BaseItemView) {
                int menuId = ((BaseItemView) v).getChildMenuId();
                if (menuId >= 0) {
                    trackRowClick(context, menuId);
                }
            }
        }
    };

    /**
     * Negative ids are ignored; otherwise the id becomes a JSON extra posted as a homepage child
     * menu click.
     */
    public static void trackRowClick(Context context, int menuId) {
        if (menuId >= 0) {
            String extra = TrackingReporter.buildIdJson(context, menuId);
            TrackingReporter.postHomepageChildMenuClick(extra);
        }
    }


    public void setLauncherLayout(LauncherLayout launcherLayout) {
        this.launcherLayout = launcherLayout;
    }

    protected void showExpandBottomTips() {
        if (bottomTipShown) {
            return;
        }
        // The flag is set after the toast and never reset in this class.
        ToastBuilder.showToast(context, getResources().getString(R.string.expand_bottom_tips), Toast.LENGTH_LONG);
        bottomTipShown = true;
    }

}
