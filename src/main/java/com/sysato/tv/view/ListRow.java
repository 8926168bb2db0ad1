/*
 * Holds a fixed pool of six SearchResultItemView slots, created once and hidden until filled;
 * setData fills the first count slots and hides the rest. updateContent sizes the slots from the
 * screen width, layoutChildren places them left to right, and onMeasure and onLayout apply the
 * result. The fields selected, selectedIndex and count decide which one slot shows selection.
 * setData, setIndex, setSelected and the key methods keep selectedIndex within 0..count-1 whenever
 * count is above zero.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.sysato.service.types.SearchResult;
import com.sysato.tv.view.item.SearchResultItemView;
import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;

import java.util.List;

/**
 * A row of six search-result slots for SearchResultView, like ItemRowView: left and right keys
 * move the selection within the filled slots, and each filled slot's tag holds its SearchItem.
 */
public class ListRow extends ResizableViewGroup {
    /**
     * Number of slots, and so the most results one row can show.
     */
    private static final int KEY_TOTAL_NUM = 6;
    private SearchResultItemView[] items;
    private Rect[] rects;
    private OnClickListener itemClickListener;
    /**
     * Number of filled slots, from 0 to six.
     */
    private int count;
    private int selectedIndex;
    /**
     * Whether the row as a whole has focus; a slot is shown selected only while this is true.
     */
    private boolean selected;
    private int itemWidth, itemHeight, itemSpacing, startX;

    public ListRow(Context context) {
        super(context);
    }

    @Override
    public void initViews(Context context) {
        items = new SearchResultItemView[KEY_TOTAL_NUM];
        for (int i = 0; i < KEY_TOTAL_NUM; i++) {
            items[i] = new SearchResultItemView(context);
            items[i].setVisibility(View.GONE);
        }
    }

    @Override
    public void initChildViews() {
        for (SearchResultItemView item : items) {
            addView(item);
        }
    }

    @Override
    public void initData() {
        rects = new Rect[KEY_TOTAL_NUM];
        for (int i = 0; i < KEY_TOTAL_NUM; i++) {
            rects[i] = new Rect();
        }
    }

    @Override
    public void bindData(Context context) {
    }

    @Override
    public void updateContent() {
        // Two rows fill the focused list height of 844 per 1920 of width.
        itemHeight = screenWidth * 422 / 1920;
        // Only the first slot is measured, with free width and exact height. Its width at that
        // height is used for every slot.
        items[0].measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        itemWidth = items[0].getMeasuredWidth();
        // With screenWidth 1920 the spacing is 20 px. If width is 1800 and a slot is 260 wide,
        // startX = (1800 - 1560 - 100) / 2 = 70.
        itemSpacing = screenWidth * 20 / 1920;
        // The six slots are centred in the row.
        startX = (width - itemWidth * KEY_TOTAL_NUM - itemSpacing * (KEY_TOTAL_NUM - 1)) / 2;
    }

    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < KEY_TOTAL_NUM; i++) {
            // Every slot gets its place, hidden ones included, so a filled slot keeps the same
            // position whatever the count.
            rects[i].left = i == 0 ? startX : rects[i - 1].right + itemSpacing;
            rects[i].right = rects[i].left + itemWidth;
            rects[i].top = 0;
            rects[i].bottom = itemHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (SearchResultItemView item : items) {
            measureExactly(item, itemWidth, itemHeight);
        }
        // The row keeps its width and is exactly one slot tall.
        setMeasuredDimension(width, itemHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < KEY_TOTAL_NUM; i++) {
            layoutView(items[i], rects[i]);
        }
    }

    /**
     * Shows up to six results; null or an empty list empties the row.
     */
    public void setData(List<SearchResult.SearchItem> data) {
        // Caps the count at six; any further results are not shown.
        count = data == null ? 0 : Math.min(data.size(), KEY_TOTAL_NUM);
        // Keeps an earlier selection inside the new filled range. Index 4 with three results
        // becomes 2, and with no results min gives -1, which max turns into 0.
        selectedIndex = Math.max(0, Math.min(selectedIndex, count - 1));
        for (int i = 0; i < KEY_TOTAL_NUM; i++) {
            SearchResultItemView view = items[i];
            if (i < count) {
                SearchResult.SearchItem item = data.get(i);
                // The image is reloaded only when the slot shows another result.
                if (view.getTag() != item) {
                    view.setTag(item);
                    ImageLoader.loadImage(item.imageUrl, view.imageView, R.drawable.default_cover);
                    view.titleText.setText(item.title);
                    view.setFollowing(item.isFollowing);
                }
                // Sets the listener on every filled slot again, so slots filled after
                // setItemClickListener also get it.
                view.setOnClickListener(itemClickListener);
                view.setVisibility(View.VISIBLE);
                boolean on = selected && i == selectedIndex;
                // setSelected runs only when the state changes, so a slot that is already selected
                // is not toggled.
                if (view.isSelected() != on) {
                    view.setSelected(on);
                }
            } else {
                // Clearing the tag makes a later setData reload this slot, even if it gets back
                // the item it held before.
                view.setTag(null);
                view.setSelected(false);
                view.setVisibility(View.GONE);
            }
        }
    }

    public void clear() {
        setData(null);
        selectedIndex = 0;
    }

    public void setItemClickListener(OnClickListener listener) {
        itemClickListener = listener;
        // Only filled slots get the listener here; setData hands it to the others once they are
        // filled.
        for (int i = 0; i < count; i++) {
            items[i].setOnClickListener(listener);
        }
    }

    /**
     * Selects the slot at position, or the last filled slot when position lies beyond it.
     */
    public void setIndex(int position) {
        // Clamps to the filled slots: position 5 with four results selects slot 3.
        int index = Math.max(0, Math.min(position, count - 1));
        // Marks the row as focused, so a later setData keeps showing the selection.
        selected = true;
        // Deselects the old slot before selecting the new one, so at most one slot shows
        // selection.
        if (items[selectedIndex].isSelected() && selectedIndex != index) {
            items[selectedIndex].setSelected(false);
        }
        if (!items[index].isSelected()) {
            items[index].setSelected(true);
        }
        selectedIndex = index;
    }

    @Override
    public void setSelected(boolean isSelected) {
        selected = isSelected;
        for (int i = 0; i < KEY_TOTAL_NUM; i++) {
            // Only the slot at selectedIndex turns on, and only if it is filled.
            boolean on = isSelected && i == selectedIndex && i < count;
            if (items[i].isSelected() != on) {
                items[i].setSelected(on);
            }
        }
        // Losing focus resets the index, so the next entry starts at the first item.
        if (!isSelected) {
            selectedIndex = 0;
        }
    }

    @Override
    public View getCurrentView() {
        return items[selectedIndex];
    }

    public int getViewHeight() {
        // Slot height as set in updateContent; 0 until that has run.
        return itemHeight;
    }

    @Override
    public boolean KeyRight() {
        // Returns false at the edges, so the caller can handle the key.
        if (selectedIndex >= count - 1) {
            return false;
        }
        // Moves the selection one slot right. With three filled slots and index 1 it goes to 2,
        // and the next right press returns false.
        items[selectedIndex].setSelected(false);
        selectedIndex++;
        items[selectedIndex].setSelected(true);
        return true;
    }

    @Override
    public boolean KeyLeft() {
        // At the first slot the key is left to the caller.
        if (selectedIndex <= 0) {
            return false;
        }
        items[selectedIndex].setSelected(false);
        selectedIndex--;
        items[selectedIndex].setSelected(true);
        return true;
    }
}
