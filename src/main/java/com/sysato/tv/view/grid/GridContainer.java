/*
 * Lays out a block of subclass-made item views, getColumnNum() columns by getRowNum() rows, inside
 * an inset content area, and moves one highlighted cell with the arrow-key callbacks. Sizes flow
 * in steps: updateContent measures an item from initViews to get the cell size, layoutChildren
 * turns that and contentRect into per-cell rectangles from initData, and onMeasure and onLayout
 * apply them. The indices selectedGridColumn and selectedGridRow are the shared state: key
 * handlers step them, then moveSelection clears every highlight, corrects a landing on a hidden
 * item and highlights the result. Showing a state view hides all items, and hideStateViews
 * restores them and reselects the first cell.
 */
package com.sysato.tv.view.grid;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * Page of item views laid out in a fixed grid of columns and rows.
 */
public abstract class GridContainer extends RowContainer {

    /**
     * Cell height, computed in updateContent from the container height, the content insets and
     * itemPadding.
     */
    protected int itemHeight;
    /**
     * Cell width, taken from the first item's measured width at itemHeight and used for every
     * cell.
     */
    protected int itemWidth;
    /**
     * Vertical gap between rows and above the first row; horizontal gaps are computed separately
     * in layoutChildren.
     */
    protected int itemPadding;
    /**
     * -1 in either index means nothing is selected; code checks both before indexing itemViews.
     */
    protected int selectedGridColumn = -1;
    protected int selectedGridRow = -1;
    /**
     * Insets of the item area, filled by the initContentRect hook; null until updateContent first
     * runs.
     */
    protected Rect contentRect;
    /**
     * Indexed [column][row].
     */
    public View[][] itemViews;
    protected Rect[][] itemRects;

    public GridContainer(Context context) {
        super(context);
    }

    // direction: 0 up, 1 down, 2 left, 3 right, -1 none
    private boolean moveSelection(int direction, boolean selected) {
        // Clearing every item first leaves at most one highlighted item once this returns.
        int columnNum = getColumnNum();
        int rowNum = getRowNum();
        for (int i = 0; i < columnNum; i++) {
            for (int j = 0; j < rowNum; j++) {
                itemViews[i][j].setSelected(false);
            }
        }

        // Corrections run only when isGridFocusable finds the landed item hidden and no state view
        // shown; directions 0, 2 and -1 keep the caller's indices.
        if (selectedGridColumn >= 0 && selectedGridRow >= 0) {
            if (isGridFocusable()) {
                switch (direction) {
                    case 1: {
                        // Landed on a hidden item: take the last visible one in that row, else step back up
                        boolean visible = false;
                        // For example, with 4 columns and only columns 0 and 1 shown in the new
                        // row, a landing at column 3 moves to column 1.
                        for (int i = columnNum - 1; i >= 0; i--) {
                            visible = itemViews[i][selectedGridRow].isShown();
                            if (visible) {
                                selectedGridColumn = i;
                                break;
                            }
                        }
                        if (!visible) {
                            selectedGridRow--;
                        }
                        break;
                    }
                    // Right onto a hidden cell steps up a row, clamped at 0, and on row 0 also
                    // back a column; from (2,1), KeyRight gives (3,1), then (3,0), then (2,0).
                    case 3:
                        selectedGridRow--;
                        if (selectedGridRow < 0) {
                            selectedGridRow = 0;
                        }
                        if (selectedGridRow == 0) {
                            selectedGridColumn--;
                        }
                        if (selectedGridColumn < 0) {
                            selectedGridColumn = 0;
                        }
                        break;
                    default:
                        break;
                }
            }

            if (selected) {
                itemViews[selectedGridColumn][selectedGridRow].setSelected(true);
            }
        }

        return true;
    }

    private void setItemsVisibility(int visibility) {
        int columnNum = getColumnNum();
        int rowNum = getRowNum();
        for (int i = 0; i < columnNum; i++) {
            for (int j = 0; j < rowNum; j++) {
                itemViews[i][j].setVisibility(visibility);
            }
        }
    }

    @Override
    public boolean KeyBottom() {
        // The bound is getTotalRow, not getRowNum; at the last row nothing changes and false is
        // returned.
        if (selectedGridRow == getTotalRow() - 1) {
            return false;
        } else {
            selectedGridRow++;
            return moveSelection(1, true);
        }
    }

    @Override
    public boolean KeyLeft() {
        // At column 0 nothing changes and false is returned; direction 2 has no correction in
        // moveSelection.
        if (selectedGridColumn == 0) {
            return false;
        } else {
            selectedGridColumn--;
            return moveSelection(2, true);
        }
    }

    @Override
    public boolean KeyRight() {
        if (selectedGridColumn == getColumnNum() - 1) {
            return false;
        } else {
            selectedGridColumn++;
            return moveSelection(3, true);
        }
    }

    @Override
    public boolean KeyTop() {
        // Direction 0 has no correction, so the cell above is used as is.
        if (selectedGridRow != 0) {
            selectedGridRow--;
            return moveSelection(0, true);
        } else {
            return false;
        }
    }

    @Override
    public void updateContent() {
        super.updateContent();
        // A fresh Rect is passed each time, so without an initContentRect override all insets are
        // 0.
        contentRect = new Rect();
        initContentRect(contentRect);

        itemPadding = getItemLinePadding();
        // Height left after insets and rowNum + 1 gaps, split evenly: height 600, insets 20 and
        // 20, padding 10, 2 rows give (600 - 40 - 30) / 2 = 265.
        itemHeight = (height - contentRect.top - contentRect.bottom - (getRowNum() + 1) * itemPadding) / getRowNum();
        // Only the first item is measured, with free width and exact height, and its width is used
        // for all cells.
        itemViews[0][0].measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        itemWidth = itemViews[0][0].getMeasuredWidth();
    }

    @Override
    public void focusFrom(int fromLeftRight, int fromTopBottom, RowContainer fromContainer, boolean containerHasFocus) {
        // The row is not checked against this grid's rows; fromLeftRight values other than 0 and 1
        // keep the current column.
        selectedGridRow = (fromContainer == null ? 0 : fromContainer.getCurrentRow());
        // 0: entering from the left, 1: entering from the right
        if (fromLeftRight == 0) {
            selectedGridColumn = 0;
        } else if (fromLeftRight == 1) {
            selectedGridColumn = getColumnNum() - 1;
        }
        // fromTopBottom is passed as the moveSelection direction, and containerHasFocus decides
        // whether the item is highlighted.
        moveSelection(fromTopBottom, containerHasFocus);
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);
        int columnNum = getColumnNum();
        int rowNum = getRowNum();
        itemViews = new View[columnNum][rowNum];
        for (int i = 0; i < columnNum; i++) {
            for (int j = 0; j < rowNum; j++) {
                itemViews[i][j] = createItemView(context);
            }
        }
    }

    protected void initContentRect(Rect contentRect) {
    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        super.layoutChildren(changed, l, t, r, b);
        int columnNum = getColumnNum();
        int rowNum = getRowNum();

        // Free width is split into columnNum + 1 equal gaps, including both edges: width 1000, no
        // insets, 4 columns of 200 give 200 / 5 = 40, so column i starts at 40 + i * 240.
        int padding = (width - contentRect.left - contentRect.right
                - columnNum * itemWidth) / (columnNum + 1);

        for (int i = 0; i < columnNum; i++) {
            for (int j = 0; j < rowNum; j++) {
                itemRects[i][j].left = contentRect.left + padding + i * (itemWidth + padding);
                itemRects[i][j].right = itemRects[i][j].left + itemWidth;
                // Rows use the fixed itemPadding instead, starting one gap below the top inset.
                itemRects[i][j].top = contentRect.top + itemPadding + j * (itemHeight + itemPadding);
                itemRects[i][j].bottom = itemRects[i][j].top + itemHeight;
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        int columnNum = getColumnNum();
        int rowNum = getRowNum();
        // One Rect per cell, written in place by layoutChildren and read by onLayout.
        itemRects = new Rect[columnNum][rowNum];
        for (int i = 0; i < columnNum; i++) {
            for (int j = 0; j < rowNum; j++) {
                itemRects[i][j] = new Rect();
            }
        }

    }

    protected int getItemLinePadding() {
        return 0;
    }

    protected abstract View createItemView(Context context);

    protected boolean isGridFocusable() {
        // True with no selection; otherwise true only when no state view is shown and the selected
        // item is not shown, the case moveSelection corrects.
        return selectedGridColumn < 0 || selectedGridRow < 0 || (!emptyView.isShown() &&
                !loadingView.isShown() && !errorView.isShown()
                && !itemViews[selectedGridColumn][selectedGridRow].isShown());
    }

    @Override
    public void initChildViews() {
        int columnNum = getColumnNum();
        int rowNum = getRowNum();
        for (int i = 0; i < columnNum; i++) {
            for (int j = 0; j < rowNum; j++) {
                // Items are added before super adds the state views, so the state views come later
                // in child order and draw over them.
                addView(itemViews[i][j]);
            }
        }
        super.initChildViews();
    }

    @Override
    public void showErrorView() {
        setItemsVisibility(GONE);
        super.showErrorView();
    }

    @Override
    public void hideStateViews() {
        setItemsVisibility(VISIBLE);
        // Direction -1 highlights the first cell without any correction.
        selectedGridColumn = 0;
        selectedGridRow = 0;
        moveSelection(-1, true);
        super.hideStateViews();
    }

    protected abstract int getColumnNum();

    protected abstract int getRowNum();

    protected abstract int getTotalRow();

    @Override
    public int getCurrentRow() {
        return selectedGridRow;
    }

    @Override
    public View getCurrentView() {
        // Only the error view triggers the fallback to the container itself; empty and loading
        // views do not.
        if (!errorView.isShown() && selectedGridColumn >= 0
                && selectedGridRow >= 0) {
            return itemViews[selectedGridColumn][selectedGridRow];
        }
        return this;
    }

    @Override
    public void showLoadingView() {
        setItemsVisibility(GONE);
        super.showLoadingView();
    }

    @Override
    public void showEmptyView() {
        setItemsVisibility(GONE);
        super.showEmptyView();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int columnNum = getColumnNum();
        int rowNum = getRowNum();
        for (int i = 0; i < columnNum; i++) {
            for (int j = 0; j < rowNum; j++) {
                itemViews[i][j].layout(itemRects[i][j].left, itemRects[i][j].top,
                        itemRects[i][j].right, itemRects[i][j].bottom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int columnNum = getColumnNum();
        int rowNum = getRowNum();
        for (int i = 0; i < columnNum; i++) {
            for (int j = 0; j < rowNum; j++) {
                // Sizes come from the last updateContent.
                itemViews[i][j].measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    public void removeAllViews() {
        selectedGridColumn = -1;
        selectedGridRow = -1;
        super.removeAllViews();
    }

    @Override
    public void setSelected(boolean selected) {
        // Turning on selects (0,0) only when nothing is selected, keeping an existing cell;
        // turning off sets -1 indices, so moveSelection just removes every highlight.
        if (selected) {
            if (selectedGridColumn < 0 || selectedGridRow < 0) {
                selectedGridColumn = 0;
                selectedGridRow = 0;
                moveSelection(-1, true);
            }
        } else {
            if (selectedGridColumn >= 0 && selectedGridRow >= 0) {
                selectedGridColumn = -1;
                selectedGridRow = -1;
                moveSelection(-1, false);
            }
        }
    }
}
