/*
 * Shows the full children's channel list as a pager with eight items per page and a VIP shop panel
 * below it, all driven by remote-control keys. onCreate builds both views, shows a progress dialog
 * and asks TvApi for channels on a private EventBus. The result arrives in onEventMainThread,
 * which fills the shared channelList and then creates or refreshes GridPagerAdapter. When the user
 * selects the last loaded page and the server reported more data, another request is made, so the
 * pages grow as the user scrolls. The focusArea field decides whether keys go to the grid or to
 * the VIP panel.
 */
package com.sysato.tv.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sysato.tv.activity.base.ServiceBoundActivity;
import com.sysato.tv.api.TvApi;
import com.sysato.tv.models.api.ApiStationChildChannelListResult;
import com.sysato.tv.models.api.user.ApiUserProfile;
import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.util.AppUtils;
import com.sysato.tv.view.RecyclingPagerAdapter;
import com.sysato.tv.view.item.ChildEpisodeGrid;
import com.sysato.tv.view.layout.ChildHistoryLayout;
import com.sysato.tv.view.layout.VipShopView;
import com.sysato.tvboy.R;
import com.bravovio.web.ResultEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 少儿全部频道 Activity
 * 
 */
public class ChildrenAllActivity extends ServiceBoundActivity {

	private ChildHistoryLayout gridLayout;
	private VipShopView vipLayout;
	private EventBus eventBus;
	private ProgressDialog progressDialog;
	private GridPagerAdapter adapter;
	private ArrayList<ApiStationChildChannelListResult.ChildrenAllItem> channelList;
	/**
	 * Copied from each successful result event; onPageSelected only requests another batch while
	 * it is true.
	 */
	public boolean hasMore = true;
	/**
	 * Number of pages the adapter can build from the items loaded so far, refreshed after every
	 * result; selecting its last page triggers the next request.
	 */
	private int pageCount;
	/**
	 * Page total shown to the user, computed from the server's total on the first successful
	 * result and then kept fixed.
	 */
	private int totalPages = 0;
	private TextView pageNumberText;
	/* 0表示GridView，而1表示VIP Shop View */
	private int focusArea = 0;

	/**
	 * 更新VIP状态.
	 */
	private void refreshVipStatus() {
		// A missing user record counts as deadline 0, so the out-of-date text shows both when
		// logged out and when no expiry time is stored; initData runs in either case.
		ApiUserProfile.UserInfo info = AppPrefs.getUserInfo(this);
		long deadline = info != null ? info.vipExpireTime : 0;
		if (AppPrefs.isLoggedIn(this) && deadline != 0) {
			vipLayout.vipTime.setText(getString(R.string.vip_payed_date, AppUtils.formatDate(deadline)));
			vipLayout.initData();
		} else {
			vipLayout.vipTime.setText(R.string.vip_out_of_date);
			vipLayout.initData();
		}
	}

	/**
	 * 打开视频详细信息 (the children's detail screen)
	 * 
	 * @param videoId
	 */
	public void openVideoDetail(int videoId) {
		// ChildrenVideoActivity reads the id from the "video_id" extra and closes itself when the
		// bundle lacks a positive one.
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ChildrenVideoActivity.class);
		intent.putExtra("video_id", videoId);
		startActivity(intent);
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// Every key, handled or not, restarts the base class's screen timer. Only ACTION_DOWN is
		// handled; key-up events and unlisted keys return false, and super.dispatchKeyEvent is
		// never called.
		super.resetScreenTimer();
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		if (action == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				gridLayout.showMenu();
				return true;
			case KeyEvent.KEYCODE_BACK:
				finish();
				return true;

			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// In the VIP area confirm clicks the shop background, which runs the listener set
				// in onCreate; in the grid it clicks the current item view, and nothing happens
				// when there is none.
				if (focusArea == 1) {
					vipLayout.shopBackground.performClick();
				} else {
					View currentItem = gridLayout.getCurrentView();
					if (currentItem != null) {
						currentItem.performClick();
					}
				}
				return true;
			// These keys are consumed so they have no effect on this screen.
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				return true;

			// Up from the VIP panel returns focus to the grid without moving inside it; within the
			// grid it is passed to KeyTop.
			case KeyEvent.KEYCODE_DPAD_UP:
				if (focusArea == 1) {
					// 切换到GridView上
					focusArea = 0;
					vipLayout.setSelected(false);
					gridLayout.setSelected(true);
				} else {
					// GridView的上移动
					gridLayout.KeyTop();
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (focusArea == 0) {
					// KeyBottom returning false means the grid could not move lower, so focus
					// drops to the VIP panel; down inside the panel does nothing.
					if (!gridLayout.KeyBottom()) {
						// 切换到vipLayout区域
						focusArea = 1;
						gridLayout.setSelected(false);
						vipLayout.setSelected(true);
					}
				}
				return true;
			// Left and right only act on the grid; in the VIP panel they are consumed without
			// effect.
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (focusArea == 0) {
					gridLayout.KeyLeft();
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (focusArea == 0) {
					gridLayout.KeyRight();
				}
				return true;
			}

		}
		return false;
	}

	/**
	 * 请求数据
	 */
	public void requestChannels() {
		// The answer comes back later as a ResultEvent on this activity's eventBus and is handled
		// by onEventMainThread.
		TvApi.childChannels(eventBus, 0x00000010);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bus must be registered before requestChannels runs so that the result event has a
		// subscriber.
		if (eventBus == null) {
			eventBus = new EventBus();
		}
		eventBus.register(this);
		gridLayout = new ChildHistoryLayout(this);
		gridLayout.titleView.setImageResource(R.drawable.tv_children_all_title);
		pageNumberText = gridLayout.pagesText;
		setContentView(gridLayout);
		vipLayout = new VipShopView(this);
		vipLayout.shopBackground.setBackground(getResources().getDrawable(R.drawable.tv_children_pay_textblack));
		addContentView(vipLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		vipLayout.shopBackground.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showLoading("truecolor-kankan://vip_service/千寻VIP");
			}
		});
		// Runs before the first load so the VIP panel text matches the stored login state.
		refreshVipStatus();
		// 开启进度条
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.launcher_loading));
		// Cancelling before the first successful result, while adapter is still null, closes the
		// screen after the retry toast.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Toast.makeText(ChildrenAllActivity.this, R.string.retry_data, Toast.LENGTH_LONG).show();
				if (adapter == null) {
					finish();
				}
			}
		});
		progressDialog.show();
		requestChannels();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops late results from being delivered to a destroyed activity.
		if (eventBus != null) {
			eventBus.unregister(this);
		}
		super.onDestroy();
	}

	/**
	 * 获取到数据时调用（成功或者不成功）
	 * 
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ResultEvent<ApiStationChildChannelListResult.ChildrenAllItem> event) {
		// The dialog is dismissed for every result, including failures.
		progressDialog.dismiss();
		// A missing or empty list counts as a failure. The network toast is shown, and the screen
		// closes only if nothing was ever loaded, so a failed follow-up request keeps the pages
		// already shown.
		if (event.data == null || event.data.size() == 0) {
			Toast.makeText(this, R.string.set_network_title, Toast.LENGTH_LONG).show();
			if (adapter == null) {
				finish();
			}
		} else {
			// The adapter holds a reference to channelList itself, so later results refill the
			// list in place; a new list object would leave the adapter on old data.
			if (channelList == null) {
				channelList = new ArrayList<>(event.data);
			} else {
				// event.data holds every item loaded so far, so it replaces the adapter's list.
				channelList.clear();
				channelList.addAll(event.data);
			}
			hasMore = event.hasMore;
			if (adapter == null) {
				adapter = new GridPagerAdapter(channelList);
				((ChildHistoryLayout) gridLayout).pager.setAdapter(adapter);
				pageCount = adapter.getCount();
				if (totalPages == 0) {
					// Rounds up to whole pages of eight. For example, a total of 20 gives 20/8 = 2
					// with remainder 4, so 3 pages.
					totalPages = (event.total % 8) == 0 ? (event.total / 8) : (event.total / 8 + 1);
					pageNumberText.setText(getString(R.string.grid_page_number, 1, totalPages));
				}
				((ChildHistoryLayout) gridLayout).pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						// pageCount is read when the page is selected, so after a refill it
						// compares against the updated count.
						if (position == pageCount - 1) {
							if (hasMore) {
								requestChannels();
							}
						}

						// Positions are zero-based, so the label shows position + 1.
						pageNumberText.setText(getString(R.string.grid_page_number, position + 1, totalPages));
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
			} else {
				adapter.notifyDataSetChanged();
				// Refreshing pageCount lets the next swipe to the new last page trigger another
				// request.
				pageCount = adapter.getCount();
			}
		}
	}

	/**
	 * Splits the shared item list into pages of eight, each drawn by one ChildEpisodeGrid that may
	 * be recycled from an earlier page.
	 */
	private class GridPagerAdapter extends RecyclingPagerAdapter {

		private ApiStationChildChannelListResult.ChildrenAllItem[] pageItems;

		private ArrayList<ApiStationChildChannelListResult.ChildrenAllItem> items;

		private int itemCount;

		/**
		 * Shadows the activity's pageCount; this copy is recomputed from the list size on every
		 * getCount call.
		 */
		private int pageCount = 0;

		public GridPagerAdapter(ArrayList<ApiStationChildChannelListResult.ChildrenAllItem> itemList) {
			items = itemList;
			pageCount = 0;
			itemCount = items.size();
			computePageCount(itemCount);
		}

		@Override
		public int getCount() {
			// Recounting here picks up items added to the shared list before notifyDataSetChanged.
			// It also refreshes itemCount, which createView relies on.
			itemCount = items.size();
			computePageCount(itemCount);
			return pageCount;
		}

		@Override
		public View createView(final int position, View view, ViewGroup container) {

			/* 每页固定的item数目 */
			final int numColumns = 8;

			// A recycled view is reused and only gets new data; a new grid is made only when the
			// view is null.
			ChildEpisodeGrid grid = (ChildEpisodeGrid) view;
			if (grid == null) {
				grid = new ChildEpisodeGrid(ChildrenAllActivity.this, false);
			}
			final int currentPageIndex = position * numColumns;
			// The last page may be partial. With 19 items, position 2 starts at 16 and gets 19 -
			// 16 = 3 items, while earlier pages get 8.
			final int currentPageItemCount = itemCount - currentPageIndex > numColumns ? numColumns : itemCount - currentPageIndex;
			pageItems = new ApiStationChildChannelListResult.ChildrenAllItem[currentPageItemCount];
			for (int i = 0; i < numColumns && itemCount > currentPageIndex + i; i++) {
				pageItems[i] = new ApiStationChildChannelListResult.ChildrenAllItem();
				pageItems[i] = items.get(currentPageIndex + i);
			}
			grid.setData(pageItems);
			// The clicked cell's tag is read as an Integer and passed to openVideoDetail as the
			// video id, so each cell must carry that tag.
			grid.setItemClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					openVideoDetail(position);
				}
			});
			return grid;
		}

		public void computePageCount(int count) {
			// Ceiling division by eight: 16 items give 2 pages, 17 give 3, and 0 give 0.
			pageCount = count % 8 == 0 ? count / 8 : count / 8 + 1;
		}

	}

}
