/*
 * Launcher page built on a HomePagerView2, which can reuse an existing view passed in as
 * contentView. It loads page and expanded data through BasePager's listener-id fetch and reuses
 * cached non-empty results unless the reset flag is set. Page data goes to the view together with
 * the click listener, while expanded data is pushed after DELAYED_UP_DATA_TIME and only while the
 * page is selected. Clicks ignore rapid repeats, move the single selection highlight to the
 * clicked view, then use BasePager.itemClickTodo.
 */
package com.sysato.tv.launcher;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sysato.tv.models.api.HomePagerBaseResult;
import com.sysato.tv.models.api.HomePagerExpandBaseResult;
import com.sysato.tv.util.AppUtils;
import com.sysato.tv.view.grid.HomePagerView2;
import com.sysato.tv.view.layout.LauncherLayout;
import com.sysato.tv.view.pager.DirectionViewPager;
import com.sysato.tvboy.R;

public class RecommendPager extends BasePager {
	private HomePagerView2 mRecommendTable;
	protected HomePagerExpandBaseResult mHomePagerExpandResult;
	private String mPageId;
	protected HomePagerBaseResult mHomePagerResult;
	protected boolean mIsGettingData = false;
	protected boolean mIsGettingExpandData;

	public RecommendPager(Activity activity, DirectionViewPager viewPager,
			LauncherLayout launcherLayout, String pageId, boolean resetData) {
		super(activity, viewPager, launcherLayout, pageId, resetData);
		mPageId = pageId;
	}

	@Override
	public View getView(View contentView) {
		// A reused HomePagerView2 keeps whatever click listener it already has; only a newly built
		// view gets mItemOnClickListener here.
		if (contentView instanceof HomePagerView2) {
			mRecommendTable = (HomePagerView2) contentView;
		} else {
			mRecommendTable = new HomePagerView2(mActivity);
			mRecommendTable.setItemClickListener(mItemOnClickListener);
		}
		// Runs on both paths, so a reused view is also tied to the current launcher layout.
		mRecommendTable.setLauncherLayout(mLauncherLayout);
		return mRecommendTable;
	}

	@Override
	public void init() {
		if (!mIsGettingData) {
			// Set before the fetch so a repeated init while the request is pending does not start
			// another.
			mIsGettingData = true;
			getPageData();
		}
		if (!mIsGettingExpandData) {
			mIsGettingExpandData = true;
			getPageExpendData();
		}
	}

	public void getData() {
		int listenerId = setListener(onHomeItemDataListener);
		getHomePageData(mPageId, listenerId);
	}

	public void bindData() {
		if (mRecommendTable != null) {
			// The click listener goes in with the data, so items built from this result use
			// mItemOnClickListener.
			mRecommendTable.setPagerData(mHomePagerResult, mItemOnClickListener);
		}
	}

	@Override
	public String getTitle() {
		return mActivity.getString(R.string.launcher_recommend);
	}

	@Override
	public void pagerSelected(boolean selected) {
		mIsPageSelected = selected;
		if (mRecommendTable != null) {
			mRecommendTable.setPageSelected(mIsPageSelected);
			// Selecting the page retries the expanded load if none is pending, letting cached
			// expanded data reach the view.
			if (!mIsGettingExpandData) {
				mIsGettingExpandData = true;
				getPageExpendData();
			}
		}

		if (!mIsPageSelected) {
			// Removes a pending delayed bind when the page is deselected.
			mHandler.removeCallbacks(mBindRunnable);
		}
	}

	@Override
	public void onResume() {
		if (mRecommendTable != null) {
			mRecommendTable.setPageSelected(true);
		}
	}

	@Override
	public void onPause() {
		if (mRecommendTable != null) {
			mRecommendTable.setPageSelected(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void getPageData() {
		// A null or empty cached array, or the reset flag, sends this to a network fetch.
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
			// Cached expanded data is bound only while the page is selected.
			if (mIsPageSelected) {
				bindExpendData();
			}
		} else {
			getExpendData();
		}
	}

	public void getExpendData() {
		int listenerId = setListener(onHomeItemDataListener);
		getHomeExpendData(mPageId, listenerId);
	}

	public void bindExpendData() {
		// Cleared even if the view is null, because the cached path has no callback to clear it.
		mIsGettingExpandData = false;
		if (mRecommendTable != null) {
			mHandler.postDelayed(mBindRunnable, DELAYED_UP_DATA_TIME);
		}
	}

	private Runnable mBindRunnable = new Runnable() {

		@Override
		public void run() {
			mRecommendTable.setExpendData(mHomePagerExpandResult);
		}
	};

	private HomeDataListener onHomeItemDataListener = new HomeDataListener() {

		@Override
		public void onPageDataLoaded(HomePagerBaseResult result) {
			mHomePagerResult = result;
			if (mHomePagerResult != null) {
				// A null result skips binding but still clears the flag, so the next init fetches
				// again.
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

	private View.OnClickListener mItemOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (AppUtils.isRapidClick()) {
				return;
			}

			if (!mViewPager.isSelected()) {
				// When the pager itself is not selected, sets the launcher position to 1 before
				// acting on the click.
				mLauncherLayout.setCurPos(1);
			}

			// Keeps a single selected item: the previous current item loses selection and the
			// clicked view becomes current.
			if (!v.isSelected()) {
				if (mRecommendTable.currentItem != null) {
					mRecommendTable.currentItem.setSelected(false);
				}

				mRecommendTable.currentItem = v;
				mRecommendTable.currentItem.setSelected(true);
			}

			itemClickTodo(v);
		}
	};

	@Override
	public void checkChildLockStatus() {
		if (mRecommendTable != null) {
			// Resets the view whenever the children lock status is checked.
			mRecommendTable.reset();
		}
	}
}
