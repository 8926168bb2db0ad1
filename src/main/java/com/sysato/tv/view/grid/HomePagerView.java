/*
 * Lays out a nine-slot home launcher grid and the expandable group rows beneath it, and moves the
 * selection among them with directional keys. Slot 0 is a large tile on the left; slots 1–2 and
 * 3–4 form two small rows to its right; slots 5–8 form a bottom row of four. setData fills the
 * slots and rebuilds them when a "history" entry needs a record view, while setExpendData adds the
 * rows once. onMeasure scales sizes from the view width and height; onLayout then places the grid
 * and stacks the rows under it. The key handlers share selectedIndex, currentItem and
 * pendingIndex, and they hand off to the row selection from the parent class once the selection
 * passes below the grid.
 */
package com.sysato.tv.view.grid;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.sysato.tv.models.api.HomePagerBaseResult;
import com.sysato.tv.models.api.HomePagerExpandBaseResult;
import com.sysato.tv.view.HomeExpandGroupView;
import com.sysato.tv.view.item.BaseItemView;
import com.sysato.tv.view.item.LauncherItemView;
import com.sysato.tv.view.item.LauncherRecordItemView;

public class HomePagerView extends RowContainer {

    private static final String TAG = HomePagerView.class.getSimpleName();

    /**
     * The nine grid tiles. Their array positions match the slot numbers that the key handlers use.
     */
    private View[] itemViews;

    /**
     * Layout rectangles for the tiles, filled in by layoutItems and applied in onLayout.
     */
    private Rect[] itemRects;

    private Rect tempRect;

    private HomePagerBaseResult pagerResult;

    /**
     * Group data passed to setExpendData; each entry becomes one HomeExpandGroupView row.
     */
    private HomePagerExpandBaseResult.Data[] expendData;

    /**
     * Left padding of tile 0's background. Measured sizes add it on both sides, and layout
     * subtracts it again, so neighbouring tiles overlap by their padding.
     */
    private int padding;

    private View currentView;

    /**
     * Slot that holds the LauncherRecordItemView, or -1 when no slot does. initViews reads it to
     * decide which slot gets the record view.
     */
    private int historyIndex = -1;

    private boolean expanded;

    private int selectedIndex;

    /** 显示区域的高度 **/
    private int viewHeight;

    /** 显示区域的宽度 **/
    private int viewWidth;

    private int rowWidth;

    private int wideWidth;

    /** itemLayout X 方向左边的空余宽度 **/
    private int leftMargin;

    private int firstItemWidth;

    private int firstItemHeight;

    private int itemWidth;

    private int itemHeight;

    private int verticalGap;

    private int horizontalGap;

    private int bottomGap;

    private int[] itemWidths;

    private int[] itemHeights;

    /**
     * Target slot for a downward move out of the bottom grid row. An index of 9 or more tells
     * KeyBottom to enter the expanded rows.
     */
    private int pendingIndex = -1;

    public HomePagerView(Context context) {
        this(context, null);
    }

    public HomePagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        initViews(context, attrs, 0);
    }

    /**
     * Removes all children, then rebuilds the nine tiles. The record view goes in slot
     * historyIndex and is given no click listener or index. Any data already stored is applied
     * again, and padding is read from tile 0's background.
     */
    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        removeAllViewsInLayout();

        itemViews = new View[9];
        itemRects = new Rect[9];
        itemWidths = new int[9];
        itemHeights = new int[9];
        for (int i = 0; i < itemViews.length; i++) {
            if (i == historyIndex) {
                currentView = new LauncherRecordItemView(this.context);
                itemViews[i] = currentView;
            } else {
                currentView = new LauncherItemView(context);
                currentView.setOnClickListener(itemClickHandler);
                itemViews[i] = currentView;
                ((LauncherItemView) itemViews[i]).setIndex(i);
            }
            currentView.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                }
            });
            tempRect = new Rect();
            itemRects[i] = tempRect;
            addView(itemViews[i]);
        }

        // setData can call back into this method. On that pass, pagerResult is already set, so the
        // new views get their data here.
        if (pagerResult != null) {
            setData(pagerResult);
        }
        Rect temp = new Rect();
        if (itemViews != null && itemViews.length != 0 && itemViews[0] != null) {
            Drawable originalBg = itemViews[0].getBackground();
            originalBg.getPadding(temp);
        }
        padding = temp.left;
    }

    /**
     * Places slots 0–2 from left to right in row 0, slots 3–4 in row 1, and slots 5–8 in row 2; k
     * counts the slot across all rows. In row 1, slot 3 starts after item 0's right edge and slot
     * 4 after item 1's, so both sit under slots 1 and 2. Then the expand rows are stacked below
     * the last tile.
     */
    private void layoutItems() {
        int i = 0, j = 0, k = 0;
        int itemTop = verticalGap * 2 - padding;
        int itemBottom = 0;
        for (i = 0; i < 3; i++) {
            int itemLeft = leftMargin - padding;
            for (j = 0; j < 4; j++) {
                // Row 0 takes only three slots (0, 1, 2) and row 1 only two (3, 4).
                if (i == 0 && j == 3) {
                    continue;
                } else if (i == 1 && j == 2) {
                    break;
                }
                if (i == 1) {
                    itemRects[k].left = itemRects[j].right + horizontalGap - padding * 2;
                } else {
                    itemRects[k].left = itemLeft;
                }
                itemRects[k].top = itemTop;
                itemRects[k].right = itemRects[k].left + itemWidths[k];
                itemRects[k].bottom = itemRects[k].top + itemHeights[k];
                itemBottom = itemRects[k].bottom;
                itemLeft += itemWidths[k] + horizontalGap - padding * 2;
                k++;
                // Keeps k at slot 8 after the last tile, so itemHeights[k] below stays inside the
                // array.
                if (k >= itemViews.length) {
                    k = itemViews.length - 1;
                }
            }
            // itemHeights[k] uses the next row's first slot. For example, after row 0 it adds slot
            // 3's small height, not slot 0's large one.
            itemTop += itemHeights[k] + verticalGap - padding * 2;
        }

        int len = rows == null ? 0 : rows.length;
        // The expand rows begin one verticalGap below the bottom edge of the last tile placed.
        itemTop = itemBottom + verticalGap;
        for (i = 0; i < len; i++) {
            rowRects[i].left = 0;
            rowRects[i].top = itemTop;
            rowRects[i].right = rowRects[i].left + rowWidths[i];
            rowRects[i].bottom = rowRects[i].top + rowHeights[i];
            itemTop += rowHeights[i];
            // This is the distance between the row bottom plus twice bottomGap and the view
            // height, kept non-negative.
            rowOffsets[i] = Math.abs(rowRects[i].bottom + bottomGap * 2 - viewHeight);
        }

    }

    @Override
    public boolean KeyBottom() {
        boolean result = false;
        // A record tile may move focus inside itself first; the grid moves only when it declines.
        if (currentItem != null && currentItem instanceof LauncherRecordItemView) {
            if (((LauncherRecordItemView) itemViews[selectedIndex]).KeyBottom()) {
                result = true;
                return result;
            }
        }

        currentItem.setSelected(false);
        // Slot 0 goes down to 5, slots 1–2 to 3–4, and slots 3–4 to 7–8. Slots 5–8 keep their
        // index and set pendingIndex to 9–12, which points below the grid.
        if (selectedIndex == 0) {
            selectedIndex += 5;
        } else if (selectedIndex <= 2) {
            selectedIndex += 2;
        } else if (selectedIndex <= 4) {
            selectedIndex += 4;
        } else if (selectedIndex > 4) {
            pendingIndex = selectedIndex + 4;
        }

        // The selection enters the expand rows only when rows exist and the target is past slot 8.
        // Otherwise it stays on, or returns to, itemViews[selectedIndex].
        if (expanded && pendingIndex >= itemViews.length) {
            selectionInExpand = true;
            result = selectNextRow();
        } else {
            currentItem = itemViews[selectedIndex];
            currentItem.setSelected(true);
            result = true;
        }
        return result;
    }

    @Override
    public boolean KeyLeft() {
        boolean result = false;

        if (currentItem != null) {
            currentItem.setSelected(false);
        }
        // While the selection is in the expand rows, left moves between columns there instead of
        // between tiles.
        if (expanded && selectionInExpand) {
            result = selectPreviousColumn();
        } else {
            if (currentItem != null) {
                if (currentItem instanceof LauncherItemView) {
                    selectedIndex = ((LauncherItemView) currentItem).getIndex();
                } else {
                    selectedIndex = historyIndex;
                }
            }
            // Slots 0 and 5 are on the left edge, so the key is not handled here.
            if (selectedIndex <= 0) {
                result = false;
                return result;
            }

            if (selectedIndex == 5) {
                result = false;
                return result;
            }

            if (currentItem != null) {
                currentItem.setSelected(false);
            }
            // Slot 3 sits beside the tall slot 0, so moving left from it goes to 0 rather than 2.
            if (selectedIndex == 3) {
                selectedIndex = 0;
            } else {
                selectedIndex--;
            }
            currentItem = itemViews[selectedIndex];
            currentItem.setSelected(true);
            result = true;
        }
        return result;
    }

    @Override
    public boolean KeyRight() {
        boolean result = false;
        if (currentItem != null) {
            currentItem.setSelected(false);
        }
        // While the selection is in the expand rows, right moves between columns there.
        if (expanded && selectionInExpand) {
            result = selectNextColumn();
        } else {
            if (currentItem != null) {
                if (currentItem instanceof LauncherItemView) {
                    selectedIndex = ((LauncherItemView) currentItem).getIndex();
                } else {
                    selectedIndex = historyIndex;
                }
            }
            if (selectedIndex < 0) {
                result = false;
                return result;
            }

            // Slots 2, 4 and 8 end their rows, so right is not handled; any other slot moves to
            // the next index.
            if (selectedIndex == 2 || selectedIndex == 4 || selectedIndex == 8) {
                result = false;
                return result;
            }
            if (currentItem != null) {
                currentItem.setSelected(false);
            }

            selectedIndex++;
            currentItem = itemViews[selectedIndex];
            currentItem.setSelected(true);
            result = true;
        }
        return result;
    }

    @Override
    public boolean KeyTop() {
        boolean result = false;

        if (currentItem != null && currentItem instanceof LauncherRecordItemView) {
            if (((LauncherRecordItemView) itemViews[selectedIndex]).KeyTop()) {
                result = true;
                return result;
            }
        }

        if (currentItem != null) {
            currentItem.setSelected(false);
        }
        if (expanded && selectionInExpand) {
            // Leaving the first expand row reselects the grid tile that was last selected before
            // the parent class moves the row selection.
            if (selectedRow == 0) {
                currentItem = itemViews[selectedIndex];
                currentItem.setSelected(true);
            }
            result = selectPreviousRow();
            return result;
        } else {
            pendingIndex = 0;
        }

        if (selectedIndex < 0) {
            result = false;
            return result;
        }

        // Slots 0–2 are in the top row (index / 3 is 0), so up is not handled.
        if (selectedIndex / 3 <= 0) {
            result = false;
            return result;
        }

        if (currentItem != null) {
            currentItem.setSelected(false);
        }

        // Slots 3–4 go up to 1–2, slots 5–6 go up to the tall slot 0, and slots 7–8 go up to 3–4.
        if (selectedIndex <= 4) {
            selectedIndex -= 2;
        } else if (selectedIndex <= 6) {
            selectedIndex = 0;
        } else {
            selectedIndex -= 4;
        }

        currentItem = itemViews[selectedIndex];
        currentItem.setSelected(true);
        result = true;
        return result;
    }

    @Override
    public void focusFrom(int direct, int direction, RowContainer from, boolean containerHasFocus) {

        // Entering this container, direct 0 starts at slot 0 and direct 1 at slot 2. Any other
        // value keeps the previous index.
        if (direct == 0) {
            selectedIndex = 0;
        } else if (direct == 1) {
            selectedIndex = 2;

        }
        // When containerHasFocus is true, only the chosen slot is marked selected. The lines after
        // the loop then select that slot's item in either case.
        for (int i = 0; i < itemViews.length; i++) {
            if (itemViews[i] != null) {
                itemViews[i].setSelected(containerHasFocus && i == selectedIndex);
            }
        }
        currentItem = itemViews[selectedIndex];
        currentItem.setSelected(true);
    }

    /**
     * Passes the page-level selected state to every LauncherItemView tile.
     */
    public void applyPageStatus(boolean isSelected) {
        setPageItemStatus(isSelected);
    }

    @Override
    public boolean canRefresh() {
        return super.canRefresh();
    }

    /**
     * A record tile reports its own inner focused view instead of itself.
     */
    @Override
    public View getCurrentView() {
        View view = null;
        if (currentItem != null) {
            if (currentItem instanceof LauncherRecordItemView) {
                view = ((LauncherRecordItemView) currentItem).getCurrentView();
            } else {
                view = currentItem;
            }
        }
        return view;
    }

    /**
     * Returns -1 when no slot is a record tile.
     */
    public int getRecordIndex() {
        return historyIndex;
    }

    @Override
    public void refreshRows() {
        // Returns the selection to slot 0, unless the container is deselected (index -1), and
        // scrolls to the top.
        if (selectedIndex != -1) {
            itemViews[selectedIndex].setSelected(false);
            selectedIndex = 0;
        }
        smoothScrollTo(0, 0);
    }

    @Override
    public void resetSelection() {
        super.resetSelection();
        smoothScrollTo(0, 0);
        selectionInExpand = false;

        if (currentItem != null) {
            currentItem.setSelected(false);
        }
        selectedIndex = pendingIndex = 0;
        currentItem = itemViews[selectedIndex];
        currentItem.setSelected(true);
    }

    @Override
    public boolean isSelectionInExpand() {
        return selectionInExpand;
    }

    /**
     * Places each tile, then each expand row, using the rectangles just computed by layoutItems.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems();
        for (int i = 0; i < itemViews.length; i++) {
            itemViews[i].layout(itemRects[i].left, itemRects[i].top, itemRects[i].right, itemRects[i].bottom);
        }

        int len = rows == null ? 0 : rows.length;
        for (int i = 0; i < len; i++) {
            rows[i].layout(rowRects[i].left, rowRects[i].top, rowRects[i].right, rowRects[i].bottom);
        }
    }

    /**
     * Sizes are scaled from a 1920×1080 design. For example, at a width of 1280 a small tile is
     * 400*1280/1920 = 266 wide (integer division), and at 1920, leftMargin is (1920 − 1660) / 2 =
     * 130. Tile heights and gaps scale with the width; only bottomGap scales with the height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        bottomGap = 70 * viewHeight / 1080;

        rowWidth = 1700 * viewWidth / 1920;
        wideWidth = 800 * viewWidth / 1920;
        itemWidth = 400 * viewWidth / 1920;
        itemHeight = 240 * viewWidth / 1920;
        firstItemWidth = 820 * viewWidth / 1920;
        firstItemHeight = 500 * viewWidth / 1920;
        horizontalGap = 20 * viewWidth / 1920;
        verticalGap = 20 * viewWidth / 1920;
        int itemsLayoutWidth = 1660 * viewWidth / 1920;
        leftMargin = (viewWidth - itemsLayoutWidth) / 2;

        for (int i = 0; i < itemViews.length; i++) {
            if (i == 0) {
                // Each tile is enlarged by its background padding on both sides; layoutItems takes
                // the same amount back when spacing the tiles.
                itemWidths[i] = firstItemWidth + padding * 2;
                itemHeights[i] = firstItemHeight + padding * 2;
            } else {
                itemWidths[i] = itemWidth + padding * 2;
                itemHeights[i] = itemHeight + padding * 2;
            }
            itemViews[i].measure(MeasureSpec.makeMeasureSpec(itemWidths[i], MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeights[i], MeasureSpec.EXACTLY));
        }

        int len = rows == null ? 0 : rows.length;
        for (int i = 0; i < len; i++) {
            // Each row is measured unconstrained first to get its natural size, then measured
            // again at exactly that size.
            rows[i].measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Row indexes follow the nine grid slots, so they start at 9.
            rows[i].setIndex(i + 9);
            rowWidths[i] = rows[i].getMeasuredWidth();
            rowHeights[i] = rows[i].getMeasuredHeight();
            rows[i].measure(MeasureSpec.makeMeasureSpec(rowWidths[i], MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rowHeights[i], MeasureSpec.EXACTLY));
        }
    }

    public void setCurIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * Fills up to nine slots in order, ignoring entries past index 8. If a "history" entry falls
     * on a slot without a record view, or an ordinary entry falls on one with a record view, the
     * tiles are rebuilt with the matching historyIndex. The loop then stops, because initViews
     * re-applies the stored data to the new tiles. Null or empty input leaves everything
     * unchanged.
     */
    public void setData(HomePagerBaseResult result) {
        if (result == null || result.data == null || result.data.length <= 0) {
            return;
        }
        pagerResult = result;
        int len = result.data.length;
        int i = 0;
        for (i = 0; i < len; i++) {
            if (i >= 9) {
                return;
            }
            View view = itemViews[i];
            if (result.data[i].type.equals("history")) {
                if (view instanceof LauncherRecordItemView) {
                    continue;
                } else {
                    // Rebuild the item views so the history slot becomes a record item
                    historyIndex = i;
                    initViews(context, null, -1);
                    refreshLayout();
                    break;
                }

            }
            if (!(view instanceof LauncherItemView)) {
                // Rebuild the item views so the former history slot becomes an ordinary item
                historyIndex = -1;
                initViews(context, null, -1);
                refreshLayout();
                break;
            }
            ((LauncherItemView) view).setData(result.data[i]);
            view.setTag(result.data[i]);
        }
        setSelected(true);
    }

    /**
     * Builds the expand rows only once; later calls return while expanded is true. Child items
     * across all rows get one running index that starts at 0 and each gets the shared click
     * handler.
     */
    public void setExpendData(HomePagerExpandBaseResult result) {
        if (result == null || result.data == null || result.data.length <= 0) {
            return;
        }
        if (expanded) return;

        expanded = true;
        expendData = result.data;
        removeRows();
        int len = expendData.length;
        allocateRows(len);
        int index = 0;
        for (int i = 0; i < len; i++) {
            rows[i] = new HomeExpandGroupView(context);
            rowRects[i] = new Rect();
            addView(rows[i]);
            rows[i].setData(expendData[i]);
            // rowItemCount grows by this row's child count, in addition to any total it already
            // held.
            rowItemCount = rowItemCount + rows[i].getChildItemCount();
            int childCount = rows[i].getChildItemCount();
            for (int j = 0; j < childCount; j++) {
                BaseItemView childView = rows[i].childItems[j];
                if (childView != null) {
                    childView.setIndex(index);
                    childView.setOnClickListener(itemClickHandler);
                }
                index++;
            }
        }
    }

    /**
     * Updates the page-selected flag only on LauncherItemView tiles; a record tile is left
     * unchanged.
     */
    public void setPageItemStatus(boolean selected) {
        for (View view : itemViews) {
            if (view instanceof LauncherItemView) {
                ((LauncherItemView) view).setPageItemSelected(selected);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {

        // Before selecting or deselecting, selectedIndex is recomputed from the current item: its
        // own index, or historyIndex when it is a record tile.
        if (currentItem != null) {
            if (currentItem instanceof LauncherItemView) {
                selectedIndex = ((LauncherItemView) currentItem).getIndex();
            } else {
                selectedIndex = historyIndex;
            }
        }
        if (selected) {
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            // For a record tile, the selected item becomes the view inside it, not the tile
            // itself.
            if (selectedIndex == historyIndex) {
                currentItem = ((LauncherRecordItemView) itemViews[selectedIndex]).getCurrentView();
            } else {
                currentItem = itemViews[selectedIndex];
            }
            if (currentItem != null) {
                currentItem.setSelected(true);
            }
        } else {
            // Deselecting clears the index to -1 and currentItem to null. Slots 1–8 are then
            // flagged: skipUnselectAnimation on ordinary tiles, attached on the record tile. Slot
            // 0 is left unflagged.
            if (selectedIndex >= 0 && currentItem != null) {
                currentItem.setSelected(false);
            }
            selectedIndex = -1;
            currentItem = null;

            for (int i = 0; i < itemViews.length; i++) {
                if (itemViews[i] == null || i == 0) {
                    continue;
                }
                if (itemViews[i] != null) {
                    if (itemViews[i] instanceof LauncherItemView) {
                        ((LauncherItemView) itemViews[i]).skipUnselectAnimation = true;
                    } else {
                        LauncherRecordItemView liv = (LauncherRecordItemView) itemViews[i];
                        liv.attached = true;
                    }
                }

            }

        }
    }

}
