/*
 * Builds a filter panel for a TV screen and moves a highlight across it with the arrow keys. The
 * panel holds a clear button, three scrolling two-column lists and a sort list, with 1 px dividers
 * between them under a row of titles. updateContent works out every child size from the screen
 * size, and layoutChildren turns those sizes into Rects, so sizes must exist before Rects are
 * placed; onMeasure and onLayout then apply both. Arrow keys go first to the current child, and
 * when it can go no further, currentIndex steps to the next entry of itemViews, skipping lists
 * that are empty. Each change of choice is stored in typeItem, areaItem, timeItem or defaultIndex
 * and reported through FilterChangeListener.
 */
package com.sysato.tv.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sysato.service.types.FilterList;
import com.sysato.tv.view.DoubleColumnFilterView;
import com.sysato.tv.view.FilterDefaultView;
import com.sysato.tv.view.KeyNavigable;
import com.sysato.tv.view.ResizableViewGroup;
import com.sysato.tvboy.R;

public class FilterWindowLayout extends ResizableViewGroup {
    /**
     * Filter data by row, as the constructor reads it: row 0 goes to timeView, row 1 to areaView
     * and row 2 to typeView.
     */
    public FilterList.FilterItem[][] selectItems;
    /**
     * Space above and below the lists, set to screenHeight / 40 in updateContent; a 1080 px screen
     * gives 27.
     */
    private int verticalPadding;
    /**
     * The clear button's natural size, found in updateContent and applied as EXACTLY specs in
     * onMeasure.
     */
    private int clear_title_width;
    private int clear_title_height;
    private int first_divider_width;
    private int first_divider_height;
    private int second_divider_width;
    private int second_divider_height;
    private int third_divider_width;
    private int third_divider_height;
    private int fourth_divider_width;
    private int fourth_divider_height;
    /**
     * The horizontal rule under the titles: one pixel high, and as wide as the three lists, the
     * sort column and four dividers.
     */
    private int xiang_divider_width;
    private int xiang_divider_height;
    /**
     * Current selections. The FilterChangeListener reads these after onFilterChanged; null means nothing
     * is chosen in that list.
     */
    public FilterList.FilterItem typeItem;
    private Rect fourthDividerRect;
    private Rect filterXiangDivider;
    /**
     * Title boxes for the type, area and year columns, filled by layoutChildren from left to
     * right.
     */
    private Rect titleRect_1;
    private Rect titleRect_2;
    private Rect titleRect_3;
    private Rect sequenceTitleRect;
    private Rect typeScrollRect;
    private Rect areaScrollRect;
    private Rect timeScrollRect;
    private Rect filterDefaultViewRect;
    /**
     * May be null; every place that notifies checks it first.
     */
    private FilterChangeListener filterDataCallback;
    /**
     * Index into itemViews: 0 is the clear button, 1 to 3 are the type, area and year lists, and 4
     * is the sort list. KeyLeft and KeyRight put it back inside 0..4 before they return.
     */
    private int currentIndex;
    private int filterTitleWidth;
    private int filterTitleHeight;
    private int areaWidth;
    private int areaHeight;
    private int yearWidth;
    private int yearHeight;
    private int sequenceWidth;
    private int sequenceHeight;
    private int typeScrollWidth;
    private int typeScrollHeight;
    private int areaScrollWidth;
    private int areaScrollHeight;
    private int timeScrollWidth;
    private int timeScrollHeight;
    /**
     * Full panel height. It is also the height of the vertical dividers and the height this view
     * reports in onMeasure.
     */
    private int layoutHeight;
    private int typeViewWidth;
    private int typeViewHeight;
    private int areaViewWidth;
    private int areaViewHeight;
    private int timeViewWidth;
    private int timeViewHeight;
    private int filterDefaultViewWidth;
    private int filterDefaultView_height;
    private Rect clearTitleRect;
    private Rect firstDividerRect;
    private Rect secondDividerRect;
    private Rect thirdDividerRect;
    public FilterList.FilterItem areaItem;
    public FilterList.FilterItem timeItem;
    /**
     * Row chosen in the sort list; resetSelection puts it back to 0.
     */
    public int defaultIndex = 0;
    /**
     * Fires onFilterChanged only when the item reference changes, so picking the same item again
     * notifies nothing.
     */
    private DoubleColumnFilterView.DoubleColumnItemSelectListener onTypeItemSelectListener = new DoubleColumnFilterView.DoubleColumnItemSelectListener() {
        @Override
        public void onItemSelected(FilterList.FilterItem filterItem) {
            if (FilterWindowLayout.this.typeItem != filterItem) {
                FilterWindowLayout.this.typeItem = filterItem;
                if (FilterWindowLayout.this.filterDataCallback != null) {
                    FilterWindowLayout.this.filterDataCallback.onFilterChanged();
                }
            }
        }
    };
    /**
     * Same rule as the type listener, for the year list and timeItem.
     */
    private DoubleColumnFilterView.DoubleColumnItemSelectListener yearListener = new DoubleColumnFilterView.DoubleColumnItemSelectListener() {
        @Override
        public void onItemSelected(FilterList.FilterItem filterItem) {
            if (FilterWindowLayout.this.timeItem != filterItem) {
                FilterWindowLayout.this.timeItem = filterItem;
                if (FilterWindowLayout.this.filterDataCallback != null) {
                    FilterWindowLayout.this.filterDataCallback.onFilterChanged();
                }
            }
        }
    };
    /**
     * Same rule again, for the area list and areaItem.
     */
    private DoubleColumnFilterView.DoubleColumnItemSelectListener areaListener = new DoubleColumnFilterView.DoubleColumnItemSelectListener() {
        @Override
        public void onItemSelected(FilterList.FilterItem filterItem) {
            if (FilterWindowLayout.this.areaItem != filterItem) {
                FilterWindowLayout.this.areaItem = filterItem;
                if (FilterWindowLayout.this.filterDataCallback != null) {
                    FilterWindowLayout.this.filterDataCallback.onFilterChanged();
                }
            }
        }
    };
    /**
     * The sort list reports a row index, so this compares ints; choosing the current row again
     * notifies nothing.
     */
    private FilterDefaultView.OnItemSelectListener defaultItemSelectListener = new FilterDefaultView.OnItemSelectListener() {
        @Override
        public void onItemSelected(int index) {
            if (FilterWindowLayout.this.defaultIndex != index) {
                FilterWindowLayout.this.defaultIndex = index;
                if (FilterWindowLayout.this.filterDataCallback != null) {
                    FilterWindowLayout.this.filterDataCallback.onFilterChanged();
                }
            }
        }
    };
    /**
     * A click on the clear button empties every choice and always notifies, through
     * resetSelection.
     */
    private View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FilterWindowLayout.this.resetSelection();
        }
    };
    public TextView clearTitle;
    public ImageView firstDivider;
    public ImageView secondDivider;
    public ImageView thirdDivider;
    public ImageView fourthDivider;
    public ImageView xiangDivider;
    public TextView typeTitle;
    public TextView areaTitle;
    public TextView yearTitle;
    public TextView sequenceTitle;
    public ScrollView typeScroll;
    public ScrollView areaScroll;
    public ScrollView timeScroll;
    public FilterDefaultView filterDefaultView;
    /**
     * Navigation order for KeyLeft and KeyRight. It follows the left-to-right order that
     * layoutChildren gives the columns on screen.
     */
    private View[] itemViews;
    /**
     * The view painted with the selected colour last time, kept so that refreshFocus can paint it
     * back to normal.
     */
    private View focusedView;
    public DoubleColumnFilterView typeView;
    public DoubleColumnFilterView areaView;
    public DoubleColumnFilterView timeView;

    /**
     * Inflates the panel, looks up its children and creates the three list views in code. It then
     * fills itemViews in the order used for navigation.
     */
    public FilterWindowLayout(Context context) {
        super(context);
        requestContentUpdate();
        LayoutInflater.from(context).inflate(R.layout.filter_window_layout, this);
        this.clearTitle = (TextView) findViewById(R.id.clear_btn);
        this.firstDivider = (ImageView) findViewById(R.id.divide1st);
        this.secondDivider = (ImageView) findViewById(R.id.divide2nd);
        this.thirdDivider = (ImageView) findViewById(R.id.divide3rd);
        this.fourthDivider = (ImageView) findViewById(R.id.divide4th);
        this.xiangDivider = (ImageView) findViewById(R.id.divide_land);
        this.typeTitle = (TextView) findViewById(R.id.title_type);
        this.areaTitle = (TextView) findViewById(R.id.title_area);
        this.yearTitle = (TextView) findViewById(R.id.title_year);
        this.sequenceTitle = (TextView) findViewById(R.id.title_order);
        this.typeScroll = (ScrollView) findViewById(R.id.type_scroll);
        this.areaScroll = (ScrollView) findViewById(R.id.area_scroll);
        this.timeScroll = (ScrollView) findViewById(R.id.year_scroll);
        this.filterDefaultView = (FilterDefaultView) findViewById(R.id.filter_default);
        this.filterDefaultView.resetSelection();
        this.filterDefaultView.setOnFilterDefaultItemSelectListener(this.defaultItemSelectListener);
        // Five slots. Slot 0 is set now; slots 1 to 4 wait until the list views exist.
        this.itemViews = new View[5];
        this.itemViews[0] = this.clearTitle;
        setBackgroundColor(getResources().getColor(R.color.filter_bg_color));
        // This starts the highlight bookkeeping at the clear button, matching currentIndex 0.
        this.focusedView = this.clearTitle;
        // The three lists are created together, so testing typeView alone stands for all three.
        // Each gets its own select listener and is added into its ScrollView, which it is also
        // given as its container.
        if (this.typeView == null) {
            this.typeView = new DoubleColumnFilterView(this.context);
            this.areaView = new DoubleColumnFilterView(this.context);
            this.timeView = new DoubleColumnFilterView(this.context);
            this.typeView.setOnDoubleColumnItemSelectListener(this.onTypeItemSelectListener);
            this.timeView.setOnDoubleColumnItemSelectListener(this.yearListener);
            this.areaView.setOnDoubleColumnItemSelectListener(this.areaListener);
            this.typeScroll.addView(this.typeView);
            this.areaScroll.addView(this.areaView);
            this.timeScroll.addView(this.timeView);
            this.typeView.setContainerScrollView(this.typeScroll);
            this.areaView.setContainerScrollView(this.areaScroll);
            this.timeView.setContainerScrollView(this.timeScroll);
        }
        // Splits selectItems by row into the three lists, in the order given on the field.
        if (this.selectItems != null) {
            FilterList.FilterItem[] timeItems = this.selectItems[0];
            FilterList.FilterItem[] areaItems = this.selectItems[1];
            FilterList.FilterItem[] typeItems = this.selectItems[2];
            this.typeView.setFilterData(typeItems);
            this.areaView.setFilterData(areaItems);
            this.timeView.setFilterData(timeItems);
        }
        this.clearTitle.setOnClickListener(this.clearListener);
        // Slots 1 to 4 follow the column order on screen: type, area, year, then sort.
        this.itemViews[1] = this.typeView;
        this.itemViews[2] = this.areaView;
        this.itemViews[3] = this.timeView;
        this.itemViews[4] = this.filterDefaultView;
    }

    // Restores the previously highlighted view and highlights the current one.
    private void refreshFocus() {
        // First the old highlight is undone. The clear button loses its selected state, and any
        // other TextView gets its normal colour state list back.
        if (this.focusedView != null) {
            this.focusedView.setBackgroundResource(R.drawable.filter_item_focuse_bg);
            if (this.focusedView.getId() == R.id.clear_btn) {
                this.focusedView.setSelected(false);
            } else if (this.focusedView instanceof TextView) {
                ((TextView) this.focusedView).setTextColor(getResources().getColorStateList(R.color.filter_item_text));
            }
        }
        // getCurrentView goes down into a KeyNavigable child, so the highlight falls on the item
        // inside a list and not on the whole list.
        this.focusedView = getCurrentView();
        if (this.focusedView != null) {
            this.focusedView.setBackgroundColor(getResources().getColor(R.color.filter_selected_color));
            if (this.focusedView.getId() == R.id.clear_btn) {
                this.focusedView.setSelected(true);
            } else if (this.focusedView instanceof TextView) {
                ((TextView) this.focusedView).setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Returns null when currentIndex is outside 0..4. The skip loops in KeyLeft and KeyRight rely
     * on this null to stop when they run past either end.
     */
    private View getThisCurrentView() {
        if (this.currentIndex < 0 || this.currentIndex > 4) {
            return null;
        }
        return this.itemViews[this.currentIndex];
    }

    /**
     * Up and down never change currentIndex; they go only to a child that is KeyNavigable. The
     * highlight is repainted even when the child reports the key unhandled. On the clear button
     * the method returns false.
     */
    @Override
    public boolean KeyBottom() {
        View thisCurrentView = getThisCurrentView();
        if (thisCurrentView instanceof KeyNavigable) {
            boolean handled = ((KeyNavigable) thisCurrentView).KeyBottom();
            refreshFocus();
            return handled;
        }
        return false;
    }

    /**
     * Moves the highlight left. A KeyNavigable child first gets the chance to move inside itself.
     * When it reports false, the index steps left past empty lists. Example: at the sort list (4),
     * with the year list empty and the area list full, the index goes 4, then 3 (skipped), then 2,
     * and the method returns true. If all three lists are empty, the index goes down to 0, the
     * clear button, which ends the loop because it is not a list.
     */
    @Override
    public boolean KeyLeft() {
        View thisCurrentView = getThisCurrentView();
        if (thisCurrentView instanceof KeyNavigable) {
            if (!((KeyNavigable) thisCurrentView).KeyLeft()) {
                this.currentIndex--;
                // Skip filter columns that have no data
                while (getThisCurrentView() instanceof DoubleColumnFilterView) {
                    if (((DoubleColumnFilterView) getThisCurrentView()).hasFilterData()) {
                        break;
                    }
                    this.currentIndex--;
                }
                // Stepping left from slot 0 gives -1. The index is set back to 0 and false is
                // returned without a repaint, so the key can be handled elsewhere.
                if (this.currentIndex < 0) {
                    this.currentIndex = 0;
                    return false;
                }
            }
            refreshFocus();
            return true;
        }
        // Here the current entry is not KeyNavigable, as with the clear button at slot 0. Left
        // from there gives -1, which is set back to 0 and returns false.
        this.currentIndex--;
        if (this.currentIndex < 0) {
            this.currentIndex = 0;
            return false;
        }
        refreshFocus();
        return true;
    }

    /**
     * Mirror of KeyLeft. Example: from the clear button (0), with the type list empty, the index
     * goes 1 (skipped), then 2. When the sort list (4) refuses the key, the index becomes 5,
     * getThisCurrentView returns null and ends the loop, and the index goes back to 4 with false
     * returned and no repaint.
     */
    @Override
    public boolean KeyRight() {
        View thisCurrentView = getThisCurrentView();
        if (thisCurrentView instanceof KeyNavigable) {
            if (!((KeyNavigable) thisCurrentView).KeyRight()) {
                this.currentIndex++;
                // Lists with no filter data are passed over, so the highlight never lands on an
                // empty column.
                while (getThisCurrentView() instanceof DoubleColumnFilterView) {
                    if (((DoubleColumnFilterView) getThisCurrentView()).hasFilterData()) {
                        break;
                    }
                    this.currentIndex++;
                }
                if (this.currentIndex > 4) {
                    this.currentIndex = 4;
                    return false;
                }
            }
            refreshFocus();
            return true;
        }
        // The clear button branch. It also skips empty lists, so moving right from the button
        // lands on the first list that has data, or on the sort list.
        this.currentIndex++;
        while (getThisCurrentView() instanceof DoubleColumnFilterView) {
            if (((DoubleColumnFilterView) getThisCurrentView()).hasFilterData()) {
                break;
            }
            this.currentIndex++;
        }
        if (this.currentIndex > 4) {
            this.currentIndex = 4;
            return false;
        }
        refreshFocus();
        return true;
    }

    /**
     * Same as KeyBottom, for the up key.
     */
    @Override
    public boolean KeyTop() {
        View thisCurrentView = getThisCurrentView();
        if (thisCurrentView instanceof KeyNavigable) {
            boolean handled = ((KeyNavigable) thisCurrentView).KeyTop();
            refreshFocus();
            return handled;
        }
        return false;
    }

    /**
     * Works out every size used by layoutChildren and onMeasure from screenWidth and screenHeight.
     * The three lists take 7/32 of the width each and the sort list 5/32, so 26/32 is used and the
     * rest goes to the clear button and the gaps around it.
     */
    @Override
    public void updateContent() {
        this.verticalPadding = this.screenHeight / 40;
        // Measured unspecified, so the button reports its natural wrap size.
        this.clearTitle.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        this.clear_title_width = this.clearTitle.getMeasuredWidth();
        this.clear_title_height = this.clearTitle.getMeasuredHeight();
        // Each list column takes 7/32 of the screen width. Example: 1920 px gives 420 per column.
        this.typeViewWidth = (this.screenWidth * 7) / 32;
        this.typeView.measure(MeasureSpec.makeMeasureSpec(this.typeViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Only the type list is measured for height; the area and year lists copy its size.
        this.typeViewHeight = this.typeView.getMeasuredHeight();
        this.areaViewWidth = this.typeViewWidth;
        this.areaViewHeight = this.typeViewHeight;
        this.timeViewWidth = this.areaViewWidth;
        this.timeViewHeight = this.areaViewHeight;
        // 5/32 of the width; a 1920 px screen gives 300.
        this.filterDefaultViewWidth = (this.screenWidth * 5) / 32;
        this.filterDefaultView.measure(MeasureSpec.makeMeasureSpec(this.filterDefaultViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        this.filterDefaultView_height = this.filterDefaultView.getMeasuredHeight();
        // The row height of the sort list sets the height of all three scroll areas below.
        int itemHeight = this.filterDefaultView.itemHeight;
        // Spans three list columns plus the sort column. The +4 matches the four 1 px dividers
        // counted in layoutChildren. Example: 3*420 + 300 + 4 = 1564.
        this.xiang_divider_width = this.typeViewWidth * 3 + this.filterDefaultViewWidth + 4;
        // Each title is measured at the exact width of its column, to learn how tall its text is.
        this.typeTitle.measure(MeasureSpec.makeMeasureSpec(this.typeViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        this.filterTitleWidth = this.typeViewWidth;
        this.filterTitleHeight = this.typeTitle.getMeasuredHeight();
        this.areaTitle.measure(MeasureSpec.makeMeasureSpec(this.areaViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        this.areaWidth = this.areaViewWidth;
        this.areaHeight = this.areaTitle.getMeasuredHeight();
        this.yearTitle.measure(MeasureSpec.makeMeasureSpec(this.timeViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        this.yearWidth = this.timeViewWidth;
        this.yearHeight = this.yearTitle.getMeasuredHeight();
        this.sequenceTitle.measure(MeasureSpec.makeMeasureSpec(this.filterDefaultViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        this.sequenceWidth = this.filterDefaultViewWidth;
        this.sequenceHeight = this.sequenceTitle.getMeasuredHeight();
        this.typeScrollWidth = this.typeViewWidth;
        // The scroll areas show five rows
        this.typeScrollHeight = itemHeight * 5;
        this.areaScrollWidth = this.areaViewWidth;
        this.areaScrollHeight = this.typeScrollHeight;
        this.timeScrollWidth = this.timeViewWidth;
        this.timeScrollHeight = this.typeScrollHeight;
        this.xiang_divider_height = 1;
        // Title, rule, padding above and below, and the scroll area. Example: itemHeight 60 gives
        // 300; with padding 27 and a title 50 high, that is 300 + 54 + 1 + 50 = 405.
        this.layoutHeight = this.typeScrollHeight + this.verticalPadding * 2 + this.xiang_divider_height + this.filterTitleHeight;
        // The vertical dividers are 1 px wide and run the full height of the panel.
        this.first_divider_width = 1;
        this.first_divider_height = this.layoutHeight;
        this.second_divider_width = this.first_divider_width;
        this.second_divider_height = this.first_divider_height;
        this.third_divider_width = this.first_divider_width;
        this.third_divider_height = this.first_divider_height;
        this.fourth_divider_width = this.first_divider_width;
        this.fourth_divider_height = this.first_divider_height;
    }

    @Override
    public void initViews(Context context) {
    }

    /**
     * Places the children in a row, left to right: clear button, divider, type title, divider,
     * area title, divider, year title, divider, sort title. The rule and the lists go under the
     * titles. It reads the sizes from updateContent and writes into the Rects made in initData.
     */
    @Override
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        // Free width left after the columns, the four dividers and the clear button, split in two.
        // Example: 1920 - 1260 - 300 - 4 - 156 = 200, so gap is 100.
        int gap = (this.screenWidth - this.typeViewWidth * 3 - this.filterDefaultViewWidth - 4 - this.clear_title_width) / 2;
        this.clearTitleRect.left = gap;
        this.clearTitleRect.right = this.clearTitleRect.left + this.clear_title_width;
        // The clear button is centred vertically in the full panel height.
        this.clearTitleRect.top = (this.layoutHeight - this.clear_title_height) / 2;
        this.clearTitleRect.bottom = this.clearTitleRect.top + this.clear_title_height;
        // clearTitleRect.right already includes one gap, so adding gap again leaves the same gap
        // on both sides of the button. Example: 100 + 256 = 356. The columns then end at 356 + 1 +
        // 420 + 1 + 420 + 1 + 420 + 1 + 300 = 1920, which is the right edge of the screen.
        this.firstDividerRect.left = gap + this.clearTitleRect.right;
        this.firstDividerRect.right = this.firstDividerRect.left + this.first_divider_width;
        this.firstDividerRect.top = 0;
        this.firstDividerRect.bottom = this.firstDividerRect.top + this.first_divider_height;
        this.titleRect_1.left = this.firstDividerRect.right;
        this.titleRect_1.right = this.titleRect_1.left + this.filterTitleWidth;
        this.titleRect_1.top = 0;
        this.titleRect_1.bottom = this.titleRect_1.top + this.filterTitleHeight;
        this.secondDividerRect.left = this.titleRect_1.right;
        this.secondDividerRect.right = this.secondDividerRect.left + this.second_divider_width;
        this.secondDividerRect.top = 0;
        this.secondDividerRect.bottom = this.secondDividerRect.top + this.second_divider_height;
        this.titleRect_2.left = this.secondDividerRect.right;
        this.titleRect_2.right = this.titleRect_2.left + this.areaWidth;
        this.titleRect_2.top = 0;
        this.titleRect_2.bottom = this.titleRect_2.top + this.areaHeight;
        this.thirdDividerRect.left = this.titleRect_2.right;
        this.thirdDividerRect.right = this.thirdDividerRect.left + this.third_divider_width;
        this.thirdDividerRect.top = 0;
        this.thirdDividerRect.bottom = this.thirdDividerRect.top + this.third_divider_height;
        this.titleRect_3.left = this.thirdDividerRect.right;
        this.titleRect_3.right = this.titleRect_3.left + this.yearWidth;
        this.titleRect_3.top = 0;
        this.titleRect_3.bottom = this.titleRect_3.top + this.yearHeight;
        this.fourthDividerRect.left = this.titleRect_3.right;
        this.fourthDividerRect.right = this.fourthDividerRect.left + this.fourth_divider_width;
        this.fourthDividerRect.top = 0;
        this.fourthDividerRect.bottom = this.fourthDividerRect.top + this.fourth_divider_height;
        this.sequenceTitleRect.left = this.fourthDividerRect.right;
        this.sequenceTitleRect.right = this.sequenceTitleRect.left + this.sequenceWidth;
        this.sequenceTitleRect.top = 0;
        this.sequenceTitleRect.bottom = this.sequenceTitleRect.top + this.sequenceHeight;
        // The rule starts at the first title's left edge and sits just below the sort title.
        this.filterXiangDivider.left = this.titleRect_1.left;
        this.filterXiangDivider.right = this.filterXiangDivider.left + this.xiang_divider_width;
        this.filterXiangDivider.top = this.sequenceTitleRect.bottom;
        this.filterXiangDivider.bottom = this.filterXiangDivider.top + this.xiang_divider_height;
        this.typeScrollRect.left = this.titleRect_1.left;
        this.typeScrollRect.right = this.typeScrollRect.left + this.typeScrollWidth;
        // Centres the scroll areas in the height left under the titles. Example: (405 - 300 - 50 -
        // 1) / 2 = 27, so the top is 51 + 27 = 78 and the bottom is 378, which leaves 27 below.
        this.typeScrollRect.top = this.filterXiangDivider.bottom + (this.layoutHeight - this.typeScrollHeight - this.filterTitleHeight - 1) / 2;
        this.typeScrollRect.bottom = this.typeScrollRect.top + this.typeScrollHeight;
        // The area and year lists share the type list's top, and each takes its left edge from the
        // title above it.
        this.areaScrollRect.left = this.titleRect_2.left;
        this.areaScrollRect.right = this.areaScrollRect.left + this.areaScrollWidth;
        this.areaScrollRect.top = this.typeScrollRect.top;
        this.areaScrollRect.bottom = this.areaScrollRect.top + this.areaScrollHeight;
        this.timeScrollRect.left = this.titleRect_3.left;
        this.timeScrollRect.right = this.timeScrollRect.left + this.timeScrollWidth;
        this.timeScrollRect.top = this.typeScrollRect.top;
        this.timeScrollRect.bottom = this.timeScrollRect.top + this.timeScrollHeight;
        // The sort list sits under its title and uses its own measured height, not the scroll
        // height.
        this.filterDefaultViewRect.left = this.sequenceTitleRect.left;
        this.filterDefaultViewRect.right = this.filterDefaultViewRect.left + this.filterDefaultViewWidth;
        this.filterDefaultViewRect.top = this.typeScrollRect.top;
        this.filterDefaultViewRect.bottom = this.filterDefaultViewRect.top + this.filterDefaultView_height;
    }

    /**
     * Creates all the Rects. layoutChildren writes them and onLayout reads them, so this has to
     * run before either one.
     */
    @Override
    public void initData() {
        this.clearTitleRect = new Rect();
        this.firstDividerRect = new Rect();
        this.secondDividerRect = new Rect();
        this.thirdDividerRect = new Rect();
        this.fourthDividerRect = new Rect();
        this.filterXiangDivider = new Rect();
        this.titleRect_1 = new Rect();
        this.titleRect_2 = new Rect();
        this.titleRect_3 = new Rect();
        this.sequenceTitleRect = new Rect();
        this.typeScrollRect = new Rect();
        this.areaScrollRect = new Rect();
        this.timeScrollRect = new Rect();
        this.filterDefaultViewRect = new Rect();
    }

    @Override
    public void bindData(Context context) {
    }

    @Override
    public void initChildViews() {
    }

    // Clears every filter selection
    public void resetSelection() {
        // Empties every choice. It then notifies even if nothing was chosen, unlike the select
        // listeners, which notify only on a change.
        this.typeItem = null;
        this.areaItem = null;
        this.timeItem = null;
        this.defaultIndex = 0;
        if (this.typeView != null) {
            this.typeView.resetSelection();
            this.timeView.resetSelection();
            this.areaView.resetSelection();
        }
        this.filterDefaultView.resetSelection();
        if (this.filterDataCallback != null) {
            this.filterDataCallback.onFilterChanged();
        }
    }

    /**
     * Returns the item inside the current list when that list is KeyNavigable, and the entry
     * itself otherwise. It returns null when currentIndex is out of range.
     */
    @Override
    public View getCurrentView() {
        View thisCurrentView = getThisCurrentView();
        if (thisCurrentView instanceof KeyNavigable) {
            return ((KeyNavigable) thisCurrentView).getCurrentView();
        }
        return thisCurrentView;
    }

    /**
     * Runs the superclass layout, then puts each child at the Rect that layoutChildren computed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Places each child at its Rect from layoutChildren.
        this.clearTitle.layout(this.clearTitleRect.left, this.clearTitleRect.top, this.clearTitleRect.right, this.clearTitleRect.bottom);
        this.firstDivider.layout(this.firstDividerRect.left, this.firstDividerRect.top, this.firstDividerRect.right, this.firstDividerRect.bottom);
        this.secondDivider.layout(this.secondDividerRect.left, this.secondDividerRect.top, this.secondDividerRect.right, this.secondDividerRect.bottom);
        this.thirdDivider.layout(this.thirdDividerRect.left, this.thirdDividerRect.top, this.thirdDividerRect.right, this.thirdDividerRect.bottom);
        this.fourthDivider.layout(this.fourthDividerRect.left, this.fourthDividerRect.top, this.fourthDividerRect.right, this.fourthDividerRect.bottom);
        this.xiangDivider.layout(this.filterXiangDivider.left, this.filterXiangDivider.top, this.filterXiangDivider.right, this.filterXiangDivider.bottom);
        this.typeTitle.layout(this.titleRect_1.left, this.titleRect_1.top, this.titleRect_1.right, this.titleRect_1.bottom);
        this.areaTitle.layout(this.titleRect_2.left, this.titleRect_2.top, this.titleRect_2.right, this.titleRect_2.bottom);
        this.yearTitle.layout(this.titleRect_3.left, this.titleRect_3.top, this.titleRect_3.right, this.titleRect_3.bottom);
        this.sequenceTitle.layout(this.sequenceTitleRect.left, this.sequenceTitleRect.top, this.sequenceTitleRect.right, this.sequenceTitleRect.bottom);
        this.typeScroll.layout(this.typeScrollRect.left, this.typeScrollRect.top, this.typeScrollRect.right, this.typeScrollRect.bottom);
        this.areaScroll.layout(this.areaScrollRect.left, this.areaScrollRect.top, this.areaScrollRect.right, this.areaScrollRect.bottom);
        this.timeScroll.layout(this.timeScrollRect.left, this.timeScrollRect.top, this.timeScrollRect.right, this.timeScrollRect.bottom);
        this.filterDefaultView.layout(this.filterDefaultViewRect.left, this.filterDefaultViewRect.top, this.filterDefaultViewRect.right, this.filterDefaultViewRect.bottom);
    }

    /**
     * Measures each child with EXACTLY specs at the sizes from updateContent. The four lists get
     * an exact width and an unspecified height, so their content can be taller than its scroll
     * area.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.clearTitle.measure(MeasureSpec.makeMeasureSpec(this.clear_title_width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.clear_title_height, MeasureSpec.EXACTLY));
        this.firstDivider.measure(MeasureSpec.makeMeasureSpec(this.first_divider_width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.first_divider_height, MeasureSpec.EXACTLY));
        this.secondDivider.measure(MeasureSpec.makeMeasureSpec(this.second_divider_width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.second_divider_height, MeasureSpec.EXACTLY));
        this.thirdDivider.measure(MeasureSpec.makeMeasureSpec(this.third_divider_width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.third_divider_height, MeasureSpec.EXACTLY));
        this.fourthDivider.measure(MeasureSpec.makeMeasureSpec(this.fourth_divider_width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.fourth_divider_height, MeasureSpec.EXACTLY));
        this.xiangDivider.measure(MeasureSpec.makeMeasureSpec(this.xiang_divider_width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.xiang_divider_height, MeasureSpec.EXACTLY));
        this.typeTitle.measure(MeasureSpec.makeMeasureSpec(this.filterTitleWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.filterTitleHeight, MeasureSpec.EXACTLY));
        this.areaTitle.measure(MeasureSpec.makeMeasureSpec(this.areaWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.areaHeight, MeasureSpec.EXACTLY));
        this.yearTitle.measure(MeasureSpec.makeMeasureSpec(this.yearWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.yearHeight, MeasureSpec.EXACTLY));
        this.sequenceTitle.measure(MeasureSpec.makeMeasureSpec(this.sequenceWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.sequenceHeight, MeasureSpec.EXACTLY));
        this.typeScroll.measure(MeasureSpec.makeMeasureSpec(this.typeScrollWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.typeScrollHeight, MeasureSpec.EXACTLY));
        this.areaScroll.measure(MeasureSpec.makeMeasureSpec(this.areaScrollWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.areaScrollHeight, MeasureSpec.EXACTLY));
        this.timeScroll.measure(MeasureSpec.makeMeasureSpec(this.timeScrollWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.timeScrollHeight, MeasureSpec.EXACTLY));
        this.typeView.measure(MeasureSpec.makeMeasureSpec(this.typeViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        this.areaView.measure(MeasureSpec.makeMeasureSpec(this.areaViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        this.timeView.measure(MeasureSpec.makeMeasureSpec(this.timeViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        this.filterDefaultView.measure(MeasureSpec.makeMeasureSpec(this.filterDefaultViewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The sort list's height is read again here; layoutChildren uses it for the bottom of that
        // list's Rect.
        this.filterDefaultView_height = this.filterDefaultView.getMeasuredHeight();
        // The panel always reports the full screen width and layoutHeight, whatever specs the
        // parent passes in.
        setMeasuredDimension(this.screenWidth, this.layoutHeight);
    }

    /**
     * Keeps one listener; a later call replaces the earlier one.
     */
    public void setOnFilterChangeListener(FilterChangeListener filterChangeListener) {
        this.filterDataCallback = filterChangeListener;
    }

    /**
     * Does not call super. true repaints the highlight at currentIndex, and false changes nothing
     * here.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            refreshFocus();
        }
    }

    /**
     * onFilterChanged passes no data, so a listener reads typeItem, areaItem, timeItem and
     * defaultIndex from the layout.
     */
    public static interface FilterChangeListener {
        void onFilterChanged();
    }
}
