/*
 * Launcher page backed by a HomePagerFiveGrid that shows a page's items and an expanded section,
 * both loaded through BasePager's listener-id fetch. init starts both loads, each guarded by its
 * own in-progress flag, so a repeat call while a request is pending does nothing. Cached non-empty
 * results are reused unless the reset flag is set. Page data binds to the grid as soon as it
 * arrives, while expanded data is pushed after DELAYED_UP_DATA_TIME and only while the page is
 * selected. Click tags are either an index into the page data or a direct URL, and locked items
 * need the children lock open.
 */
package com.sysato.tv.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.sysato.tv.helper.ChildrenLock;
import com.sysato.tv.models.api.HomePagerBaseResult;
import com.sysato.tv.models.api.HomePagerExpandBaseResult;
import com.sysato.tv.view.grid.HomePagerFiveGrid;
import com.sysato.tv.view.layout.LauncherLayout;
import com.sysato.tv.view.pager.DirectionViewPager;
import com.sysato.tvboy.R;

public class DefaultPager extends BasePager {
	private HomePagerFiveGrid mDefaultTable;
	private Context mContext;
	protected HomePagerBaseResult mHomePagerResult;
	protected HomePagerExpandBaseResult mHomePagerExpandResult;
	protected boolean mIsGettingData = false;
	protected boolean mIsGettingExpandData;
	private String mPageId;
	private String mExpandClickUrl;
	/**
	 * Index of the last clicked page item; the unlock listener reads it to run that item's URL
	 * once the lock opens.
	 */
	private int mDataIndex;

	public DefaultPager(Activity activity, DirectionViewPager viewPager,
			LauncherLayout launcherLayout, String pageId, boolean resetData) {
		super(activity, viewPager, launcherLayout, pageId, resetData);
		mContext = activity;
		mPageId = pageId;
	}

	@Override
	public View getView(View contentView) {
		// Builds a new grid on every call and ignores contentView, so binding always targets the
		// grid made last.
		mDefaultTable = new HomePagerFiveGrid(mActivity);
		mDefaultTable.setLauncherLayout(mLauncherLayout);
		mDefaultTable.setItemClickListener(clickListener);
		mDefaultTable.initViews(mActivity);
		return mDefaultTable;
	}

	@Override
	public void init() {
		if (!mIsGettingData) {
			// Set before the fetch so a repeated init during the request does not start a second
			// one.
			mIsGettingData = true;
			getPageData();
		}

		if (!mIsGettingExpandData) {
			mIsGettingExpandData = true;
			getPageExpendData();
		}
	}

	private void getPageData() {
		// Uses the cache only when the reset flag is off and the cached array is non-empty. A null
		// or empty array falls through to a network fetch.
		if (!mResetDataFlag && mHomePagerResult != null
				&& mHomePagerResult.data != null
				&& mHomePagerResult.data.length != 0) {
			bindData();
			// Cleared here because no callback will clear it on the cached path.
			mIsGettingData = false;
		} else {
			getData();
		}
	}

	private void getPageExpendData() {
		if (!mResetDataFlag && mHomePagerExpandResult != null
				&& mHomePagerExpandResult.data != null
				&& mHomePagerExpandResult.data.length != 0) {
			mIsGettingExpandData = false;
			// Cached expanded data shows only on a selected page; otherwise it waits until
			// pagerSelected(true) runs this again.
			if (mIsPageSelected) {
				bindExpendData();
			}
		} else {
			getExpendData();
		}
	}

	public void getData() {
		// Each fetch registers the same listener under a fresh id, so each request gets its own
		// lookup entry.
		int listenerId = setListener(mHomeDataListener);
		getHomePageData(mPageId, listenerId);
	}

	public void getExpendData() {
		int listenerId = setListener(mHomeDataListener);
		getHomeExpendData(mPageId, listenerId);
	}

	public void bindData() {
		if (mDefaultTable != null) {
			mDefaultTable.setData(mHomePagerResult);
		}
	}

	public void bindExpendData() {
		// Cleared even when the grid is null, because the cached path reaches here without any
		// callback.
		mIsGettingExpandData = false;
		if (mDefaultTable != null) {
			mHandler.postDelayed(mBindRunnable, DELAYED_UP_DATA_TIME);
		}
	}

	@Override
	public String getTitle() {
		return mActivity.getString(R.string.launcher_default);
	}

	@Override
	public void pagerSelected(boolean selected) {
		mIsPageSelected = selected;
		if (mDefaultTable != null) {
			mDefaultTable.setPageSelected(mIsPageSelected);

			// Selecting the page retries the expanded load if none is pending. This is how cached
			// expanded data reaches the grid once the page becomes visible.
			if (!mIsGettingExpandData) {
				mIsGettingExpandData = true;
				getPageExpendData();
			}
		}

		if (!mIsPageSelected) {
			// Drops a pending delayed bind so expanded data is not pushed into an unselected page.
			mHandler.removeCallbacks(mBindRunnable);
		}
	}

	@Override
	public void onResume() {
		if (mDefaultTable != null) {
			mDefaultTable.setPageSelected(true);
		}
	}

	@Override
	public void onPause() {
		if (mDefaultTable != null) {
			mDefaultTable.setPageSelected(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private Runnable mBindRunnable = new Runnable() {
		@Override
		public void run() {
			mDefaultTable.setExpendData(mHomePagerExpandResult);
		}
	};

	private HomeDataListener mHomeDataListener = new HomeDataListener() {

		@Override
		public void onPageDataLoaded(HomePagerBaseResult result) {
			mHomePagerResult = result;
			// A null result leaves the grid untouched but still clears the flag, so the next init
			// fetches again.
			if (mHomePagerResult != null) {
				bindData();
			}
			mIsGettingData = false;
		}

		@Override
		public void onExpandDataLoaded(HomePagerExpandBaseResult result) {
			mHomePagerExpandResult = result;
			if (mHomePagerExpandResult != null && mIsPageSelected) {
				bindExpendData();
			}
			mIsGettingExpandData = false;
		}
	};

	@Override
	protected void itemClickTodo(View v) {
		boolean unlocked = ChildrenLock.isUnlocked(mContext);
		if (v.getTag() != null) {
			if (mHomePagerResult != null && v.getTag() instanceof Integer) {
				mDataIndex = (Integer) v.getTag();
				// The tag indexes mHomePagerResult.data. With tag 2, data[2].locked true and the
				// lock closed, an unlock is requested and mDataIndex keeps 2 for the listener.
				if (mHomePagerResult.data[mDataIndex].locked && !unlocked) {
					ChildrenLock.requestUnlock(mActivity, mLockListener);
				} else {
					doActionUrl(mHomePagerResult.data[mDataIndex].url);
				}
			}
			if (v.getTag() instanceof String) {
				mExpandClickUrl = (String) v.getTag();
				if (!TextUtils.isEmpty(mExpandClickUrl)) {
					doActionUrl(mExpandClickUrl);
				}
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			itemClickTodo(v);
		}
	};

	private ChildrenLock.UnlockListener mLockListener = new ChildrenLock.UnlockListener() {
		@Override
		public void onUnlocked() {
			// Reads mDataIndex and mHomePagerResult when the unlock happens, so it runs the URL of
			// the most recently clicked item.
			String url = mHomePagerResult.data[mDataIndex].url;
			doActionUrl(url);
		}
	};

	@Override
	public void checkChildLockStatus() {
		// Releases the grid's resources but keeps the reference to it.
		if (mDefaultTable != null) {
			mDefaultTable.release();
		}
	}
}
