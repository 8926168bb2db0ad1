/*
 * Lays out five launcher tiles: one large tile spanning both lines on the left, and four small
 * tiles in two lines of two beside it. Optional expansion rows are stacked below, and the remote
 * keys move a highlight across the tiles. updateContent derives sizes from the screen, onMeasure
 * measures tiles and rows, and layoutChildren fills the rectangles that onLayout applies.
 * selectedIndex and the inherited currentItem track the highlighted tile. After a down press on
 * the lower line of an expanded grid, selectionInExpand hands navigation to the inherited row and
 * column handlers until resetSelection clears it.
 */
package com.sysato.tv.view.grid;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.sysato.tv.models.api.HomePagerBaseResult;
import com.sysato.tv.models.api.HomePagerExpandBaseResult;
import com.sysato.tv.view.HomeExpandGroupView;
import com.sysato.tv.view.item.BaseItemView;
import com.sysato.tv.view.item.LauncherItemView;

/**
 * 底部 五图布局
 */
public class HomePagerFiveGrid extends RowContainer {
    private static final String TAG = HomePagerFiveGrid.class.getSimpleName();
    // 表示每一图标占用的格子数，1代表占一格，2代表占两格
    private static final int[] ITEM_SPANS = new int[] { 1, 2, 2, 2, 2 };
    private boolean expanded;// 扩展布局是否展开图标
    /** 当前选中的是第几个图标的*/
    int selectedIndex;
    LauncherItemView[] items;
    private HomePagerExpandBaseResult.Data[] expandData;// 底部布局扩展的数据
    Rect[] itemRects;// 底部图标的区域
    int[] itemWidths;// item图标的宽度，
    int[] itemHeights;// item图标高度
    int itemPadding;// item图标padding边距
    boolean hasFocus;
    int gap;// 图标之间的间距
    int topMargin;// 上边距
    int leftMargin;// 左边距
    int  rowHeight; // 大图标的高度
    int cellWidth;
    int cellHeight;
    /** 布局背景最大可用宽高*/
    private int viewWidth;// 整体背景宽
    private int viewHeight;// 整体背景高
    private int verticalGap; // 高度与最底行的距离
    int sidePadding;
    HomePagerBaseResult mData;
    int smallItemSize;// 小图标的宽度与高度
    int largeItemSize;// 大图标
    /**  更新布局界面比例*/
    @Override
    public void updateContent() {
        super.updateContent();
        // At 1080 px high, gap and topMargin are 20 each.
        gap = (screenHeight * 20 / 1080);
        topMargin = (screenHeight * 20 / 1080);
        leftMargin = (width * 502 / 8000);
        // 由于此布局界面有些图标占1格，有些占2格。那么我先算出占2格图标的宽度大小，以此为基准来确定一格的宽度大小。即大图标
        smallItemSize = (screenWidth * 1326 / 8000);
        // At 1920 px wide, smallItemSize is 318 and largeItemSize is 318*3 + 23040/838 = 954 + 27
        // = 981.
        largeItemSize = (screenWidth * 1326 / 8000) * 3 + (screenWidth * 12 / 838);// 此图标为占一格的图标，是大于2格图标的
        // Two small tiles plus the gap between them, 656 at 1920x1080, so the large tile lines up
        // with both lines.
        rowHeight = smallItemSize * 2 + gap;
        cellWidth = (height * 198 / 838);// 貌似没有用到。
        cellHeight = (height * 118 / 838);
        sidePadding = screenWidth * 40 /1920;
        verticalGap = screenHeight * 70/ 1080;// 距离第二行底部边距
        // Every size includes the background padding on both sides.
        for (int i = 0; i < 5 ; i++) {
            if (ITEM_SPANS[i] == 2) {
                itemWidths[i] =  smallItemSize + itemPadding * 2;
                itemHeights[i] =  smallItemSize + itemPadding * 2;
            } else if(ITEM_SPANS[i] == 1){
                itemWidths[i] =  largeItemSize + itemPadding * 2;
                itemHeights[i] = rowHeight + itemPadding * 2;
            }
        }
    }

    /** 首次焦点获得*/
    @Override
    public void focusFrom(int index, int direction, RowContainer previousContainer, boolean containerHasFocus) {
        // Entry index 0 lands on the large tile and index 1 on tile 2, the top right.
        if (index == 0) {
            selectedIndex = 0;
        } else if (index == 1) {
            selectedIndex = 2;
        }
        int previousRow = previousContainer != null ? previousContainer.getCurrentRow() : 0;
        for (int i = 0; i < 5; i++) {
            if (items[i] != null) {
                items[i].setSelected(containerHasFocus && i == selectedIndex);
                // Every tile gets the page-selected state from containerHasFocus, not just the
                // highlighted one.
                items[i].setPageItemSelected(containerHasFocus);
            }
        }
        // currentItem must follow selectedIndex here, because the key methods read the index back
        // from currentItem.
        currentItem = items[selectedIndex];
        hasFocus = containerHasFocus;
        Log.e("video_play","setCurrentItem: isSelected="+ containerHasFocus );
    }

    /**首页选中checked*/
    public void setPageSelected(boolean isSelected) {
        setPageItemStatus(isSelected);

    }

    @Override
    public boolean KeyTop() {
        if (currentItem != null) {
            currentItem.setSelected(false);
        }
        if (!expanded || !selectionInExpand) {
            if (currentItem != null) {
                if (currentItem instanceof LauncherItemView) {
                    selectedIndex = ((LauncherItemView) currentItem).getIndex();
                } else {
                    selectedIndex = 0;
                }
            }
            if (selectedIndex < 0) {
                return false;
            }
            int currentLine = selectedIndex / 3;
            if (currentLine <= 0) {// 如果是第一行，就保持原状
                return false;
            }
            // 从第二行到第一行。往第一行移动两格
            if (currentItem != null) {
                currentItem.setSelected(false);
            }
            // Moving up two positions puts tile 3 on tile 1 and tile 4 on tile 2, the tiles
            // directly above them.
            selectedIndex = selectedIndex - 2;
            currentItem = items[selectedIndex];
            currentItem.setSelected(true);
            return true;
        }
        if (selectedRow == 0) {
            currentItem = items[selectedIndex];
            currentItem.setSelected(true);
        }
        return selectPreviousRow();
    }

    @Override
    public boolean KeyBottom() {
        if (currentItem != null) {
            currentItem.setSelected(false);
        }
        // 是否在第二行
        boolean focusInLine2 = selectedIndex / 3 >= 1;
        if (selectedIndex == 0) {
            focusInLine2 = true;
        }
        // Pressing down on the bottom line of an expanded grid sets selectionInExpand; from then on
        // the key methods pass keys to the inherited handlers until resetSelection clears it.
        if (expanded && focusInLine2) {
            selectionInExpand = true;
        }
        if (!expanded || !selectionInExpand) {
            // Without expansion nothing lies below the lower line. The highlight is restored and
            // false is returned.
            if (focusInLine2) {
                if (currentItem != null) {
                    currentItem.setSelected(true);
                }
                return false;
            }
            if (currentItem != null) {
                currentItem.setSelected(false);
            }
            // Down from the upper small tiles: 1 becomes 3 and 2 becomes 4. With selectedIndex at
            // -1 the result is tile 1.
            selectedIndex = selectedIndex + 2;
            currentItem = items[selectedIndex];
            currentItem.setSelected(true);
            return true;
        }
        return selectNextRow();
    }

    @Override
    public boolean KeyLeft() {
        if (currentItem != null) {
            currentItem.setSelected(false);
        }
        if (!expanded || !selectionInExpand) {
            if (currentItem != null) {
                if (currentItem instanceof LauncherItemView) {
                    selectedIndex = ((LauncherItemView) currentItem).getIndex();
                } else {
                    selectedIndex = 0;
                }
            }
            // Tile 0 has nothing to its left, and -1 also stops here.
            if (selectedIndex <= 0) {
                return false;
            }
            if (currentItem != null) {
                currentItem.setSelected(false);
            }
            // Tile 3's left neighbour is the large tile, not tile 2. Other moves step back one: 4
            // to 3, 2 to 1, 1 to 0.
            if(selectedIndex == 3){// 第二行第一个，左边是大图标
                selectedIndex = 0;
            }else {
                selectedIndex--;
            }
            currentItem = items[selectedIndex];
            currentItem.setSelected(true);
            return true;
        }
        return selectPreviousColumn();
    }

    @Override
    public boolean KeyRight() {
        if (currentItem != null) {
            currentItem.setSelected(false);
        }
        if (!expanded || !selectionInExpand) {
            if (currentItem != null) {
                if (currentItem instanceof LauncherItemView) {
                    selectedIndex = ((LauncherItemView) currentItem).getIndex();
                } else {
                    selectedIndex = 0;
                }
            }
            if (selectedIndex < 0) {
                return false;
            }
            // Tiles 2 and 4 are the right edge of each line. Other moves step forward one: 0 to 1,
            // 1 to 2, 3 to 4.
            if(selectedIndex == 2 || selectedIndex == 4){// 已是每行最右边的图标
                return false;
            }
            if (currentItem != null) {
                currentItem.setSelected(false);
            }
            selectedIndex++;
            currentItem = items[selectedIndex];
            currentItem.setSelected(true);
            return true;
        }
        return selectNextColumn();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // viewHeight is kept for the rowOffsets computed in layoutChildren.
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < 5; i++) {
            if (items[i] != null) {
                items[i].measure(MeasureSpec.makeMeasureSpec(itemWidths[i], MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemHeights[i], MeasureSpec.EXACTLY));
            }
        }
        int rowCount = rows != null ? rows.length : 0;
        for (int i = 0; i < rowCount; i++) {
            // Each expansion row is measured unconstrained to get its natural size, then again
            // EXACTLY at that size. rowWidths and rowHeights keep that width and height for
            // layoutChildren.
            rows[i].measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowWidths[i] = rows[i].getMeasuredWidth();
            rowHeights[i] = rows[i].getMeasuredHeight();
            rows[i].measure(MeasureSpec.makeMeasureSpec(rowWidths[i], MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(rowHeights[i], MeasureSpec.EXACTLY));
        }

    }

    @Override
    public void layoutChildren(boolean sizeChanged, int childLeft, int childTop, int childRight, int childBottom) {
        int top = (topMargin * 2 - itemPadding);// 在此重新布局图标位置，初始Y轴坐标
        int position = 0;
        int bottomPosition = 0;

        for (int i = 0; i < 2; i++) {// 有两行
            int left = leftMargin - itemPadding;
            for (int j = 0; j < 3; j++) {// 循环三个
                // Position 5 would be the third slot of the lower line, which has no tile, so the
                // loop stops after tile 4.
                if (position > 4) {
                    break;
                }
                if (itemRects[position] != null) {
                    // The lower line has no tile under the large one, so tile 3 skips its width
                    // and gap and lands under tile 1.
                    if (position == 3) {
                        left += largeItemSize + gap;
                    }
                    itemRects[position].left = left;
                    itemRects[position].right = itemRects[position].left + itemWidths[position];// 延伸宽度
                    itemRects[position].top = top;
                    itemRects[position].bottom = itemRects[position].top + itemHeights[position];// 延伸高度
                    bottomPosition = itemRects[position].bottom;// 最底部Y轴坐标
                }
                left += itemWidths[position] + gap - itemPadding * 2;
                position++;
            }
            // Lines are stacked one small tile and one gap apart, so tiles 3–4 sit below tiles 1–2
            // inside the large tile's height.
            top += smallItemSize + gap;
        }
        int rowCount = rows != null ? rows.length : 0;
        // Expansion rows start topMargin below tile 4's bottom, the last tile laid out, and each
        // following row starts at the previous one's bottom.
        int rowTop = topMargin + bottomPosition;
        for (int i = 0; i < rowCount; i++) {
            rowRects[i].left = 0;
            rowRects[i].top = rowTop;
            rowRects[i].right = rowRects[i].left + rowWidths[i];// 底部扩展布局的宽度以此为准
            rowRects[i].bottom = rowRects[i].top + rowHeights[i];
            rowTop += rowHeights[i];
            // Records the absolute distance between the row's bottom plus twice verticalGap and
            // the measured view height.
            rowOffsets[i] = Math.abs(rowRects[i].bottom + verticalGap * 2 - viewHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.e("launcher", "onLayout: ....");
        for (int i = 0; i < 5; i++) {
            if (items[i] != null) {
                items[i].layout(itemRects[i].left, itemRects[i].top, itemRects[i].right, itemRects[i].bottom);

            }
        }
        int rowCount = rows != null ? rows.length : 0;
        for (int i = 0; i < rowCount; i++) {
            rows[i].layout(rowRects[i].left, rowRects[i].top, rowRects[i].right, rowRects[i].bottom);
        }

    }

    @Override
    public void refreshRows() {
        // Clears the highlight and points selectedIndex back to tile 0, but neither highlights it
        // nor updates currentItem.
        if (selectedIndex != -1) {
            items[selectedIndex].setSelected(false);
            selectedIndex = 0;
        }
        smoothScrollTo(0, 0);
    }

    @Override
    public boolean isSelectionInExpand() {
        return selectionInExpand;
    }

    @Override
    public boolean canRefresh() {
        return super.canRefresh();
    }

    @Override
    public void resetSelection() {
        // Leaves expansion mode, scrolls back to the top and highlights the large tile.
        super.resetSelection();
        smoothScrollTo(0, 0);
        selectionInExpand = false;
        if (currentItem != null) {
            currentItem.setSelected(false);
        }
        selectedIndex = 0;
        currentItem = items[selectedIndex];
        currentItem.setSelected(true);
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);
    }

    @Override
    public void setSelected(boolean selected) {
        // A current item that is not a grid tile, such as an expansion child, maps back to tile 0.
        if (currentItem != null) {
            if (currentItem instanceof LauncherItemView) {
                selectedIndex = ((LauncherItemView) currentItem).getIndex();
            } else {
                selectedIndex = 0;
            }
            currentItem = items[selectedIndex];
        }
        if (selected) {
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            currentItem = items[selectedIndex];
            if (currentItem != null) {
                currentItem.setSelected(true);
            }
        } else {
            // Deselecting clears the highlight and forgets the selection, so the next select falls
            // back to tile 0.
            if (selectedIndex >= 0 && currentItem != null) {
                currentItem.setSelected(false);
            }
            selectedIndex = -1;
            currentItem = null;
            // Tiles 1–4 are marked to skip their unselect animation, while tile 0 keeps it.
            for (int i = 0; i < 5; i++) {
                if (items[i] != null) {
                    if (i == 0) {

                    } else {
                        if (items[i] != null) {
                            items[i].skipUnselectAnimation = true;
                        }
                    }
                }
            }
        }

    }

    @Override
    public int getCurrentRow() {
        return selectedIndex / 3;
    }

    @Override
    public View getCurrentView() {
        return currentItem != null ? currentItem : null;
    }

    public HomePagerFiveGrid(Context context) {
        this(context, null);
    }

    public HomePagerFiveGrid(Context context,AttributeSet attrs) {
        super(context, attrs);

        hasFocus = false;
        mData = null;

        // Five tiles are created once and reused for all data. Their index 0–4 is what the key
        // methods read back through getIndex.
        items = new LauncherItemView[5];
        itemRects = new Rect[5];
        itemWidths = new int[5];
        itemHeights = new int[5];
        // 首次加载布局
        for (int i =0; i < 5; i++) {
            LauncherItemView item =  new LauncherItemView(context);
            items[i] = item;
            items[i].setIndex(i);     // 底部布局的中于父布局的索引
            items[i].setOnClickListener(itemClickHandler);
            addView(items[i]);
            itemRects[i] = new Rect(); // 首次加载一般也是放置的空区域
        }

        Rect rect = new Rect();// 这里仅仅获取带有xml里面相同的x,y边距，不全
        // Padding is read from the left inset of tile 1's background drawable and used for every
        // tile.
        items[1].getBackground().getPadding(rect);
        itemPadding = rect.left; // 通过测量xml提供的边距
        selectedIndex = -1;
    }

    public void release() {

    }

    public void setData(HomePagerBaseResult data ) {
        if(data == null || data.data == null || data.data.length <= 0){
            return;
        }
        mData = data;
        LauncherItemView itemView;
        int num = mData.data.length;
        int index;
        // The num <= 5 test sits in the loop condition, so an array of six or more entries binds
        // no tile at all. Shorter arrays bind only the first tiles.
        for(index = 0; index < num && num <= 5; index++){ // 首页图标数量
            itemView = items[index];
            itemView.setData(mData.data[index]);// 绑定数据源
            // The tag holds the tile's position, not the data entry.
            itemView.setTag(index);
        }

    }

    /** 底部扩展布局
     *  在这里展开扩展布局内容并设置点击事件
     */
    public void setExpendData(HomePagerExpandBaseResult data) {
        if(data == null || data.data == null || data.data.length <= 0){
            return;
        }
        int length;
        int itemIndex;
        // Only the first call with non-empty data builds rows, since expanded is never cleared.
        if(!expanded){
            expanded = true;
            expandData = data.data;
            removeRows();
            length = expandData != null ? expandData.length : 0;// 扩展布局的数量
            allocateRows(length); // 根据数量分配扩展布局数组
            // Child items are numbered consecutively across all rows, e.g. rows with 2 and 3
            // children give indices 0–1 and 2–4. A null child still uses up an index.
            int childIndex = 0; // 所有子Item的连续索引
            for (itemIndex = 0; itemIndex < length; itemIndex++) {
                rows[itemIndex] = new HomeExpandGroupView(context);//扩展布局
                rowRects[itemIndex] = new Rect();
                addView(rows[itemIndex]);
                rows[itemIndex].setData(expandData[itemIndex]);// 绑定数据源。
                // This adds to the inherited rowItemCount field; the local rowCount in onMeasure
                // and layoutChildren is the row array length instead.
                rowItemCount += rows[itemIndex].getChildItemCount();
                int childCounts = rows[itemIndex].getChildItemCount();
                for (int index = 0; index < childCounts; index++) {
                    BaseItemView item = rows[itemIndex].childItems[index];// 扩展布局里面的子Item
                    if (item != null) {
                        item.setIndex(childIndex);
                        item.setOnClickListener(itemClickHandler);// 设置子Item的点击事件,路由
                    }
                    childIndex++;
                }
            }
       }

    }

    /** item选中状态*/
    public void setPageItemStatus(boolean selected){
        // Applies the page-selected state to all five tiles.
        for (LauncherItemView item : items) {
           item.setPageItemSelected(selected);
       }
    }


}
