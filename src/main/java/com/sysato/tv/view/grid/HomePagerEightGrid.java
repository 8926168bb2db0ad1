/*
 * Lays out eight launcher tiles in two rows of four, with optional expansion rows stacked below,
 * and moves a highlight among them with the remote keys. updateContent derives tile sizes from the
 * screen width. onMeasure measures tiles and rows. layoutChildren turns the sizes into the
 * rectangles that onLayout places children in. selectedIndex and the inherited currentItem
 * together track the highlighted tile. Once the grid is expanded and the highlight goes below the
 * second row, selectionInExpand is set and the key methods pass movement to the inherited row and
 * column handlers.
 */
package com.sysato.tv.view.grid;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.sysato.tv.models.api.HomePagerBaseResult;
import com.sysato.tv.models.api.HomePagerExpandBaseResult;
import com.sysato.tv.view.HomeExpandGroupView;
import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tv.view.item.BaseItemView;
import com.sysato.tv.view.item.LauncherItemView;

/**
 * 底部 八图布局
 */
public class HomePagerEightGrid extends RowContainer{
    private static final String TAG = HomePagerEightGrid.class.getSimpleName();
    /**
     * Indexed by tile position 0–7. updateContent gives tiles 3 and 6 the wide size and all others
     * the square size.
     */
    private static final int[] ITEM_SPANS = new int[] { 0, 0, 0 ,1 ,0, 0 ,1,  0 };// 0 为普通图标，1 为宽图标
    private boolean expanded;// 扩展布局是否展开图标
    /**
     * Tile index 0–7 of the highlighted tile, or -1 when none. The key methods resync it from
     * currentItem before moving.
     */
    private int selectedIndex = -1;
    private HomePagerBaseResult.Data[] pageItems;
    private LauncherItemView[] items;
    private HomePagerExpandBaseResult.Data[] expandData;// 底部布局扩展的数据
    private Rect[] itemRects;// 底部图标的区域
    private int[] itemWidths;// item图标的宽度，
    private int[] itemHeights;// item图标高度
    private int padding;// item图标padding边距
    public int horizontalGap;// 图标之间的间距
    private int topMargin;// 上边距
    private int rowGap;// 行距
    private int tripleWidth;// 三个的宽度
    private int wideWidth;  // 宽图标的宽度
    private int narrowWidth; // 较窄的宽度
    private int doubleHeight;//  二格的的高度
    private int firstWidth;
    private int secondHeight;
    private int leftMargin;// 左边距
    private int itemHeight;// 单个的高度
    private  int bottomGap; // 高度与最底行的距离
    private int contentWidth; // 总宽
    private int spanHeight;
    private int viewWidth;
    private int viewHeight;
    private OnClickListener clickListener;

    @Override
    public void updateContent() {
        super.updateContent();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Sizes scale with the display. At 1920 px wide, itemHeight = 1920*1326/8000 = 318
        // (integer division), and horizontalGap, topMargin and the first leftMargin are each 20.
        rowGap = (width * 1326 / 8000);
        horizontalGap = screenWidth * 20 / 1920;
        itemHeight = (screenWidth * 1326/ 8000);
        topMargin = screenWidth * 20 / 1920; // 底部图标上边距
        leftMargin = screenWidth * 20 / 1920;
        bottomGap = screenHeight * 70 / 1080;
        itemHeight = (ResizableViewGroup.screenWidth * 1326/ 8000);
        // A wide tile spans two square tiles plus the gap between them, plus twice spanHeight.
        wideWidth = (itemHeight + spanHeight) * 2 + horizontalGap;
        narrowWidth = itemHeight;
        firstWidth =  itemHeight;
        secondHeight = itemHeight * 2 + horizontalGap;
        // Three squares and the two gaps between them: at 1920 px, 318*3 + 40 = 994.
        tripleWidth = itemHeight * 3 + horizontalGap * 2;
        doubleHeight = itemHeight * 2 + horizontalGap;// 其实他的高度就是wide的宽度
        // At 1920 px, contentWidth = 636 + 994 + 40 = 1670, so the leftMargin below becomes (1920
        // - 1670) / 2 = 125, which centres the grid.
        contentWidth = itemHeight * 2 + tripleWidth + horizontalGap * 2; // 总宽
        leftMargin = (ResizableViewGroup.screenWidth - contentWidth) / 2; // 居中设置
        // Every size includes the background padding on both sides. A square tile is therefore 318
        // + 2*padding at 1920 px. Wide tiles are wideWidth wide but only itemHeight tall, plus the
        // padding.
        for(int i = 0; i <= 7; i++){
            if(ITEM_SPANS[i] == 0){
                itemWidths[i] = itemHeight + padding * 2;
                itemHeights[i] = itemHeight + padding * 2;
            }else if(ITEM_SPANS[i] == 1){
                itemWidths[i] = wideWidth + padding * 2;
                itemHeights[i] = narrowWidth + padding * 2;
            }else if(ITEM_SPANS[i] == 2){
                itemWidths[i] = firstWidth + padding * 2;
                itemHeights[i] = secondHeight + padding * 2;
            }
        }
    }

    /** 首次焦点获得*/
    @Override
    public void focusFrom(int index, int direction, RowContainer previousContainer, boolean containerHasFocus) {
        // Entry index 0 lands on tile 0 and index 1 on tile 3. Any other value keeps the previous
        // selectedIndex, so with -1 no tile is highlighted.
        if (index == 0) {
            selectedIndex = 0;
        } else if (index == 1) {
            selectedIndex = 3;
        }
        for (int i = 0; i < 8; i++) {
            // Tiles are highlighted only while the container itself has focus. All other tiles are
            // cleared.
            items[i].setSelected(containerHasFocus && i == selectedIndex);
        }
    }

    public void setPageData(HomePagerBaseResult data, OnClickListener listener) {
        // With no data, nothing changes, including the stored listener.
        if(data == null || data.data == null){
            return;
        }
        this.clickListener = listener;
        LauncherItemView item;
        pageItems = data.data;
        // Binds at most eight entries and ignores the rest. With a shorter array, the later tiles
        // keep whatever they held before.
        for (int index = 0; index < pageItems.length && index < 8; index++){ // 首页图标数量
            item = items[index];
            item.setData(pageItems[index]);// 绑定数据源

            // The tag holds the bound data entry itself, not its index.
            item.setTag(pageItems[index]);
        }

    }

    /**首页选中checked*/
    public void setPageSelected(boolean isSelected) {
        setPageItemStatus(isSelected);

    }

    @Override
    public void layoutChildren(boolean sizeChanged, int childLeft, int childTop, int childRight, int childBottom) {
        // Tiles are offset by their padding so that the visible part, not the padded background,
        // sits at the margin.
        int top = (topMargin * 2 - padding);// 在此重新布局图标位置，初始Y轴坐标
        int position = 0;
        int bottomPosition = 0;
        for (int i = 0; i < 2; i++) {// 有两行
            int left = leftMargin - padding;
            for (int j = 0; j < 4; j++) {// 每行四个
                // Two rows of four fill exactly eight positions, so this stop only matters if the
                // loop bounds change.
                if (position == 8) {
                    break;
                }
                itemRects[position].left = left;
                itemRects[position].right = itemRects[position].left + itemWidths[position];// 延伸宽度
                itemRects[position].top = top;
                itemRects[position].bottom = itemRects[position].top + itemHeights[position];// 延伸高度
                bottomPosition = itemRects[position].bottom;// 最底部Y轴坐标
                // Advancing by width + gap - 2*padding keeps visible edges horizontalGap apart
                // while the padded backgrounds overlap. At 1920 px, tile 0's content starts at 125
                // and tile 1's at 125 + 318 + 20 = 463.
                left += itemWidths[position] + horizontalGap - padding * 2;
                position++;
            }
            top += rowGap + horizontalGap;
        }
        int rowCount = rows != null ? rows.length : 0;
        // Expansion rows start topMargin below the bottom of the last tile laid out, which is tile
        // 7 in the second row. Each following row starts at the previous row's bottom.
        int rowTop = topMargin + bottomPosition;
        for (int i = 0; i < rowCount; i++) {
            rowRects[i].left = 0;
            rowRects[i].top = rowTop;
            rowRects[i].right = rowRects[i].left + rowWidths[i];// 底部扩展布局的宽度以此为准
            rowRects[i].bottom = rowRects[i].top + rowHeights[i];
            rowTop += rowHeights[i];
            // Records the absolute distance between the row's bottom plus twice bottomGap and the
            // measured view height.
            rowOffsets[i] = Math.abs(rowRects[i].bottom + bottomGap * 2 - viewHeight);
        }
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);
    }

    /** 按返回键时回到顶部并选中第一个图标 */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (action == KeyEvent.ACTION_DOWN) {

            switch (keyCode) {
                // BACK on key down scrolls to the top, moves the highlight to tile 0 and consumes
                // the event. With no tile selected there is nothing to clear. Key up and all other
                // keys go to the default dispatch.
                case KeyEvent.KEYCODE_BACK:
                    Log.e("back_key", "dispatchKeyEvent: home_table....");
                    smoothScrollTo(0, 0);
                    if (selectedIndex >= 0) {
                        items[selectedIndex].setSelected(false);
                    }
                    selectedIndex = 0;
                    items[selectedIndex].setSelected(true);
                    return handled;
                default:
                    break;
            }
        }
        handled = super.dispatchKeyEvent(event);
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // viewHeight is kept for the rowOffsets computed in layoutChildren.
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Tiles are measured EXACTLY at the sizes from updateContent. Before that runs, the arrays
        // hold zeros.
        for (int i = 0; i < 8; i++) {
            items[i].measure(MeasureSpec.makeMeasureSpec(itemWidths[i], MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeights[i], MeasureSpec.EXACTLY));
        }
        int rowCount = rows != null ? rows.length : 0;
        for (int i = 0; i < rowCount; i++) {
            // Rows are measured unconstrained first, then EXACTLY at their natural size, which
            // layoutChildren reads from rowWidths and rowHeights.
            rows[i].measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowWidths[i] = rows[i].getMeasuredWidth(); // row 各自的宽高在此处获得
            rowHeights[i] = rows[i].getMeasuredHeight();
            rows[i].measure(MeasureSpec.makeMeasureSpec(rowWidths[i], MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(rowHeights[i], MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.e("launcher", "videopage onLayout: .....");
        for (int i = 0; i < 8; i++) {
            // Reads the rectangles filled by layoutChildren. Until those are computed, every
            // rectangle is empty at the origin.
            items[i].layout(itemRects[i].left, itemRects[i].top, itemRects[i].right, itemRects[i].bottom);

        }
        int rowCount = rows != null ? rows.length : 0;
        for (int i = 0; i < rowCount; i++) {
            rows[i].layout(rowRects[i].left, rowRects[i].top, rowRects[i].right, rowRects[i].bottom);
        }
    }

    @Override
    public int getCurrentRow() {
        // Tiles 0–3 give row 0 and tiles 4–7 give row 1. -1 also yields 0, because integer
        // division truncates toward zero.
        return selectedIndex / 4;
    }

    @Override
    public View getCurrentView() {
        return currentItem != null ? currentItem : null;
    }

    @Override
    public void refreshRows() {
        // Clears the highlight and points selectedIndex back to tile 0, but neither highlights
        // tile 0 nor updates currentItem.
        if (selectedIndex != -1) {
            items[selectedIndex].setSelected(false);
            selectedIndex = 0;
        }
        smoothScrollTo(0, 0);

    }

    @Override
    public boolean KeyTop() {
        if (currentItem != null) {
            currentItem.setSelected(false);
        }
        // Grid navigation applies until the highlight has entered the expansion rows.
        if (!expanded || !selectionInExpand) {
            if (currentItem != null) {
                selectedIndex = ((LauncherItemView) currentItem).getIndex();
            }
            if (selectedIndex < 0) {
                return false;
            }
            int currentLine = selectedIndex / 4;
            // On the first row there is nothing above. false is returned, and the tile deselected
            // above stays unhighlighted.
            if (currentLine <= 0) {// 如果是第一行，就保持原状
                return false;
            } else if (items[selectedIndex] != null && (items[selectedIndex - 4] != null)) {
                // 从第二行到第一行
                selectedIndex = selectedIndex - 4;
                currentItem = items[selectedIndex];
                currentItem.setSelected(true);
                return true;
            }
            return false;
        }
        // Inside the expansion, when the first expansion row is current, the grid tile at
        // selectedIndex is highlighted again before the inherited handler moves up.
        if (selectedRow == 0) {
            currentItem = items[selectedIndex];
            currentItem.setSelected(true);
        }
        return selectPreviousRow();
    }

    @Override
    public boolean KeyBottom() {
        if (selectedIndex < 0) {
            return false;
        }
        if (currentItem != null) {
            currentItem.setSelected(false);
        }
        // 获取是否是第二行
        boolean focusInLine2 = selectedIndex / 4 + 1 >= 2;
        // Pressing down on tiles 4–7 of an expanded grid switches to expansion mode, and the key
        // goes to selectNextRow.
        if(expanded && focusInLine2) {
            selectionInExpand = true;
        }
        if (!expanded || !selectionInExpand) {// 这里由于expanded为false,直接被拦截，底部是没有容器
            if (currentItem != null) {
                selectedIndex = ((LauncherItemView) currentItem).getIndex();
            }
            // 下移一行
            selectedIndex = selectedIndex + 4;
            // Without expansion there is no row below the second. The old index and highlight come
            // back, yet the key is still reported as handled. For example, 5 becomes 9 (row 2) and
            // reverts to 5.
            if ((!expanded) && selectedIndex / 4 >= 2) {
                selectedIndex = selectedIndex - 4;
                if (currentItem != null) {
                    currentItem.setSelected(true);
                }
            } else {
                if (selectedIndex >= 8) {
                    selectedIndex = 7;
                }
                // From the first row the move is exactly four tiles, e.g. tile 2 goes to tile 6.
                currentItem = items[selectedIndex];
                currentItem.setSelected(true);
            }
            return true;
        }
        return selectNextRow();
    }

    @Override
    public boolean KeyLeft() {
        if (!expanded || !selectionInExpand) {
            // 获取当前选中的index
            if (currentItem != null) {
                selectedIndex = ((LauncherItemView) currentItem).getIndex();
            }
            if (selectedIndex < 0) {
                return false;
            }
            // Tiles 0 and 4 form the left column. false is returned without touching the
            // highlight.
            if (selectedIndex % 4 == 0) {// 如果下标为0.4，
                return false;
            }
            if (currentItem != null) {
                currentItem.setSelected(false);
            }
            selectedIndex = selectedIndex - 1;
            currentItem = items[selectedIndex];
            currentItem.setSelected(true);
            return true;
        }
        return selectPreviousColumn();
    }

    @Override
    public boolean KeyRight() {
        if (!expanded || !selectionInExpand) {
            if (currentItem != null) {
                selectedIndex = ((LauncherItemView) currentItem).getIndex();
            }
            if (selectedIndex < 0) {
                return false;
            }
            // Tiles 3 and 7 form the right column. Otherwise the highlight moves one tile right,
            // e.g. 5 to 6.
            if (selectedIndex % 4 == 3) {// 如果下标为3.7
                return false;
            }
            if (currentItem != null) {
                currentItem.setSelected(false);
            }
            selectedIndex = selectedIndex + 1;
            if (selectedIndex >= 8) {
                selectedIndex = 5;
            }
            currentItem = items[selectedIndex];
            currentItem.setSelected(true);
            return true;
        }
        return selectNextColumn();
    }

    @Override
    public void resetSelection() {
        // Leaves expansion mode, scrolls back to the top and highlights tile 0, whatever was
        // selected before.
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
    public boolean isSelectionInExpand() {
        return selectionInExpand;
    }

    @Override
    public void setSelected(boolean selected) {
        // Syncs selectedIndex from currentItem first, so the container highlights whichever tile
        // was last current.
        if (currentItem != null ) {
            if (currentItem instanceof LauncherItemView) {
                selectedIndex = ((LauncherItemView) currentItem).getIndex();
            }
        }
        if (selected) {
            // With nothing selected yet, tile 0 becomes the default.
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            currentItem = items[selectedIndex];
            currentItem.setSelected(true);
        } else {
            // Clears the highlight and forgets the selection, so the next select falls back to
            // tile 0.
            if (selectedIndex >= 0) {
                View currentView = getCurrentView();
                if (currentView != null) {
                    currentView.setSelected(false);
                }

                selectedIndex = -1;
                currentItem = null;
            }
            // Marks all eight tiles to skip their unselect animation after the container loses
            // selection.
            for (int i = 0; i < 8; i++) {
                if (items[i] != null) {
                    if (items[i] != null) {
                        items[i].skipUnselectAnimation = true;
                    }
                }
            }
        }

    }

    public HomePagerEightGrid(Context context) {
        this(context, null);
    }

    public HomePagerEightGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Eight tiles are created once here and reused for all data. Their index 0–7 is what the
        // key methods read back through getIndex.
        items = new LauncherItemView[8];
        itemRects = new Rect[8];
        itemWidths = new int[8];
        itemHeights = new int[8];

        for (int i =0; i < 8; i++) {
            items[i] = new LauncherItemView(context);
            items[i].setIndex(i);     // 底部布局的中于父布局的索引
            items[i].setOnClickListener(itemClickHandler);
            addView(items[i]);
            itemRects[i] = new Rect(); // 首次加载一般也是放置的空区域
        }
        Rect rect = new Rect();// 这里仅仅获取带有xml里面相同的x,y边距，不全
        // Padding is taken from the left inset of tile 0's background drawable. It assumes the
        // tile has a background right after construction and that all tiles share the same inset.
        items[0].getBackground().getPadding(rect);
        padding = rect.left;
    }

    /** 底部扩展布局，在这里展开扩展布局内容并设置点击事件 */
    public void setExpendData(HomePagerExpandBaseResult data) {
        if(data == null || data.data == null || data.data.length <= 0){
            return;
        }
        int length;
        int itemIndex;
        // Only the first call with non-empty data builds rows. expanded is never cleared, so later
        // calls are ignored.
        if(!expanded) {
            expanded = true;
            expandData = data.data;
            removeRows();
            length = expandData != null ? expandData.length : 0;// 扩展布局的数量
            allocateRows(length); // 根据数量分配扩展布局数组
            // Child items get one numbering across all rows. Rows with 3 and 4 children give
            // indices 0–2 and 3–6, and a null child still uses up an index.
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
        // Applies the page-selected state to every tile, unlike setSelected, which touches only
        // the highlighted one.
        for (LauncherItemView item : items) {
           item.setPageItemSelected(selected);
       }
    }



}
