/*
 * Shows a horizontally paged grid of either topics or live channels, chosen by the "is_live"
 * intent extra. loadData sets the adapter to a loading page and requests either one live page for
 * currentPage or the whole topic list. The response callbacks pass the data to TopicPagerAdapter,
 * which merges it, switches to ready mode and updates the arrow buttons. In live mode, paging past
 * the last loaded page triggers the next request, and a regained network connection resets the
 * adapter and reloads from page 0. D-pad keys are forwarded to TopicLayout, and Enter clicks its
 * current view.
 */
package com.sysato.tv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sysato.tv.activity.base.ServiceBoundActivity;
import com.sysato.tv.api.LiveApi;
import com.sysato.tv.api.TvApi;
import com.sysato.tv.models.api.ApiPortraitResult;
import com.sysato.tv.models.api.ApiTvDigResult;
import com.sysato.tv.models.api.zhanqi.ApiLiveDigResult;
import com.sysato.tv.portrait.LiveRoomsActivity;
import com.sysato.tv.util.NetworkUtil;
import com.sysato.tv.view.RecyclingPagerAdapter;
import com.sysato.tv.view.grid.DigGridView;
import com.sysato.tv.view.grid.GridContainer;
import com.sysato.tv.view.grid.LiveDigGridView;
import com.sysato.tv.view.layout.TopicLayout;
import com.sysato.tv.view.pager.DirectionViewPager;
import com.sysato.tvboy.R;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

import java.util.ArrayList;

public class TopicActivity extends ServiceBoundActivity {
	public static final String CLASS_NAME = TopicActivity.class.getCanonicalName();
	private TopicLayout layout;
	private DirectionViewPager viewPager;
	private ImageView leftArrow, rightArrow;
	private TopicPagerAdapter pagerAdapter;
	private ApiLiveDigResult liveDigResult;
	/**
	 * The live page being requested or last loaded. reset() sets it back to 0, and the topic error
	 * branch of createView also zeroes it.
	 */
	private int currentPage = 0;
	private Intent intent;
	private boolean isLive = false;
	/**
	 * Stops loadData from starting a second request while one is pending. Each callback clears it
	 * whether or not the response held usable data.
	 */
	private boolean loading;

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// Reloads only when the change leaves the device connected; reset() first empties
				// the live list and page counters so the reload starts at page 0.
				if (NetworkUtil.isConnected(TopicActivity.this)) {
					pagerAdapter.reset();
					loadData();
				}
			}
		}
	};

	private void loadData() {
		if (loading) {
			return;
		}
		loading = true;
		// Switching to loading mode collapses the pager to a single loading page until a callback
		// binds data.
		pagerAdapter.setMode(TopicPagerAdapter.MODE_LOADING);
		if (isLive) {
			LiveApi.requestLiveDig(liveCallback, currentPage);
		} else {
			TvApi.digList(digCallback);
		}
	}

	private ResponseCallback digCallback = new ResponseCallback() {
		public void onResponse(ApiResponse response) {
			// Responses without an ApiTvDigResult payload are ignored, but the loading flag is
			// still cleared so the request can be retried.
			if (response != null && response.data != null && response.data instanceof ApiTvDigResult) {
				ApiTvDigResult result = (ApiTvDigResult) response.data;
				pagerAdapter.bindDigResult(result);
			}
			loading = false;
		}
	};

	private ResponseCallback liveCallback = new ResponseCallback() {
		public void onResponse(ApiResponse response) {
			if (response != null && response.data != null && response.data instanceof ApiLiveDigResult) {
				liveDigResult = (ApiLiveDigResult) response.data;
				pagerAdapter.bindLiveResult(liveDigResult);
				// setMode's notifyDataSetChanged rebuilds every page, so the pager is moved back
				// to the requested page without animation.
				viewPager.setCurrentItem(currentPage, false);
			}
			loading = false;
		}
	};

	private OnClickListener leftClickListener = new OnClickListener() {
		public void onClick(View v) {
			viewPager.pageSwitchLeft();
		}
	};

	private OnClickListener rightClickListener = new OnClickListener() {
		public void onClick(View v) {
			viewPager.pageSwitchRight();
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			viewPager.setSelected(true);
			// In live mode, the next page is fetched only when the user moves beyond the last
			// bound page. For example, with currentPageIndex 0, selecting page 1 sets currentPage
			// to 1 and loads it, while returning to page 0 loads nothing.
			if (isLive && pagerAdapter.currentPageIndex < position && position >= currentPage) {
				currentPage = position;
				loadData();
			}
			// The right arrow is shown while another page exists after this one, and the left
			// arrow is hidden on the first page.
			if (pagerAdapter.getCount() > position + 1) {
				rightArrow.setVisibility(View.VISIBLE);
			} else {
				rightArrow.setVisibility(View.GONE);
			}
			if (position == 0) {
				leftArrow.setVisibility(View.GONE);
			} else {
				leftArrow.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private OnClickListener retryClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Retries only when the adapter is in error mode and the last bound page is the final
			// page, which is the page that shows the error view.
			if (pagerAdapter.isLoadMoreShown()) {
				loadData();
				viewPager.setStateLoading();
			}
		}
	};

	private OnClickListener digItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ApiTvDigResult.DigItem digItem = (ApiTvDigResult.DigItem) v.getTag();
			if (digItem != null) {
				Intent i = new Intent(TopicActivity.this, VideoSpecialActivity.class);
				// Opens the topic with the type "topic" and the id of the dig item stored in the
				// clicked view's tag.
				i.putExtra("special_type", "topic");
				i.putExtra("special_id", digItem.id);
				startActivity(i);
			}
		}

	};

	private OnClickListener liveItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ApiLiveDigResult.LiveDigItem liveItem = (ApiLiveDigResult.LiveDigItem) v.getTag();
			if (liveItem != null) {
				Intent intent = new Intent();
				intent.setClass(TopicActivity.this, LiveRoomsActivity.class);
				// Passes the live item's id and name to LiveRoomsActivity.
				intent.putExtra("special_id", liveItem.id);
				intent.putExtra("special_name", liveItem.name);
				startActivity(intent);
			}
		}
	};

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// Every key event, including key-up, resets the screen timer first. Media, menu and volume
		// keys are consumed, so they have no effect here. Other keys and every key-up event return
		// false without reaching super.dispatchKeyEvent.
		super.resetScreenTimer();
		int action = event.getAction();
		int keyCode = event.getKeyCode();

		if (action == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				return true;
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				return true;

			case KeyEvent.KEYCODE_DPAD_LEFT: {
				// Focus movement is delegated to TopicLayout; the pager itself does not receive
				// the arrow keys.
				layout.KeyLeft();
			}
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT: {
				layout.KeyRight();
			}
				return true;
			case KeyEvent.KEYCODE_DPAD_UP: {
				layout.KeyTop();
			}
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN: {
				layout.KeyBottom();
			}
				return true;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER: {
				View view = layout.getCurrentView();
				if (view != null) {
					view.performClick();
				}
			}
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = new TopicLayout(this);
		setContentView(layout);
		layout.setSelected(true);
		intent = getIntent();
		if (intent != null) {
			// isLive must be set before the adapter is created, because TopicPagerAdapter fixes
			// pageSize at 12 or 6 from isLive when it is constructed.
			isLive = intent.getBooleanExtra("is_live", false);
			if (isLive) {
				layout.setTitle(getString(R.string.live_channels));
			}
		} else {
			isLive = false;
		}

		layout.backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		leftArrow = layout.leftArrow;
		leftArrow.setOnClickListener(leftClickListener);
		rightArrow = layout.rightArrow;
		rightArrow.setOnClickListener(rightClickListener);

		viewPager = layout.viewPager;
		pagerAdapter = new TopicPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		IntentFilter ift = new IntentFilter();
		ift.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Unregistered in onDestroy through unregisterSafely.
		registerReceiver(networkReceiver, ift);
		// The flag is cleared explicitly so the first loadData always issues a request.
		loading = false;
		loadData();
	}

	@Override
	protected void onDestroy() {
		unregisterSafely(networkReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (layout != null) {
			// refreshLayout runs on each resume once the layout exists.
			layout.refreshLayout();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Keeps the page data for both kinds of content and reports pages by mode. For live content,
	 * items are stored at page*12, which matches the live pageSize of 12.
	 */
	private class TopicPagerAdapter extends RecyclingPagerAdapter {
		public final static int MODE_LOADING = 0;
		public final static int MODE_READY = 1;
		public final static int MODE_ERROR = 2;
		private ApiTvDigResult.DigItem digItems[];
		public final int pageSize = isLive ? 12 : 6;
		private ArrayList<ApiLiveDigResult.LiveDigItem> liveItems = new ArrayList<ApiLiveDigResult.LiveDigItem>();
		private ArrayList<ApiPortraitResult.Portrait> portraits = new ArrayList<ApiPortraitResult.Portrait>();
		private int mode = MODE_LOADING;
		private int totalCount = 0;
		public int currentPageIndex = 0;

		public TopicPagerAdapter() {

		}

		public void setMode(int mode) {
			this.mode = mode;
			notifyDataSetChanged();
		}

		private int pageCount() {
			int count = 0;
			// Rounds up to whole pages; for example, 30 items with a pageSize of 12 give 2 + 1 = 3
			// pages. Ready mode with no items still reports 1 page for the empty view, loading
			// mode always reports 1, and error mode adds one page for the error view.
			count = totalCount / pageSize + (totalCount % pageSize == 0 ? 0 : 1);
			switch (mode) {
			case MODE_READY:
				if (totalCount == 0) {
					count = 1;
				}
				break;
			case MODE_LOADING:
				count = 1;
				break;
			case MODE_ERROR:
				count++;
				break;
			}
			return count;
		}

		public boolean isLoadMoreShown() {
			return mode == MODE_ERROR && currentPageIndex == getCount() - 1;
		}

		public void reset() {
			// Clears live items, portraits, the page index and the activity's currentPage;
			// digItems is kept until the next bindDigResult replaces it.
			mode = MODE_LOADING;
			totalCount = 0;
			currentPageIndex = 0;
			liveItems.clear();
			portraits.clear();
			currentPage = 0;
			notifyDataSetChanged();
		}

		@Override
		public View createView(int i, View view, ViewGroup viewGroup) {
			GridContainer gridContainer = null;
			if (isLive) {
				LiveDigGridView dGrid = null;
				if (view instanceof LiveDigGridView) {
					dGrid = (LiveDigGridView) view;
					gridContainer = dGrid;
				} else {
					dGrid = new LiveDigGridView(TopicActivity.this);
					gridContainer = dGrid;
					dGrid.setItemClickListener(liveItemClickListener);
				}
				dGrid.setId(i);
				switch (mode) {
				case MODE_LOADING:
					dGrid.showLoadingView();
					break;
				case MODE_READY:
					if (liveItems != null && liveItems.size() == 0) {
						dGrid.showEmptyView();
					} else {
						// Before a page is filled, the empty-state text is set to the filter_no
						// string.
						dGrid.emptyView.setEmptyInfo(R.string.filter_no);
						dGrid.fillPage(liveItems, i);
					}
					break;
				case MODE_ERROR:
					// In live error mode, only the extra final page shows the error view with
					// retry, and earlier pages keep showing the items already loaded.
					if (i == pageCount() - 1) {
						dGrid.showErrorView();
						dGrid.errorView.setOnClickListener(retryClickListener);
					} else {
						dGrid.fillPage(liveItems, i);
					}
					break;
				}
			} else {
				DigGridView dGrid = null;
				if (view instanceof DigGridView) {
					dGrid = (DigGridView) view;
					gridContainer = dGrid;
				} else {
					dGrid = new DigGridView(TopicActivity.this);
					gridContainer = dGrid;
					dGrid.setItemClickListener(digItemClickListener);
				}
				dGrid.setId(i);
				switch (mode) {
				case MODE_LOADING:
					dGrid.showLoadingView();
					break;
				case MODE_READY:
					if (digItems != null && digItems.length == 0) {
						dGrid.showEmptyView();
					} else {
						dGrid.emptyView.setEmptyInfo(R.string.filter_no);
						dGrid.bindPage(digItems, i);
					}
					break;
				case MODE_ERROR:
					// In topic error mode, every page shows the error view, and the live page
					// cursor is reset to 0.
					dGrid.showErrorView();
					dGrid.errorView.setOnClickListener(retryClickListener);
					currentPage = 0;
					break;
				}
			}
			return gridContainer;
		}

		@Override
		public int getCount() {
			return pageCount();
		}

		// always report a changed position so pages are rebuilt on refresh
		@Override
		public int getItemPosition(Object object) {
			// -2 is PagerAdapter.POSITION_NONE, so every notifyDataSetChanged destroys the
			// existing pages and calls createView again under the current mode.
			return -2;
		}

		/**
		 * Topic data arrives in one response, so totalCount is the array length. The arrows are
		 * then recomputed from currentPageIndex, because onPageSelected may not fire after the
		 * rebuild.
		 */
		public void bindDigResult(ApiTvDigResult digResult) {
			if (digResult != null && digResult.items != null) {
				digItems = digResult.items;
				totalCount = digItems.length;
				setMode(MODE_READY);
				if (pagerAdapter.getCount() > currentPageIndex + 1) {
					rightArrow.setVisibility(View.VISIBLE);
				} else {
					rightArrow.setVisibility(View.GONE);
				}
				if (currentPageIndex == 0) {
					leftArrow.setVisibility(View.GONE);
				} else {
					leftArrow.setVisibility(View.VISIBLE);
				}
			}
		}

		public void bindLiveResult(ApiLiveDigResult liveDigResult) {
			if (liveDigResult != null && liveDigResult.items != null) {
				// A first page of fewer than 12 items replaces the list. Any other page is
				// inserted starting at currentPage*12; for example, page 1 fills indexes 12 to 23.
				// ArrayList.add requires that the list already holds at least currentPage*12
				// items. A first page of exactly 12 items takes this second branch.
				if (currentPage == 0 && liveDigResult.items.length < 12) {
					liveItems.clear();
					for (int i = 0; i < liveDigResult.items.length; i++) {
						liveItems.add(i, liveDigResult.items[i]);
					}
				} else {
					for (int i = 0; i < liveDigResult.items.length; i++) {
						liveItems.add(currentPage * 12 + i, liveDigResult.items[i]);
					}
				}

				// Uses the server's total rather than the loaded count, so pageCount already
				// includes pages that have not been fetched yet, which lets the user page forward
				// and trigger those loads.
				totalCount = liveDigResult.total;
				setMode(MODE_READY);
				// currentPageIndex follows currentPage only after data has arrived, which is the
				// value onPageSelected compares against to decide whether to load.
				currentPageIndex = currentPage;
				if (pagerAdapter.getCount() > currentPageIndex + 1) {
					rightArrow.setVisibility(View.VISIBLE);
				} else {
					rightArrow.setVisibility(View.GONE);
				}
				if (currentPageIndex == 0) {
					leftArrow.setVisibility(View.GONE);
				} else {
					leftArrow.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
