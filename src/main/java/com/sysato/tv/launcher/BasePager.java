/*
 * Base for launcher pages shown in a DirectionViewPager. Subclasses supply the view, title and
 * lifecycle hooks. This class fetches page data and expanded data through TvApi, and routes item
 * clicks either to a URL action or to a children-lock unlock request. Each fetch first stores a
 * HomeDataListener in a static registry keyed by id using setListener, then passes the returned id
 * to getHomePageData or getHomeExpendData. The response callback looks the listener up by that id
 * and removes it before delivering the result. The registry and its id counter are static, so
 * every pager instance shares them.
 */
package com.sysato.tv.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.sysato.tv.activity.LoadingActivity;
import com.sysato.tv.activity.base.ServiceBoundActivity;
import com.sysato.tv.api.TvApi;
import com.sysato.tv.helper.ChildrenLock;
import com.sysato.tv.models.api.HomePagerBaseResult;
import com.sysato.tv.models.api.HomePagerExpandBaseResult;
import com.sysato.tv.view.layout.LauncherLayout;
import com.sysato.tv.view.pager.DirectionViewPager;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

public abstract class BasePager {
	/**
	 * Delay in milliseconds before subclasses push expanded data into their views through
	 * mHandler.postDelayed.
	 */
	protected static final int DELAYED_UP_DATA_TIME = 800;
	protected Activity mActivity;
	protected LauncherLayout mLauncherLayout;
	protected DirectionViewPager mViewPager;
	protected Handler mHandler;
	/**
	 * When true, subclasses fetch from the API again even if they already hold non-empty results.
	 */
	protected boolean mResetDataFlag = false;
	/**
	 * Set by subclasses in pagerSelected; they bind expanded data only while this is true.
	 */
	protected boolean mIsPageSelected = false;

	// Listeners are registered by id so that API callbacks can look them up later.
	private static SparseArray<Object> sListeners = new SparseArray<Object>();
	/**
	 * Next id to hand out. Ids start at 0, grow by one per registration and are never reused.
	 */
	private static int sListenerId = 0;

	public BasePager(Activity activity, DirectionViewPager viewPager,
			LauncherLayout launcherLayout, String pageId, boolean isResetData) {
		this.mActivity = activity;
		this.mViewPager = viewPager;
		this.mLauncherLayout = launcherLayout;
		this.mResetDataFlag = isResetData;
		// Bound to the main looper, so posted runnables run on the UI thread whichever thread
		// builds the pager.
		this.mHandler = new Handler(Looper.getMainLooper());
	}

	public abstract View getView(View contentView);

	public abstract void init();

	public abstract String getTitle();

	public abstract void pagerSelected(boolean selected);

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onActivityResult(int requestCode, int resultCode,
			Intent data);

	public abstract void checkChildLockStatus();

	protected void doActionUrl(String url) {
		if (mActivity instanceof ServiceBoundActivity) {
			((LoadingActivity) mActivity).showLoading(url);
		}
	}

	/**
	 * The listener is looked up by id only when the response arrives, so it must still be
	 * registered then, and is dropped once answered. A null response, or a result of another type,
	 * reaches the listener as null.
	 */
	protected void getHomePageData(String pageId, final int lisenerId) {
		TvApi.homepageItems(pageId, new ResponseCallback() {

			@Override
			public void onResponse(ApiResponse response) {
				HomeDataListener listener = (HomeDataListener) getListener(lisenerId);
				// Removing the entry here keeps the static registry from holding the listener
				// after its single response.
				removeListener(lisenerId);
				HomePagerBaseResult result = null;
				if (response != null && response.data != null
						&& response.data instanceof HomePagerBaseResult) {
					result = (HomePagerBaseResult) response.data;
					listener.onPageDataLoaded(result);
				} else {
					listener.onPageDataLoaded(null);
				}
			}
		});
	}

	protected void getHomeExpendData(String extra,
			final int lisenerId) {
		// Subclasses pass their page id in as extra. This callback mirrors the page callback but
		// delivers through onExpandDataLoaded.
		TvApi.childMenuItems(extra,
				new ResponseCallback() {
					@Override
					public void onResponse(ApiResponse response) {
						HomeDataListener listener = (HomeDataListener) getListener(lisenerId);
						removeListener(lisenerId);
						HomePagerExpandBaseResult result = null;
						if (response != null && response.data != null
								&& response.data instanceof HomePagerExpandBaseResult) {
							result = (HomePagerExpandBaseResult) response.data;
							listener.onExpandDataLoaded(result);
						} else {
							listener.onExpandDataLoaded(null);
						}
					}
				});
	}

	/**
	 * Returns null for an id that was never registered or has already been removed.
	 */
	public static Object getListener(int listenerId) {
		return sListeners.get(listenerId);
	}

	protected static void removeListener(int listenerId) {
		sListeners.remove(listenerId);
	}

	/**
	 * Stores the listener under the current counter value, returns that value, then advances the
	 * counter. With sListenerId at 3, the listener goes in slot 3, 3 is returned and the next call
	 * uses 4.
	 */
	public static int setListener(Object listener) {
		sListeners.put(sListenerId, listener);
		return sListenerId++;
	}

	/**
	 * The view's tag decides the action. A String tag is used directly as a URL when non-empty.
	 * Any other tag does nothing.
	 */
	protected void itemClickTodo(View v) {
		HomePagerBaseResult.Data item = null;
		String url = null;
		boolean unlocked = ChildrenLock
				.isUnlocked(mActivity.getApplicationContext());
		if (v.getTag() instanceof HomePagerBaseResult.Data) {
			item = (HomePagerBaseResult.Data) v.getTag();
		}
		if (item != null) {
			// Example: locked true with the lock closed requests an unlock; locked false runs the
			// URL whatever the lock state.
			if (!item.locked || unlocked) {
				doActionUrl(item.url);
			} else {
				ChildrenLock.requestUnlock(mActivity, mLockListener);
			}
		}
		if (v.getTag() instanceof String) {
			url = (String) v.getTag();
		}
		if (!TextUtils.isEmpty(url)) {
			doActionUrl(url);
		}
	}

	private ChildrenLock.UnlockListener mLockListener = new ChildrenLock.UnlockListener() {
		@Override
		public void onUnlocked() {
		}
	};

	/**
	 * Pair of callbacks fed by the API responses. Either result may be null when the response
	 * lacks data of the expected type.
	 */
	interface HomeDataListener {
		public void onPageDataLoaded(HomePagerBaseResult result);

		public void onExpandDataLoaded(HomePagerExpandBaseResult result);
	}
}
