/*
 * Shows filter items in a two-column grid filled left then right, row by row, inside a ScrollView,
 * with D-pad movement tracked by a column/row cursor. setFilterData builds the cells into
 * itemViews[column][row]; updateContent sizes them from a sample view, initData and layoutChildren
 * compute one rect per cell, and onMeasure and onLayout apply those rects. The key methods move
 * the cursor and scroll the container, returning false when the cursor cannot move so the caller
 * can handle the key. A click selects only the tapped cell and reports its FilterItem to the
 * listener.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sysato.service.types.FilterList.FilterItem;
import com.sysato.tvboy.R;

public class DoubleColumnFilterView extends ResizableViewGroup {

    /**
     * Receives the FilterItem stored as the clicked view's tag.
     */
    public interface DoubleColumnItemSelectListener{
        public void onItemSelected(FilterItem item);
    }
	private ScrollView scrollView;
	private FilterItem[] filterItems;
	/**
	 * Indexed [column][row]; with an odd item count the right cell of the last row stays null.
	 */
	public TextView[][]itemViews;
	
	private int columnWidth;
	private int itemHeight;
	private Rect[][] itemRects;	
	private DoubleColumnItemSelectListener listener;
	private int contentWidth;
	private int contentHeight;
	public TextView sampleView;
	
	public DoubleColumnFilterView(Context context) {
		super(context);
	}

	public void setContainerScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	public void setOnDoubleColumnItemSelectListener(DoubleColumnItemSelectListener listener){
        this.listener = listener;
	}
	
	private View.OnClickListener itemClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int len = filterItems.length;
			// Row count is the ceiling of len/2; 5 items give 3 rows.
			int row =len/2+len%2;
			for(int i = 0;i<2;i++){
				for(int j =0;j<row;j++){
					if(itemViews[i][j]==null){
						continue;
					}
					itemViews[i][j].setSelected(false);
				}
			}
			// Clearing every non-null cell first keeps exactly one cell selected.
			view.setSelected(true);
            FilterItem item = (FilterItem)view.getTag();
			if(item!=null&&listener!=null){
				listener.onItemSelected(item);
			}
		}
	};
	public void setFilterData(FilterItem[] items) {
		// Null or empty input is ignored and keeps the previous items.
		if(items==null||items.length==0){
			return;
		}
		filterItems = items;
		if(this.getChildCount()>0){
			this.removeAllViews();
		}
		int len = items.length;
		int row = len/2+len%2;
		itemViews = new TextView[2][row];
		TextView view;
		for(int i=0;i<len;i++){
			view = createItemView(items[i]);
			// Both parities end at i/2, so with 5 items i=3 goes to [1][1] and i=4 to [0][2],
			// leaving [1][2] null.
			int rowIndex = i/2+i%2;
			if(i%2>0){
				rowIndex--;
			}else if(rowIndex>=row){
				rowIndex = row-1;
			}
			itemViews[i%2][rowIndex] = view;
			addView(view);
		}
		refreshLayout();
	}
	/**
	 * Cursor read by getCurrentView; several methods declare a local row that shadows this field.
	 */
	private int column = 0;
	private int row = 0;
	private TextView createItemView(FilterItem item) {
		View child = LayoutInflater.from(context).inflate(R.layout.filter_item, null);
		TextView title = ((TextView) child);
		// An item with an empty name is shown as the "all" entry and starts selected.
		if(TextUtils.isEmpty(item.name)){
			title.setText(getResources().getString(R.string.filter_all));
			title.setSelected(true);
		}else{
			title.setText(item.name);
		}
		title.setOnClickListener(itemClickListener);
		// The tag is how the click listener gets the FilterItem back.
		title.setTag(item);
		return title;
	}
	@Override
	public boolean KeyBottom() {
		row = row +1;
        int len = filterItems.length;
		int total = len/2+len%2;
		if(row>total-1){
			row = total-1;
		}else{
			if (getCurrentView() == null) {
				column--;
			}
			int pageCount = 4;
			if(scrollView!=null){
				if((pageCount*itemHeight+scrollView.getScrollY())<(row*itemHeight)){
					scrollView.scrollTo(0, (row-pageCount)*itemHeight);
				}
			}
			return true;
		}
		return false;
	}
	
	@Override
	public boolean KeyLeft() {
		column = column-1;
		if(column<0){
			column = 0;
		}else{
			return true;
		}
		return false;
	}

	@Override
	public boolean KeyRight() {
		column = column+1;
		if(column>1){
			column = 1;
		}else{
			if (getCurrentView() == null) {
				row--;
				if(row<0){
					row = 0;
					column = 0;
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	@Override
	public boolean KeyTop() {
		row = row -1;
		if(row<0){
			row = 0;
		}else{
			if(scrollView!=null){
				// Scrolls only when the new row's top is above the visible area, aligning that top
				// with the view's top.
				if(scrollView.getScrollY()>(row*itemHeight)){
					scrollView.scrollTo(0, row*itemHeight);
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void updateContent() {
		// width comes from the base class; every cell takes the sample view's natural height at
		// half that width, so 5 items with itemHeight 60 give contentHeight 180.
		columnWidth = width/2;
		sampleView.measure(MeasureSpec.makeMeasureSpec(columnWidth,MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemHeight = sampleView.getMeasuredHeight();
		if(itemViews!=null){
            int len = filterItems.length;
			int row =len/2+len%2;
			contentHeight = row*itemHeight;
			contentWidth = columnWidth*2;
		}
		
	}
	
	@Override
	public void initViews(Context context) {
        // sampleView is never added as a child; it exists only to be measured in updateContent, so
        // this must run before updateContent.
        View child = LayoutInflater.from(this.context).inflate(R.layout.filter_item, null);
		sampleView = ((TextView) child);
		sampleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void layoutChildren(boolean changed, int l, int t, int r, int b) {
		if(filterItems!=null){
			if(itemRects==null){
				// Rects are created lazily the first time filter data is present at layout.
				initData();
			}
            int len = filterItems.length;
			int rowNum =len/2+len%2;
			for(int i=0;i<2;i++){
				for(int j=0;j<rowNum;j++){
					Rect rect = itemRects[i][j];
					if(rect==null){
						continue;
					}
					// Column i starts at columnWidth*i and row j at itemHeight*j; rects for empty
					// cells are filled as well but go unused.
					rect.left = columnWidth*i;
					rect.right = itemRects[i][j].left+columnWidth;
					rect.top = itemHeight*j;
					rect.bottom = itemRects[i][j].top+itemHeight;
				}
			}
		}
	}

	@Override
	public void initData() {
		if(filterItems!=null){
			// Allocates a rect for every grid cell, including the empty one left by an odd count.
			itemRects = new Rect[2][filterItems.length/2+filterItems.length%2];
			for(int i=0;i<2;i++){
				for(int j=0;j<itemRects[i].length;j++){
					itemRects[i][j] = new Rect();
				}
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(filterItems!=null){
            int len = filterItems.length;
            int rowNum =len/2+len%2;
			for(int i=0;i<2;i++){
				for(int j=0;j<rowNum;j++){
					TextView child = itemViews[i][j];
					if(child!=null){
						// Null cells are skipped, so the odd tail leaves an empty slot.
						child.layout(itemRects[i][j].left, itemRects[i][j].top, itemRects[i][j].right,itemRects[i][j].bottom);
					}
				}
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without filter data the size from super stays; with data it is replaced by the content
		// size from updateContent.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(filterItems!=null){
			int len = filterItems.length;
			int rowNum =len/2+len%2;
			for(int i=0;i<2;i++){
				for(int j=0;j<rowNum;j++){
					TextView child = itemViews[i][j];
					if(child!=null){
						child.measure(
								MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
					}
				}
			}		
			setMeasuredDimension(contentWidth, contentHeight);
		}
	}
	
	@Override
	public View getCurrentView(){
		// Returns null before data is set and for the empty odd cell; KeyBottom and KeyRight use
		// that null to find the missing cell.
		return itemViews==null?null:itemViews[column][row];
	}

	@Override
	public void initChildViews() {
		
	}
	
	public void resetSelection() {
        column = 0;
        row = 0;
        // Requires setContainerScrollView to have been called first.
        scrollView.scrollTo(0, 0);
		if(filterItems!=null){
            int len = filterItems.length;
			int rowNum =len/2+len%2;
			for(int i=0;i<2;i++){
				for(int j=0;j<rowNum;j++){
					if(itemViews[i][j]!=null){
						itemViews[i][j].setSelected(false);;
					}
				}
			}
			// Resets the highlight to the first cell, which always exists once data is set.
			itemViews[0][0].setSelected(true);
		
		}		
	}

	@Override
	public void bindData(Context context) {
		
	}
	
	public boolean hasFilterData(){
		return filterItems!=null;
	}
}
