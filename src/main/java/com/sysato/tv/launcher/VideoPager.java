/*
 * Shows the launcher's video page as a grid and fills it from two loads, page data and expand
 * data, requested through the base pager with one shared listener. init starts each load unless
 * one is already running, and reuses a cached non-empty result instead of requesting again unless
 * the reset flag is set. Page data binds as soon as it arrives. Expand data binds only while the
 * page is selected and after a delay, and a pending bind is cancelled when the page is deselected.
 * Binding has no effect until getView has created the grid.
 */
package com.sysato.tv.launcher;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sysato.tv.models.api.HomePagerBaseResult;
import com.sysato.tv.models.api.HomePagerExpandBaseResult;
import com.sysato.tv.util.AppUtils;
import com.sysato.tv.view.grid.HomePagerEightGrid;
import com.sysato.tv.view.layout.LauncherLayout;
import com.sysato.tv.view.pager.DirectionViewPager;
import com.sysato.tvboy.R;

public class VideoPager extends BasePager {
    private static final String TAG = VideoPager.class.getSimpleName();
    private HomePagerEightGrid mLauncherHomeTable;
    /**
     * Hands the grid whatever expand result is stored when it runs, not the one stored when it was
     * posted. It is posted by bindExpendData and removed in pagerSelected when the page loses
     * selection.
     */
    private Runnable mBindRunnable = new Runnable() {
        @Override
        public void run() {
            mLauncherHomeTable.setExpendData(mHomePagerExpandResult);
        }
    };

    protected HomePagerBaseResult mHomePagerResult;
    protected HomePagerExpandBaseResult mHomePagerExpandResult;
    /**
     * Both callbacks clear their in-progress flag even when the result is null, so the next init
     * or selection can request again. Expand data that arrives while the page is not selected is
     * only stored, and getPageExpendData binds it later from that cache.
     */
    private HomeDataListener onHomeItemDataListener = new HomeDataListener() {
        @Override
        public void onPageDataLoaded(HomePagerBaseResult result) {
            mHomePagerResult = result;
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

    private View.OnClickListener mItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (AppUtils.isRapidClick()) {
                return;
            }
            if (!mViewPager.isSelected()) {
                mLauncherLayout.setCurPos(1);
            }
            // Only one item stays selected, because the previous one is cleared before the clicked
            // view takes its place. A click on the view that is already selected skips this step
            // and goes straight to itemClickTodo.
            if (!view.isSelected()) {  //选择选中图标、文字颜色改变
                if (mLauncherHomeTable.currentItem != null) {
                    mLauncherHomeTable.currentItem.setSelected(false);
                }
                mLauncherHomeTable.currentItem = view;
                mLauncherHomeTable.currentItem.setSelected(true);
            }
            itemClickTodo(view);
        }
    };

    /**
     * Each flag is set before a load starts and cleared by the listener or a bind method. While a
     * flag is true, init and pagerSelected start no second request of that kind.
     */
    protected boolean mIsGettingData = false;
    protected boolean mIsGettingExpandData = false;

    private String mPageId;

    public VideoPager(Activity activity, DirectionViewPager viewPager, LauncherLayout launcherLayout, String pageId,
            boolean resetDataFlag) {
        super(activity, viewPager, launcherLayout, pageId, resetDataFlag);
        mPageId = pageId;
    }

    private void getPageData() {
        // An empty data array counts as no cache, so it leads to a new request just as a null
        // result does.
        if (!mResetDataFlag && mHomePagerResult != null && mHomePagerResult.data != null && mHomePagerResult.data.length != 0) {
            bindData();
        } else {
            getData();
        }
    }

    /**
     * The cached branch clears the flag itself, since no listener callback will arrive to do it.
     * For example, with the reset flag false, three cached entries and the page selected, the flag
     * goes false and a delayed bind is posted; if the page is not selected, nothing is bound.
     */
    private void getPageExpendData() {
        if (!mResetDataFlag && mHomePagerExpandResult != null && mHomePagerExpandResult.data != null
                && mHomePagerExpandResult.data.length != 0) {
            mIsGettingExpandData = false;
            if (mIsPageSelected) {
                bindExpendData();
            }
        } else {
            getExpendData();
        }
    }

    public void bindData() {
        mIsGettingData = false;
        if (mLauncherHomeTable != null) {
            mLauncherHomeTable.setPageData(mHomePagerResult, mItemOnClickListener);
        }
    }

    public void bindExpendData() {
        mIsGettingExpandData = false;
        if (mLauncherHomeTable != null) {
            mHandler.postDelayed(mBindRunnable, DELAYED_UP_DATA_TIME);
        }
    }

    @Override
    public void checkChildLockStatus() {
    }

    public void getData() {
        int reqId = setListener(onHomeItemDataListener);
        getHomePageData(mPageId, reqId);
    }

    public void getExpendData() {
        int reqId = setListener(onHomeItemDataListener);
        getHomeExpendData(mPageId, reqId);
    }

    @Override
    public String getTitle() {
        return mActivity.getString(R.string.launcher_video);
    }

    @Override
    public View getView(final View scrollView) {
        mLauncherHomeTable = new HomePagerEightGrid(mActivity);
        mLauncherHomeTable.setItemClickListener(mItemOnClickListener);
        mLauncherHomeTable.setLauncherLayout(mLauncherLayout);
        return mLauncherHomeTable;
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPause() {
        if (mLauncherHomeTable != null) {
            mLauncherHomeTable.setPageSelected(false);
        }
    }

    @Override
    public void onResume() {
        if (mLauncherHomeTable != null) {
            mLauncherHomeTable.setPageSelected(true);
        }
    }

    /**
     * The selection is stored first, because onExpandDataLoaded and getPageExpendData read it to
     * decide whether to bind.
     */
    @Override
    public void pagerSelected(boolean selected) {
        mIsPageSelected = selected;
        if (mLauncherHomeTable != null) {
            mLauncherHomeTable.setPageSelected(selected);
            if (!mIsGettingExpandData) {
                mIsGettingExpandData = true;
                getPageExpendData();
            }
        }
        if (!mIsPageSelected) {
            mHandler.removeCallbacks(mBindRunnable);
        }
    }
}
