/*
 * A vertical option picker for a D-pad and touch UI: the picker centers a ScrollView that wraps a
 * tall container, and the container creates row views from an OptionAdapter only as rows come into
 * view. The adapter holds the state (selectedIndex, highlightIndex and the focus and select
 * flags). A DataSetObserver ties it to the picker: onChanged rebuilds every row, and onInvalidated
 * only restyles the rows that exist. Up and down keys move the selection with wrap-around and
 * start an auto-repeat after 500 ms. A touch selects the row under the finger, and a confirmed tap
 * reports a click. Row size comes from measuring a sample row in onMeasure, so scrollToSelected
 * and refreshScroll do nothing until it is known.
 */
package com.sysato.tv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ScrollView;

import com.sysato.tvboy.R;

public class OptionPicker extends ViewGroup {
	
	/**
	 * Picker size from the last measure pass; onMeasure compares new sizes against these to decide
	 * whether to measure a sample row again.
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * Width of one row and of the scroll view, which onLayout centers inside the picker.
	 */
	private int contentWidth;
	/**
	 * Height of every row in pixels; it stays 0 until onMeasure measures a sample row, and
	 * onScrollChanged divides by it.
	 */
	private int itemHeight;
	private GestureDetector gestureDetector;
	private OptionAdapter optionAdapter;
	private ScrollView scrollView;
	private ItemContainer itemContainer;
	private OptionListener optionListener;
	/**
	 * The D-pad key now held, or 0; onKeyDown ignores the system's repeats of the same key, so
	 * held-key movement comes only from the repeater runnables.
	 */
	private int lastKeyCode;

	/**
	 * onChanged (count or offset changes) drops and rebuilds every row view; onInvalidated (focus,
	 * selected or highlight setters) only restyles the rows that already exist.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemContainer.rebuildViews();
			requestLayout();
		}
		
		@Override
		public void onInvalidated() {
			itemContainer.refreshSelectionState();
		}
	};
	
	// Stops a key repeat once this column loses focus, because its key up then goes to another picker.
	private boolean repeatStopped() {
		if(optionAdapter == null || !optionAdapter.focusEnabled) {
			lastKeyCode = 0;
			return true;
		}
		return false;
	}
	
	/**
	 * Posted 500 ms after an up press, then reposts itself every 20 ms to move one row, until
	 * onKeyUp removes it or repeatStopped returns true.
	 */
	private Runnable upRepeater = new Runnable() {
		@Override
		public void run() {
			if(repeatStopped()) {
				return;
			}
			moveUp(1);
			postDelayed(this, 20);
		}
	};
	
	private Runnable downRepeater = new Runnable() {
		@Override
		public void run() {
			if(repeatStopped()) {
				return;
			}
			moveDown(1);
			postDelayed(this, 20);
		}
	};
	
	private class OptionScrollView extends ScrollView {
		public OptionScrollView(Context context) {
			super(context);
			setVerticalScrollBarEnabled(false);
			setHorizontalScrollBarEnabled(false);
		}
		
		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			// Works out which rows overlap the viewport, end exclusive: with itemHeight 50,
			// viewHeight 200 and t 120, firstIndex is 2 and lastIndex is (120+200+49)/50 = 7,
			// capped by count, so rows 2 to 6 get filled.
			int firstIndex = t / itemHeight;
			int count = optionAdapter.getCount();
			int lastIndex = Math.min((t + viewHeight + itemHeight - 1) / itemHeight, count);
			itemContainer.fillRange(firstIndex, lastIndex);
		}		
	}
	
	/**
	 * itemViews is sparse and indexed by position; only [firstVisible, lastVisible) may hold
	 * views, and measure, layout and restyling walk only that range. The container reports count *
	 * itemHeight as its height, so the scroll view can scroll the whole list while only a few rows
	 * exist.
	 */
	private class ItemContainer extends ViewGroup {
		private OptionItemView[] itemViews;
		private int firstVisible = -1;
		private int lastVisible = -1;
		private OptionAdapter adapter;
		
		public ItemContainer(Context context) {			
			super(context);
		}		
		
		// Detaches one view lying outside [firstValid, lastValid] so it can be reused
		private OptionItemView recycleOffscreen(int firstValid, int lastValid) {
			OptionItemView recycleView = null;
			// Takes a view only from an end of the filled range: the first slot if it lies outside
			// the wanted range, else the last slot (lastVisible - 1). An unset or empty range
			// yields null, so the adapter gets no convert view.
			if(firstVisible < 0 || lastVisible < 0) {				
			}
			else if(lastVisible <= firstVisible) {				
			}
			else if(firstVisible < firstValid || firstVisible > lastValid) {				
				recycleView = itemViews[firstVisible];
				itemViews[firstVisible] = null;
				firstVisible++;
			}
			else if(lastVisible > lastValid || lastVisible < firstValid) {
				recycleView = itemViews[lastVisible - 1];
				itemViews[lastVisible - 1] = null;
				lastVisible--;
			}
			return recycleView;
		}
		
		/**
		 * Runs on onChanged: clears the children, sizes the array to the new count, writes
		 * highlightIndex to 0 without notifying, and seeds an empty range at 0 before
		 * refreshScroll fills the rows around the selection. An empty list marks the range unset
		 * and scrolls to the top.
		 */
		public void rebuildViews() {
			int count;
			removeAllViews();			
			if(adapter == null) {
				count = 0;
			}
			else {
				count = adapter.getCount();
			}
			itemViews = new OptionItemView[count];
			if(count > 0) {
				adapter.highlightIndex = 0;
				firstVisible = 0;
				lastVisible = 0;
				refreshScroll();
			}
			else {
				firstVisible = -1;
				lastVisible = -1;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					scrollView.setScrollY(0);
				}
				else {
					scrollView.scrollTo(0, 0);
				}
			}
		}
		
		/**
		 * The parameters shadow the fields, and this. marks the tracked range. Each missing index
		 * below the array length is built by the adapter, reusing a recycled view when there is
		 * one. A returned view that is the recycled one is still a child, so it isn't added again.
		 * Afterwards the tracked range only widens.
		 */
		public void fillRange(int firstVisible, int lastVisible) {
			OptionItemView recycleView;
			OptionItemView itemView;
			int count = itemViews.length;
			for(int i = firstVisible; i < lastVisible; ++i)	{	
				if(i >= count) {
					break;
				}
				if(itemViews[i] == null) {
					recycleView = recycleOffscreen(firstVisible, lastVisible);
					itemView = adapter.createItemView(i, recycleView, this);
					if(itemView != recycleView) {
						addView(itemView);
					}
					itemViews[i] = itemView;
					requestLayout();
				}
			}
			if(this.firstVisible < 0 || firstVisible < this.firstVisible) {
				this.firstVisible = firstVisible;
			}
			if(this.lastVisible < 0 || lastVisible > this.lastVisible) {				
				this.lastVisible = lastVisible;
			}
		}
		
		/**
		 * Notifies the listener only when callCount is true, the index is the adapter's current
		 * selectedIndex and it lies inside the filled range.
		 */
		public void onSelectionChanged(int itemIndex, boolean callCount) {
			if(itemIndex >= firstVisible && itemIndex < lastVisible) {					
				if(optionListener != null && itemIndex == adapter.selectedIndex && callCount) {
					optionListener.onOptionSelected(OptionPicker.this, adapter.selectedIndex);
				}				
			}
		}
		
		/**
		 * Unlike rebuildViews, this keeps the adapter's highlightIndex and seeds the empty range
		 * there; scrollToSelected or a later scroll creates the rows.
		 */
		public void setAdapter(OptionAdapter adapter) {
			removeAllViews();
			this.adapter = adapter;
			int count;
			if(adapter == null) {
				count = 0;
			}
			else {
				count = adapter.getCount();
			}
			itemViews = new OptionItemView[count];
			if(count > 0) {
				firstVisible = adapter.highlightIndex;
				lastVisible = adapter.highlightIndex;
			}
			else {
				firstVisible = -1;
				lastVisible = -1;
			}
		}
		
		public void refreshSelectionState() {
			OptionItemView itemView;
			boolean focusEnabled = adapter.focusEnabled;
			int selectedIndex = adapter.selectedIndex;
			boolean selectEnabled = adapter.selectEnabled;
			int highlightIndex = adapter.highlightIndex;
			for(int i = firstVisible; i < lastVisible; ++i) {
				itemView = itemViews[i];
				if(itemView == null) {
					continue;
				}
				// The focus marker goes only to the selectedIndex row while focus is enabled, and
				// the select state only to the highlightIndex row while select is enabled.
				itemView.setItemFocus(focusEnabled && i == selectedIndex);
				itemView.setItemSelect(selectEnabled && i == highlightIndex);
			}
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// Rows sit at absolute offsets in the tall container: with 50 px rows, row 3 spans 150
			// to 200.
			int top = firstVisible * itemHeight;
			for(int i = firstVisible; i < lastVisible; ++i, top += itemHeight) {
				if(itemViews[i] != null) {
					itemViews[i].layout(0, top, contentWidth, top + itemHeight);
				}
			}
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int count = (adapter == null ? 0 : adapter.getCount());
			for(int i = firstVisible; i < lastVisible; ++i) {
				if(itemViews[i] != null) {					
					itemViews[i].measure(widthMeasureSpec, heightMeasureSpec);
				}
			}
			setMeasuredDimension(contentWidth, count * itemHeight);
		}
	}
	
	/**
	 * A base row that inflates the given layout into itself and finds the view with id item_focus.
	 * setItemFocus toggles that view's selected state, and setItemSelect does nothing at this
	 * level. This onMeasure takes the spec sizes whatever the mode, so under AT_MOST the row takes
	 * the whole limit.
	 */
	abstract static class OptionItemView extends ViewGroup {
		private View focusView;
		private int focusInset;
		
		public OptionItemView(Context context, int resourceId) {
			super(context);
			LayoutInflater.from(context).inflate(resourceId, this);
			focusView = findViewById(R.id.item_focus);			
			// 6 dp becomes pixels by display density, e.g. 12 px at density 2.0, and is used as
			// the focus view's top and bottom inset.
			focusInset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				6, context.getResources().getDisplayMetrics());
		}
		
		public void setItemFocus(boolean focus) {
			focusView.setSelected(focus);
		}
		
		public void setItemSelect(boolean select) {	
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			focusView.layout(0, focusInset, width, height - focusInset);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(width, height);
		}		
	}
	
	/**
	 * Holds the picker state: selectedIndex is the row with the focus marker, which keys and touch
	 * move, and highlightIndex is the row in the select state. Flag and index setters notify
	 * invalidation only on a real change, while setOffset always notifies a change, which rebuilds
	 * all rows.
	 */
	public static abstract class OptionAdapter extends BaseAdapter {
		protected int offset = 0;
		protected boolean focusEnabled = false;
		protected int selectedIndex = 0;
		protected boolean selectEnabled = true;
		protected int highlightIndex = 0;
		
		public void setOffset(int offset) {
			this.offset = offset;
			notifyDataSetChanged();
		}
		
		public void setFocusEnabled(boolean enabled) {
			if(focusEnabled == enabled) {
				return;
			}
			focusEnabled = enabled;
			notifyDataSetInvalidated();
		}
		
		public abstract OptionItemView createItemView(int position, View convertView, ViewGroup parent);	
		
		/**
		 * Clamps into [0, count-1]: with count 5, index 9 becomes 4 and -2 becomes 0. With count 0
		 * any index ends up as -1.
		 */
		public void setSelectedIndex(int index) {
			if(index < 0) {
				index = 0;
			}
			int count = getCount();			
			if(index >= count) {
				index = count - 1;
			}
			if(selectedIndex != index) {
				selectedIndex = index;
				notifyDataSetInvalidated();
			}
		}	
		
		public void setSelectEnabled(boolean enabled) {
			if(selectEnabled == enabled) {
				return;
			}
			selectEnabled = enabled;
			notifyDataSetInvalidated();
		}
		
		/**
		 * Unlike setSelectedIndex, this skips the upper clamp on an empty list, so the index never
		 * goes below 0.
		 */
		public void setHighlightIndex(int index) {
			if(index < 0) {
				index = 0;
			}
			int count = getCount();
			if(count > 0 && index >= count) {
				index = count - 1;
			}
			if(highlightIndex != index) {
				highlightIndex = index;
				notifyDataSetInvalidated();
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return createItemView(position, convertView, parent);
		}
	}
	
	public interface OptionListener {
		void onOptionSelected(OptionPicker picker, int index);
		void onOptionClicked(OptionPicker picker, int index);
	}
	
	/**
	 * Scrolls so the selected row is at the top, capped so the last page still fills the viewport.
	 * Example: 10 rows of 50 in a 200 view with row 8 selected: 400 is capped to 300, firstIndex
	 * is 6, lastIndex is min(10,10)+1 = 11, and fillRange stops at the array length.
	 */
	private void scrollToSelected() {
		if(optionAdapter == null) {
			return;
		}
		if(viewHeight <= 0 || itemHeight <= 0) {
			return;
		}
		
		int selectOffset = itemHeight * optionAdapter.selectedIndex;
		int count = optionAdapter.getCount();
		int maxOffset = Math.max(itemHeight * count - viewHeight, 0);
		if(selectOffset > maxOffset) {
			selectOffset = maxOffset;
		}
		int firstIndex = selectOffset / itemHeight;
		int lastIndex = Math.min((selectOffset + viewHeight) / itemHeight, count) + 1;
		itemContainer.fillRange(firstIndex, lastIndex);
		
		// Either call moves the scroll view, which runs onScrollChanged and fills any rows still
		// missing.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			scrollView.setScrollY(selectOffset);
		}
		else {
			scrollView.scrollTo(0, selectOffset);
		}
	}
	
	/**
	 * From the top row, selection wraps to the last row and scrolls to the last page: 10 rows of
	 * 50 in 200 gives offset 300 and fills rows 6 to 9. Otherwise it moves up by count rows
	 * (clamped at 0) and scrolls only if the new row starts above the viewport top.
	 */
	private void moveUp(int count) {
		if(optionAdapter == null) {
			return;
		}
		
		int previous = optionAdapter.selectedIndex;
		int offset;
		if(optionAdapter.selectedIndex <= 0) {
			// wrap around to the last item
			count = optionAdapter.getCount();
			optionAdapter.setSelectedIndex(count - 1);			
			offset = itemHeight * count - viewHeight;
			if(offset < 0) {
				offset = 0;
			}
			
			int firstIndex = offset / itemHeight;
			itemContainer.fillRange(firstIndex, count);
			scrollView.scrollTo(0, offset);
		}
		else {
			optionAdapter.setSelectedIndex(optionAdapter.selectedIndex - count);			
			// count now holds the first row whose top is at or below the scroll position: with
			// scrollY 120 and rows of 50, (120+49)/50 = 3, so selecting row 2 scrolls to 100.
			count = (scrollView.getScrollY() + itemHeight - 1) / itemHeight;
			if(optionAdapter.selectedIndex < count) {				
				scrollView.scrollTo(0, itemHeight * optionAdapter.selectedIndex);
			}
		}
		
		if(previous != optionAdapter.selectedIndex) {
			itemContainer.onSelectionChanged(previous, false);
			itemContainer.onSelectionChanged(optionAdapter.selectedIndex, true);
		}		
	}
	
	/**
	 * Like scrollToSelected but needs a non-empty adapter, and it caps lastIndex to count after
	 * adding one. It runs after rebuildViews and after a measure pass that found a row size.
	 */
	private void refreshScroll() {
		if(viewHeight <= 0 || itemHeight <= 0) {
			return;
		}
		
		int count = optionAdapter.getCount();
		if(count <= 0) {
			return;
		}
		int selectOffset = itemHeight * optionAdapter.selectedIndex;
		int maxOffset = Math.max(itemHeight * count - viewHeight, 0);
		if(selectOffset > maxOffset) {
			selectOffset = maxOffset;
		}
		int firstIndex = selectOffset / itemHeight;
		int lastIndex = Math.min((selectOffset + viewHeight) / itemHeight + 1, count);
		itemContainer.fillRange(firstIndex, lastIndex);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			scrollView.setScrollY(selectOffset);
		}
		else {
			scrollView.scrollTo(0, selectOffset);
		}
	}
	
	/**
	 * From the last row, selection wraps to row 0 and scrolls to the top. Otherwise it moves down
	 * by count rows (clamped to the last row) and scrolls only when the new row ends below the
	 * viewport.
	 */
	private void moveDown(int count) {
		if(optionAdapter == null) {
			return;
		}
		
		int previous = optionAdapter.selectedIndex;
		int total = optionAdapter.getCount();
		int offset;
		if(optionAdapter.selectedIndex >= total - 1) {
			// wrap around to the first item
			optionAdapter.setSelectedIndex(0);
			// offset is reused as the number of rows that fit, rounded up, capped at total-1:
			// 200/50 gives 4, so rows 0 to 3 are filled.
			offset = (viewHeight + itemHeight - 1) / itemHeight;
			if(offset > total - 1) {
				offset = total - 1;
			}
			itemContainer.fillRange(0, offset);
			scrollView.scrollTo(0, 0);
		}
		else {
			optionAdapter.setSelectedIndex(optionAdapter.selectedIndex + count);
			offset = scrollView.getScrollY();
			count = optionAdapter.getCount();
			// count becomes the index just past the last fully visible row: with scrollY 0, view
			// 200 and rows of 50 it is 4, so selecting row 4 scrolls to 250-200 = 50, bringing its
			// bottom to the viewport edge.
			count = Math.min((offset + viewHeight) / itemHeight, count);
			if(optionAdapter.selectedIndex + 1 > count) {				
				scrollView.scrollTo(0, itemHeight * (optionAdapter.selectedIndex + 1) - viewHeight);
			}			
		}
		
		if(previous != optionAdapter.selectedIndex) {
			itemContainer.onSelectionChanged(previous, false);
			itemContainer.onSelectionChanged(optionAdapter.selectedIndex, true);
		}
	}
	
	/**
	 * The first press of a direction moves one row at once, cancels pending repeats of both
	 * directions, and posts that direction's repeater for 500 ms later.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			if(lastKeyCode != keyCode) {
				lastKeyCode = keyCode;
				moveUp(1);
				removeCallbacks(upRepeater);
				removeCallbacks(downRepeater);
				postDelayed(upRepeater, 500);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if(lastKeyCode != keyCode) {
				lastKeyCode = keyCode;
				moveDown(1);
				removeCallbacks(upRepeater);
				removeCallbacks(downRepeater);
				postDelayed(downRepeater, 500);
			}			
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Up and down are consumed; other keys go to the default handling.
		return true;
	}
	
	/**
	 * Stops only the released direction's repeater, and clears lastKeyCode only when it matches,
	 * so releasing another key leaves a held key's state alone. Every key is reported consumed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			if(lastKeyCode == keyCode) {
				lastKeyCode = 0;
			}
			removeCallbacks(upRepeater);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if(lastKeyCode == keyCode) {
				lastKeyCode = 0;
			}
			removeCallbacks(downRepeater);
			break;
		}
		return true;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Centers the scroll view: a 400 px picker with 300 px rows gives left 50.
		int left = (viewWidth - contentWidth) / 2;
		scrollView.layout(left, 0, left + contentWidth, viewHeight);
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Item size is re-derived when the picker size changes or no row height is known yet. A throwaway view for position
		// 0 is measured to get the width and row height that all rows share.
		if(width != viewWidth || height != viewHeight || itemHeight <= 0) {
			viewWidth = width;
			viewHeight = height;
			if(optionAdapter != null) {
				OptionItemView itemView = optionAdapter.createItemView(0, null, null);
				if(itemView != null) {
					itemView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
					contentWidth = itemView.getMeasuredWidth();
					itemHeight = itemView.getMeasuredHeight();
					scrollView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), 
							MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
					// Posted rather than called, so refreshScroll runs later from the message
					// queue with the new sizes in place.
					post(new Runnable() {						
						@Override
						public void run() {
							refreshScroll();
						}
					});
				}
			}
		}		
		// Until a row width is known, the scroll view takes the full picker width.
		width = (contentWidth > 0 ? contentWidth : width);
		scrollView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 
			MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(viewWidth, viewHeight);
	}
	
	/**
	 * Moves the observer from the old adapter to the new one, so only the current adapter's
	 * changes reach the picker, then reseeds the container and scrolls to the selection, which
	 * does nothing until sizes are known.
	 */
	public void setOptionAdapter(OptionAdapter adapter) {
		if(optionAdapter != null) {
			optionAdapter.unregisterDataSetObserver(dataObserver);
		}
		if(adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		optionAdapter = adapter;
		itemContainer.setAdapter(optionAdapter);
		scrollToSelected();
	}
	
	public void setOptionListener(OptionListener listener) {
		optionListener = listener;
	}
	
	/**
	 * The hierarchy is picker, scroll view, container. The container's touch listener hands every
	 * event to the gesture detector and returns true, so the container's own touch handling never
	 * runs.
	 */
	public OptionPicker(Context context) {
		super(context);
		scrollView = new OptionScrollView(context);
		addView(scrollView);
		itemContainer = new ItemContainer(context);
		scrollView.addView(itemContainer);
		
		GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				int previous = optionAdapter.selectedIndex;
				// This writes the field directly, so no clamping happens. The y is
				// in container coordinates, so it already includes the scroll.
				optionAdapter.selectedIndex = (int)e.getY() / itemHeight;
				itemContainer.refreshSelectionState();
				itemContainer.onSelectionChanged(previous, false);
				itemContainer.onSelectionChanged(optionAdapter.selectedIndex, true);
				return true;
			}
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Fires only after the detector rules out a double tap, and reports the row that
				// onDown already selected.
				if(optionListener != null) {
					optionListener.onOptionClicked(OptionPicker.this, optionAdapter.selectedIndex);
				}
				return true;
			}
		};
		gestureDetector = new GestureDetector(context, listener);
		itemContainer.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});
		
	}
}
