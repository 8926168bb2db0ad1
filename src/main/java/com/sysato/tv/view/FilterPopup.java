/*
 * Shows the search filter panel as a full-width popup and passes key presses to it. The popup's
 * content is a FilterWindowLayout: the three set*Items methods load filter data into its area,
 * time and type groups, the direction keys are forwarded to its own key methods, and
 * getSelectedLabel turns its current choices back into a slash-joined label. Listeners for filter
 * changes are registered on the layout itself.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sysato.service.types.FilterList;
import com.sysato.tv.view.layout.FilterWindowLayout;
import com.sysato.tvboy.R;

/**
 * @Description : 搜索过滤条件弹窗
 */
public class FilterPopup extends PopupWindow implements View.OnKeyListener, KeyNavigable {
	public static final String CLASS_NAME = FilterPopup.class.getCanonicalName();

	private final Context context;
	private final WindowManager windowManager;
	public FilterWindowLayout filterLayout;
	private FilterList.FilterItem[] secondItems;
	private FilterList.FilterItem[] thirdItems;
	private FilterList.FilterItem[] firstItems;
	private DoubleColumnFilterView firstGroup;
	private DoubleColumnFilterView secondGroup;
	private DoubleColumnFilterView thirdGroup;
	private int screenWidth;
	private View anchorView;

	public FilterPopup(Context context, View anchor) {
		super(context);

		anchorView = anchor;
		this.context = context;
		windowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		filterLayout = new FilterWindowLayout(this.context);

		setContentView(filterLayout);
		// Focusable in touch mode so the content can hold focus and receive the key events handled
		// in onKey.
		filterLayout.setFocusableInTouchMode(true);
		filterLayout.setOnKeyListener(this);

		// Width is the full display width, read once when the popup is built.
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(screenWidth);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Focusable so the popup window takes key input while it is shown.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		setAnimationStyle(R.style.filter_anim_style);
	}
	
	/**
	 * Maps the layout's defaultIndex to one of three sort labels; any other index gives -1, which
	 * getSelectedLabel skips.
	 */
	private int getTitleResId(int index) {
		switch (index) {
		case 0: return R.string.filter_hot;
		case 1: return R.string.filter_rate;
		case 2: return R.string.filter_latest;
		default: return -1;
		}
	}


	@Override
	public boolean KeyBottom() {
		return filterLayout.KeyBottom();
	}

	@Override
	public boolean KeyLeft() {
		return filterLayout.KeyLeft();
	}

	@Override
	public boolean KeyRight() {
		return filterLayout.KeyRight();
	}

	@Override
	public boolean KeyTop() {
		return filterLayout.KeyTop();
	}

	public String getSelectedLabel() {
		// Each present part is prefixed with a slash, then a single leading slash is removed when
		// the type is missing; e.g. no type, area A, time B and index 1 give A/B/ followed by the
		// rate label.
		StringBuilder sb = new StringBuilder();
		if (filterLayout.typeItem != null) {
			sb.append( filterLayout.typeItem.name);
		}
		if (filterLayout.areaItem != null) {
			sb.append("/").append(filterLayout.areaItem.name);
		}
		if (filterLayout.timeItem != null) {
			sb.append("/").append(filterLayout.timeItem.name);
		}
		int labelResId = getTitleResId(filterLayout.defaultIndex);
		if(labelResId > 0) {
			sb.append("/").append(this.context.getResources().getText(labelResId));
		}
		String s =sb.toString();
		if(s.startsWith("/")) {
			return s.substring(1);
		}
		return s;
	}

	public void setChangeListener(FilterWindowLayout.FilterChangeListener l) {
		filterLayout.setOnFilterChangeListener(l);
	}


	public void setFirstItems(FilterList.FilterItem[] items) {
		// Only the first call with non-null items takes effect; later calls are ignored, while a
		// null argument leaves the field null so the next call still applies. First items go to
		// the area group, then the layout refreshes.
		if (firstItems == null) {
			firstGroup = filterLayout.areaView;
			firstItems = items;
			firstGroup.setFilterData(firstItems);
			filterLayout.refreshLayout();
		}
	}

	public void showAtAnchor() {
		// Shown at the bottom of the window holding the anchor, then the layout is marked
		// selected.
		showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		filterLayout.setSelected(true);
	}

	public void setSecondItems(FilterList.FilterItem[] items) {
		// Same one-time rule as setFirstItems, for the time group.
		if (secondItems == null) {
			secondGroup = filterLayout.timeView;
			secondItems = items;
			secondGroup.setFilterData(secondItems);
			filterLayout.refreshLayout();
		}
	}

	public void setThirdItems(FilterList.FilterItem[] items) {
		// Same one-time rule, for the type group.
		if (thirdItems == null) {
			thirdGroup = filterLayout.typeView;
			thirdItems = items;
			thirdGroup.setFilterData(thirdItems);
			filterLayout.refreshLayout();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public View getCurrentView() {
		return filterLayout.getCurrentView();
	}


	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down events are handled; key-ups and other keys return false so they pass on.
		// Enter and centre click the layout's current view and are consumed even when there is
		// none; arrows go to the layout's key methods.
		if (event.getAction() == KeyEvent.ACTION_DOWN) { //one key down
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					View view = getCurrentView();
					if (view != null)
						view.performClick();
					return true;

				case KeyEvent.KEYCODE_DPAD_LEFT: {
					return KeyLeft();
				}
				case KeyEvent.KEYCODE_DPAD_RIGHT: {
					return KeyRight();
				}
				case KeyEvent.KEYCODE_DPAD_UP:
					return KeyTop();
				case KeyEvent.KEYCODE_DPAD_DOWN:
					return KeyBottom();
				default:
					break;
			}
		}

		return false;
	}
}
