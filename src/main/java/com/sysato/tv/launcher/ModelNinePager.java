/*
 * Launcher page built on a HomePagerView. It loads page and expanded data through BasePager's
 * listener-id fetch and reuses cached results unless the reset flag is set. Binding page data also
 * starts the expanded load when none is pending, so the expanded request can follow the page
 * request. Expanded data is pushed to the view after DELAYED_UP_DATA_TIME and only while the page
 * is selected, and a pending push is cancelled on deselection. Clicks ignore rapid repeats and
 * move the single selection highlight to the clicked view. They then forward to a record item's
 * current child view, or else to BasePager.itemClickTodo.
 */
package com.sysato.tv.launcher;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sysato.tv.models.api.HomePagerBaseResult;
import com.sysato.tv.models.api.HomePagerExpandBaseResult;
import com.sysato.tv.util.AppUtils;
import com.sysato.tv.view.grid.HomePagerView;
import com.sysato.tv.view.item.LauncherRecordItemView;
import com.sysato.tv.view.layout.LauncherLayout;
import com.sysato.tv.view.pager.DirectionViewPager;

public class ModelNinePager extends BasePager {
	public ModelNinePager(Activity activity, DirectionViewPager viewPager,
			LauncherLayout launcherLayout, String pageId, boolean resetData) {
		super(activity, viewPager, launcherLayout, pageId, resetData);
		mPageId = pageId;
		// The fields sit below the constructor, but Java runs their initializers before this body,
		// so these assignments are not overwritten.
		mIsGettingData = false;
	}

	private HomePagerView mModelNineTable;
	protected HomePagerBaseResult mHomePagerResult;
	protected HomePagerExpandBaseResult mHomePagerExpandResult;
	protected boolean mIsGettingData;
	protected boolean mIsGettingExpandData;
	private String mPageId;

	@Override
	public View getView(View contentView) {
		mModelNineTable = new HomePagerView(mActivity);
		mModelNineTable.setItemClickListener(onItemClickListener);
		// The container itself does not take focus.
		mModelNineTable.setFocusable(false);
		return mModelNineTable;
	}

	private void getPageData() {
		// Uses the cache only when the reset flag is off and the cached array is non-empty;
		// otherwise it fetches from the network.
		if (!mResetDataFlag && mHomePagerResult != null
				&& mHomePagerResult.data != null
				&& mHomePagerResult.data.length != 0) {
			bindData();
			// Cleared here because no callback clears it on the cached path.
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
			if (mIsPageSelected) {
				bindExpendData();
			}
		} else {
			getExpendData();
		}
	}

	@Override
	public void init() {
		if (!mIsGettingData) {
			mIsGettingData = true;
			getPageData();
		}

		if (!mIsGettingExpandData) {
			mIsGettingExpandData = true;
			getPageExpendData();
		}
	}

	public void getData() {
		int listenerId = setListener(mHomeDataListener);
		getHomePageData(mPageId, listenerId);
	}

	public void getExpendData() {
		int listenerId = setListener(mHomeDataListener);
		getHomeExpendData(mPageId, listenerId);
	}

	public void bindData() {
		if (mModelNineTable != null) {
			mModelNineTable.setData(mHomePagerResult);
		}
		// Starts the expanded load after page data is bound, from cache or network, unless one is
		// already pending.
		if (!mIsGettingExpandData) {
			mIsGettingExpandData = true;
			getPageExpendData();
		}
	}

	public void bindExpendData() {
		// Cleared even when the view is null, since the cached path arrives here without a
		// callback.
		mIsGettingExpandData = false;
		if (mModelNineTable != null) {
			mHandler.postDelayed(mBindRunnable, DELAYED_UP_DATA_TIME);
		}
	}

	@Override
	public String getTitle() {
		// This page has no title; callers receive null.
		return null;
	}

	@Override
	public void pagerSelected(boolean selected) {
		mIsPageSelected = selected;
		if (mModelNineTable != null) {
			mModelNineTable.applyPageStatus(mIsPageSelected);
			// Selecting the page retries the expanded load so cached expanded data can reach the
			// view once it is visible.
			if (!mIsGettingExpandData) {
				mIsGettingExpandData = true;
				getPageExpendData();
			}
		}

		if (!mIsPageSelected) {
			// Cancels a pending delayed bind so an unselected page gets no expanded data.
			mHandler.removeCallbacks(mBindRunnable);
		}
	}

	@Override
	public void onResume() {
		if (mModelNineTable != null) {
			mModelNineTable.applyPageStatus(true);
		}
	}

	@Override
	public void onPause() {
		if (mModelNineTable != null) {
			mModelNineTable.applyPageStatus(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	
	@Override
	public void checkChildLockStatus() {
		
	}

	private Runnable mBindRunnable = new Runnable() {
		@Override
		public void run() {
			mModelNineTable.setExpendData(mHomePagerExpandResult);
		}
	};

	private HomeDataListener mHomeDataListener = new HomeDataListener() {

		@Override
		public void onPageDataLoaded(HomePagerBaseResult result) {
			mHomePagerResult = result;
			// A null result skips binding but still clears the flag, so the next init fetches
			// again.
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

	private View.OnClickListener onItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ignores a click that AppUtils reports as too soon after the previous one.
			if (AppUtils.isRapidClick()) {
				return;
			}

			// When the pager itself is not selected, sets the launcher position to 1 before
			// handling the click.
			if (!mViewPager.isSelected()) {
				mLauncherLayout.setCurPos(1);
			}

			// Only one item holds the selected state: the previous current item is cleared before
			// the clicked view takes its place.
			if (!v.isSelected()) {
				if (mModelNineTable.currentItem != null) {
					mModelNineTable.currentItem.setSelected(false);
				}

				mModelNineTable.currentItem = v;
				mModelNineTable.currentItem.setSelected(true);
			}

			if (v instanceof LauncherRecordItemView) {
				// A record item first sets the view's current index to its record index, then
				// clicks the child view it currently shows instead of using itemClickTodo.
				mModelNineTable.setCurIndex(mModelNineTable.getRecordIndex());
				((LauncherRecordItemView) v).getCurrentView().callOnClick();
			} else {
				// Other views go through BasePager.itemClickTodo, which acts on a Data or String
				// tag.
				itemClickTodo(v);
			}
		}
	};
}
