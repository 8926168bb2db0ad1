/*
 * Lays out a launcher grid of seven tiles in two rows. Tile 0 spans both rows, and the second row
 * is shifted one cell right to sit beside it. Below the grid it can stack expand rows built from a
 * second data set. updateContent derives every size from the screen width, onMeasure applies those
 * sizes, layoutChildren turns them into itemBounds and rowRects, and onLayout places the children
 * there. The Key* methods move selectedIndex and currentItem between tiles, and hand off to
 * RowContainer's row navigation once selectionInExpand is set. A single Scroller, advanced in
 * computeScroll, scrolls horizontally so the selected tile stays in view.
 */
package com.sysato.tv.view.grid;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import com.sysato.tv.models.api.HomePagerBaseResult;
import com.sysato.tv.models.api.HomePagerExpandBaseResult;
import com.sysato.tv.view.HomeExpandGroupView;
import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tv.view.item.BaseItemView;
import com.sysato.tv.view.item.LauncherItemView;

public class HomePagerView2 extends RowContainer {

    private static final String TAG = HomePagerView2.class.getSimpleName();
    int itemWidth;
    int doubleWidth;
    int doubleHeightWidth;
    int singleWidth;
    int pairWidth;
    int scrollMargin;
    int bigWidth;
    int bigHeight;
    private int threeItemWidth;
    private int twoItemWidth;
    int horizontalGap;
    int verticalGap;
    private int bottomGap;
    private HomePagerExpandBaseResult.Data[] expandData;
    /**
     * Set by the first non-empty setExpendData call and never cleared in this class. While it is
     * false, every key stays inside the tile grid.
     */
    private boolean expandLoaded;
    private int measuredWidth;
    private int measuredHeight;
    private int contentWidth;
    private int previousIndex;
    private int scrollRange;
    private HomePagerBaseResult.Data[] pagerData;
    private View.OnClickListener itemClickListener;
    /**
     * Holds the scroll animation. animateScrollBy and smoothScrollTo start from its final position
     * rather than the current scroll, so requests made mid-animation chain onto the pending
     * target.
     */
    private Scroller tileScroller;
    LauncherItemView[] items;
    /**
     * Tile rectangles in content coordinates. layoutChildren fills them; onLayout and the scroll
     * helpers read them.
     */
    private Rect[] itemBounds;
    int[] itemWidths;
    int[] itemHeights;
    /**
     * Left padding of the tile background. Tile sizes add it on both sides so the drawable's
     * padding sits outside the content cell.
     */
    int itemPaddingLeft;
    /**
     * Index of the selected tile (0 to 6), or -1 when none is selected. While the selection is in
     * the expand rows, it keeps the tile last used in the grid.
     */
    private int selectedIndex;

    // 0: single cell, 1: double width, 2: double height
    private static final int[] ITEM_KINDS = {
            2, 1, 0, 0, 0, 1, 0
    };

    /**
     * While true, KeyTop consumes the key without moving, and setSelected(true) sets currentItem
     * without highlighting or scrolling.
     */
    public boolean locked = false;

    public HomePagerView2(Context context) {
        this(context, null);
    }

    public HomePagerView2(Context context, AttributeSet attrs) {
        super(context, attrs);


        tileScroller = new Scroller(context);

        // All four tile arrays share one index and match the seven entries of ITEM_KINDS.
        items = new LauncherItemView[7];
        itemBounds = new Rect[7];
        itemWidths = new int[7];
        itemHeights = new int[7];

        for (int i = 0; i < 7; i++) {
            LauncherItemView item = new LauncherItemView(context);
            items[i] = item;
            if (items[i] != null) {
                items[i].setOnClickListener(itemClickHandler);
                // Storing the index lets the Key* methods recover selectedIndex from currentItem.
                items[i].setIndex(i);
                addView(items[i]);
                itemBounds[i] = new Rect();
            }
        }

        Rect rect = new Rect();

        // Reads the padding of tile 0's background, so LauncherItemView must have a background
        // drawable once constructed; every tile is treated as having that same padding.
        items[0].getBackground().getPadding(rect);

        itemPaddingLeft = rect.left;

        // -1 means no tile is selected until focus or a selection call arrives.
        selectedIndex = -1;


    }

    /**
     * Scrolls right only when the selected tile's right edge lies past the visible area, and moves
     * so that edge ends scrollMargin inside it. Example: screen 1920, scrollX 0, right 2000,
     * margin 125 scrolls by 205. Returns whether a scroll started, and needs selectedIndex >= 0.
     */
    private boolean scrollRight(int duration) {
        boolean result = false;
        if (itemBounds[selectedIndex].right > ResizableViewGroup.screenWidth + getScrollX()) {
            tileScroller.startScroll(getScrollX(), 0, (itemBounds[selectedIndex].right - ResizableViewGroup.screenWidth -
                    getScrollX() + scrollMargin), 0, duration);
            invalidate();
            result = true;
        }

        return result;
    }

    /**
     * Mirror of scrollRight: when the scroll offset is past the tile's left edge, scrolls back to
     * leave scrollMargin before it. Example: scrollX 300, left 250, margin 125 gives a delta of
     * -175.
     */
    private boolean scrollLeft(int duration) {
        boolean result = false;
        if (getScrollX() > itemBounds[selectedIndex].left) {
            tileScroller.startScroll(getScrollX(), 0, itemBounds[selectedIndex].left - getScrollX() - scrollMargin,
                    0, duration);
            invalidate();
            result = true;
        }

        return result;
    }

    private boolean scrollRightDefault() {
        return scrollRight(250);
    }


    private boolean scrollLeftDefault() {
        return scrollLeft(250);
    }


    @Override
    public boolean KeyBottom() {
        boolean result = false;
        previousIndex = twoItemWidth;
        if (currentItem != null) {
            currentItem.setSelected(false);
        }

        // Tiles 4 to 6 form the bottom row, and tile 0 spans both rows, so both count as the last
        // row. For example, 5 / 4 + 1 = 2.
        boolean lastRow = (selectedIndex / 4 + 1 >= 2);
        if (selectedIndex == 0) {
            lastRow = true;
        }

        // Going down from the last row enters the expand rows once they exist; otherwise the move
        // stays in the grid.
        if (expandLoaded && lastRow) {
            selectionInExpand = true;
        }

        if (expandLoaded && selectionInExpand) {
            result = selectNextRow();
        } else {

            if (currentItem != null) {
                selectedIndex = ((LauncherItemView) currentItem).getIndex();
            }
            if (selectedIndex >= 0) {

                // With no expand rows below, the last row re-highlights the current tile and the
                // key is not consumed.
                if (lastRow) {
                    currentItem.setSelected(true);
                } else {
                    if (selectedIndex == 7) {
                        selectedIndex = 6;
                    }

                    if ((items[selectedIndex] != null) && (items[selectedIndex + 4 - 1] != null) && (selectedIndex != 0)) {


                        if (currentItem != null) {
                            currentItem.setSelected(false);
                        }

                        // Moving down adds 3, mirroring KeyTop: 1 -> 4, 2 -> 5, 3 -> 6.
                        selectedIndex = selectedIndex + 3;
                        currentItem = items[selectedIndex];
                        currentItem.setSelected(true);

                        result = true;

                    }
                }

            }

        }


        return result;
    }

    @Override
    public boolean KeyLeft() {
        boolean result = false;


        if (expandLoaded && selectionInExpand) {
            result = selectPreviousColumn();
        } else {

            if (currentItem != null) {
                selectedIndex = ((LauncherItemView) currentItem).getIndex();
            }


            if (selectedIndex < 0) {
                return false;
            }


            // Only index 4 matches here. The second row begins beside tile 0, so moving left from
            // 4 jumps to 0.
            if (selectedIndex % 4 == 0 && selectedIndex > 0) {
                currentItem = items[selectedIndex];
                if (currentItem != null) {
                    currentItem.setSelected(false);
                }
                currentItem = items[0];
                selectedIndex = 0;

                if (currentItem != null) {
                    currentItem.setSelected(true);
                }
                scrollLeftDefault();

                result = true;

            } else if (selectedIndex % 4 != 0) {
                if (currentItem != null) {
                    currentItem.setSelected(false);
                }

                // Inside a row, left is index minus one, e.g. 6 -> 5. Tile 0 matches neither
                // branch, so the key is not consumed there.
                selectedIndex = selectedIndex - 1;
                currentItem = items[selectedIndex];
                if (currentItem != null) {
                    currentItem.setSelected(true);
                }
                scrollLeftDefault();
                result = true;
            }

        }


        return result;
    }

    @Override
    public boolean KeyRight() {
        boolean result = false;

        if (expandLoaded && selectionInExpand) {
            result = selectNextColumn();
        } else {

            if (currentItem != null) {
                selectedIndex = ((LauncherItemView) currentItem).getIndex();
            }


            if (selectedIndex < 0) {
                return false;
            }


            // Index 3 ends the first row and 6 ends the second, so right from either is not
            // consumed. Otherwise it moves to index plus one, e.g. 0 -> 1 or 4 -> 5.
            if (selectedIndex % 4 != 3 && selectedIndex != 6) {
                if (currentItem != null) {
                    currentItem.setSelected(false);
                }

                selectedIndex = selectedIndex + 1;

                if (selectedIndex != 7) {

                    currentItem = items[selectedIndex];
                    if (currentItem != null) {
                        currentItem.setSelected(true);
                    }
                    scrollRightDefault();
                    result = true;

                }

            }

        }

        return result;
    }


    @Override
    public boolean KeyTop() {
        boolean result = false;
        if (expandLoaded && selectionInExpand) {
            // From the first expand row, the tile last selected in the grid is highlighted again
            // before selectPreviousRow runs.
            if (selectedRow == 0) {
                currentItem = items[selectedIndex];
                currentItem.setSelected(true);
            }
            result = selectPreviousRow();
        } else {


            if (currentItem != null) {
                selectedIndex = ((LauncherItemView) currentItem).getIndex();
            }


            if (selectedIndex >= 0) {
                // Moving up subtracts 3: 4 -> 1, 5 -> 2, 6 -> 3.
                if (selectedIndex / 4 > 0) {
                    if ((items[selectedIndex] != null) && (items[selectedIndex - 3] != null)) {

                        // When locked, the key is still consumed but the selection stays where it
                        // is.
                        if (!locked) {
                            if (currentItem != null) {
                                currentItem.setSelected(false);
                            }

                            selectedIndex = selectedIndex - 3;
                            currentItem = items[selectedIndex];
                            currentItem.setSelected(true);
                        }

                        result = true;
                    }
                }

            }

        }

        return result;
    }

    @Override
    public void updateContent() {
        super.updateContent();
        // Tile metrics scale with display width. At 1920 pixels, horizontalGap is 20 and itemWidth
        // is 318 (integer division of 1920 * 1326 / 8000), so pairWidth is 656.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        scrollMargin = width * 502 / 8000;
        horizontalGap = screenWidth * 20 / 1920;
        itemWidth = screenWidth * 1326 / 8000;
        verticalGap = screenWidth * 20 / 1920;
        pairWidth = 2 * itemWidth + horizontalGap;
        singleWidth = itemWidth;
        doubleWidth = itemWidth;
        doubleHeightWidth = 2 * itemWidth + horizontalGap;


        // bigWidth and bigHeight scale with the view height instead of the width.
        bigWidth = height * 198 / 838;
        bigHeight = height * 118 / 838;
        threeItemWidth = 3 * itemWidth + 2 * horizontalGap;
        twoItemWidth = 2 * itemWidth + horizontalGap;

        bottomGap = screenHeight * 70 / 1080;


        // Content spans two single cells plus a three-cell block with two gaps: at 1920 that is
        // 636 + 994 + 40 = 1670. scrollMargin then becomes (1920 - 1670) / 2 = 125 when
        // ResizableViewGroup.screenWidth is also 1920. This value replaces the one set above and
        // is the one the scroll helpers use.
        contentWidth = itemWidth * 2 + threeItemWidth + horizontalGap * 2;
        scrollMargin = (ResizableViewGroup.screenWidth - contentWidth) / 2;

        for (int i = 0; i < 7; i++) {
            if (items[i] == null) {
                if (i - 4 >= 0) {
                    itemWidths[i] = itemWidths[i - 4];
                }
                continue;
            }

            // Each tile's size comes from its ITEM_KINDS entry, widened by the background padding
            // on both sides. Kind 2 is one cell wide and two cells plus a gap tall; kind 1 is two
            // cells plus a gap wide and one cell tall.
            if (ITEM_KINDS[i] == 0) {
                itemWidths[i] = itemWidth + 2 * itemPaddingLeft;
                itemHeights[i] = itemWidth + 2 * itemPaddingLeft;
            } else if (ITEM_KINDS[i] == 1) {
                itemWidths[i] = pairWidth + 2 * itemPaddingLeft;
                itemHeights[i] = singleWidth + 2 * itemPaddingLeft;
            } else if (ITEM_KINDS[i] == 2) {
                itemWidths[i] = doubleWidth + 2 * itemPaddingLeft;
                itemHeights[i] = doubleHeightWidth + 2 * itemPaddingLeft;
            }
        }

        scrollRange = width - 2 * scrollMargin;
    }

    @Override
    public void smoothScrollTo(int x, int y) {
        // Measures the delta from the scroller's final position rather than getScrollX, so a call
        // during an animation retargets it to end at (x, y).
        int endScrollX = tileScroller.getFinalX();
        int endScrollY = tileScroller.getFinalY();

        animateScrollBy(x - endScrollX, y - endScrollY);
    }

    @Override
    public void focusFrom(int focusSide, int direction, RowContainer previousContainer, boolean containerHasFocus) {
        // Side 0 enters at the first tile and side 1 at the top-right tile (index 3). Any other
        // side keeps the previous index. A tile is highlighted only when containerHasFocus is
        // set.
        if (focusSide == 0) {
            selectedIndex = 0;
        } else if (focusSide == 1) {
            selectedIndex = 3;
        }

        for (int i = 0; i < 7; i++) {
            if (items[i] != null) {
                items[i].setSelected(containerHasFocus && i == selectedIndex);
            }
        }
    }


    public void setPagerData(HomePagerBaseResult data, OnClickListener onClickListener) {
        // Null or empty data leaves the tiles and the listener untouched.
        if (data != null && data.data != null && data.data.length > 0) {

            setItemClickListener(onClickListener);
            pagerData = data.data;

            int count = data.data.length;
            // At most seven entries are bound; with fewer, the remaining tiles keep their earlier
            // data. Each tile's tag is its data entry.
            for (int i = 0; (i < count) && (i < 7); i++) {
                LauncherItemView item = items[i];
                item.setData(pagerData[i]);
                item.setTag(pagerData[i]);
            }
        }
    }

    public void setPageSelected(boolean isSelected) {
        setPageItemStatus(isSelected);
    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        // Centres five cell widths and four gaps on screen. At 1920 this is (1920 - 80 - 1590) / 2
        // = 125, matching scrollMargin.
        int startX = (ResizableViewGroup.screenWidth - 4 * horizontalGap - 5 * itemWidth) / 2;
        // Positions are shifted back by the background padding so the visible content, not the
        // padded view, lands on the grid.
        int top = horizontalGap * 2 - itemPaddingLeft;
        int bottom = 0;
        int itemIndex = 0;
        for (int i = 0; i < 2; i++) {
            // the second row starts one cell further right
            int left = i == 0 ? startX - itemPaddingLeft : startX + itemWidth + horizontalGap - itemPaddingLeft;

            for (int j = 0; j < 4; j++) {

                // The second row has only three tiles, so the loop stops at index 7.
                if (itemIndex == 7) {
                    break;
                }

                if (itemBounds[itemIndex] != null) {
                    itemBounds[itemIndex].left = left;
                    itemBounds[itemIndex].right = itemBounds[itemIndex].left + itemWidths[itemIndex];
                    itemBounds[itemIndex].top = top;
                    itemBounds[itemIndex].bottom = itemBounds[itemIndex].top + itemHeights[itemIndex];
                    bottom = itemBounds[itemIndex].bottom;
                }

                // Advances by the padded width minus both paddings plus one gap, so visible
                // contents sit exactly horizontalGap apart.
                left = left + itemWidths[itemIndex] + horizontalGap - itemPaddingLeft * 2;

                itemIndex++;

            }

            // Rows are one cell plus a gap apart, which is the extra height tile 0 gets from its
            // two-row size.
            top = top + itemWidth + horizontalGap;

        }

        int rowCount = rows != null ? rows.length : 0;
        // Expand rows stack below the last laid-out tile (index 6), each directly under the
        // previous one with no gap.
        int startY = bottom + verticalGap;
        for (int i = 0; i < rowCount; i++) {
            rowRects[i].left = 0;
            rowRects[i].top = startY;
            rowRects[i].right = rowRects[i].left + rowWidths[i];
            rowRects[i].bottom = rowRects[i].top + rowHeights[i];

            startY += rowHeights[i];

            // Stores the absolute distance between each row's bottom plus two bottom gaps and
            // measuredHeight from onMeasure.
            rowOffsets[i] = Math.abs(rowRects[i].bottom + bottomGap * 2 - measuredHeight);

        }


    }


    public void animateScrollBy(int x, int y) {
        // Chains from the scroller's final position, so two quick calls of +100 end 200 pixels
        // along. invalidate makes the next draw call computeScroll.
        tileScroller.startScroll(tileScroller.getFinalX(), tileScroller.getFinalY(), x, y);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame copies the scroller's position into the view's scroll offsets and requests
        // another frame until the animation ends.
        if (tileScroller.computeScrollOffset()) {
            setScrollX(tileScroller.getCurrX());
            setScrollY(tileScroller.getCurrY());

            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public int getCurrentRow() {
        // Tiles 0-3 give 0 and 4-6 give 1. With no selection, -1 / 4 truncates to 0.
        return selectedIndex / 4;
    }

    @Override
    public View getCurrentView() {
        return currentItem != null ? currentItem : null;
    }

    @Override
    public void refreshRows() {

        // Clears the highlight, resets selectedIndex to 0 and scrolls back to the start.
        if (selectedIndex != -1) {
            items[selectedIndex].setSelected(false);
            selectedIndex = 0;
        }
        smoothScrollTo(0, 0);
    }

    public void reset() {
    }

    @Override
    public void resetSelection() {
        super.resetSelection();
        smoothScrollTo(0, 0);
        selectionInExpand = false;
        if (currentItem != null) {
            currentItem.setSelected(false);
        }
        selectedIndex = 0;
        // Always leaves item 0 highlighted, and with selectionInExpand cleared, keys go back to the
        // tile grid.
        currentItem = items[selectedIndex];
        currentItem.setSelected(true);

    }

    @Override
    public boolean isSelectionInExpand() {
        return selectionInExpand;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Places each tile and expand row at the rectangles layoutChildren computes, so those must
        // be filled before this runs.
        for (int i = 0; i < 7; i++) {
            if (items[i] != null) {
                items[i].layout(itemBounds[i].left, itemBounds[i].top, itemBounds[i].right, itemBounds[i].bottom);
            }
        }
        int rowCount = rows != null ? rows.length : 0;
        for (int i = 0; i < rowCount; i++) {
            rows[i].layout(rowRects[i].left, rowRects[i].top, rowRects[i].right, rowRects[i].bottom);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are stored for layoutChildren, but the view reports screenWidth by height
        // whatever the parent offers.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        for (int i = 0; i < 7; i++) {
            if (items[i] != null) {
                // Tiles get exact sizes from updateContent, which must therefore run before
                // measuring.
                items[i].measure(MeasureSpec.makeMeasureSpec(itemWidths[i], MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemHeights[i], MeasureSpec.EXACTLY));
            }
        }
        int childCount = rows != null ? rows.length : 0;
        for (int i = 0; i < childCount; i++) {
            // Each expand row is measured unconstrained to learn its natural size, then again at
            // exactly that size; layoutChildren uses those sizes for rowRects.
            rows[i].measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowWidths[i] = rows[i].getMeasuredWidth();
            rowHeights[i] = rows[i].getMeasuredHeight();
            rows[i].measure(MeasureSpec.makeMeasureSpec(rowWidths[i], MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rowHeights[i], MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(screenWidth, height);
    }

    public void setExpendData(HomePagerExpandBaseResult data) {

        if (data != null && data.data != null && data.data.length > 0) {

            // Only the first non-empty call builds rows; later calls are ignored because
            // expandLoaded is not reset here.
            if (!expandLoaded) {
                expandLoaded = true;
                expandData = data.data;


                removeRows();

                int rowCount = 0;

                if (expandData != null) {
                    rowCount = expandData.length;
                }

                allocateRows(rowCount);

                int index = 0;


                for (int i = 0; i < rowCount; i++) {
                    rows[i] = new HomeExpandGroupView(context);
                    rowRects[i] = new Rect();
                    addView(rows[i]);
                    rows[i].setData(expandData[i]);
                    // rowItemCount accumulates the item counts of all rows.
                    this.rowItemCount += rows[i].getChildItemCount();

                    int itemCount = rows[i].getChildItemCount();

                    for (int m = 0; m < itemCount; m++) {
                        BaseItemView item = rows[i].childItems[m];

                        if (item != null) {
                            // Expand items are numbered continuously across rows from 0,
                            // separately from tile indices 0-6, and a null slot still consumes a
                            // number. Example: rows of 3 and 4 items give indices 0-2 and 3-6.
                            item.setIndex(index);
                            item.setOnClickListener(itemClickHandler);
                        }

                        index++;
                    }
                }

            }
        }
    }

    public void setPageItemStatus(boolean selected) {
        for (LauncherItemView launcherItemView : items) {
            launcherItemView.setPageItemSelected(selected);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        if (currentItem != null) {
            // The highlighted tile's own index takes precedence over selectedIndex.
            selectedIndex = ((LauncherItemView) currentItem).getIndex();
        }

        if (selected) {
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }

            // Selecting with no prior choice falls back to tile 0.
            currentItem = items[selectedIndex];
            if (!locked) {

                if (currentItem != null) {
                    currentItem.setSelected(true);
                }

                // Scrolls right only when no left scroll was needed, which brings the tile into
                // view from either side.
                if (!scrollLeftDefault()) {
                    scrollRightDefault();
                }


            }
        } else {
            if (selectedIndex >= 0) {

                View child = getCurrentView();
                if (child != null) {
                    child.setSelected(false);
                }

                // Deselecting forgets the choice, so a later setSelected(true) starts at tile 0.
                selectedIndex = -1;
                currentItem = null;
            }

            for (int i = 0; i < 7; i++) {
                if (items[i] != null && items[i] instanceof LauncherItemView) {
                    items[i].skipUnselectAnimation = true;
                }
            }
        }
    }
}
