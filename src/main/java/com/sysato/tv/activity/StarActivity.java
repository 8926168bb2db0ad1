/*
 * Shows a paged grid of people, ten per page, fetched from TvApi into a pager inside a
 * StarPageView. Only one list request runs at a time, guarded by the loading flag. A request
 * starts in onCreate and again whenever a connectivity broadcast finds the network available. The
 * response drives PeopleAdapter through its loading, page and retry modes, and each mode change
 * makes the pager rebuild its pages. Side arrows follow the selected page, dispatchKeyEvent routes
 * remote keys to the content layout, and choosing a person opens VideoSpecialActivity.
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
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sysato.tv.activity.base.ServiceBoundActivity;
import com.sysato.tv.api.TvApi;
import com.sysato.tv.models.api.ApiTvPeopleResult;
import com.sysato.tv.util.NetworkUtil;
import com.sysato.tv.view.RecyclingPagerAdapter;
import com.sysato.tv.view.grid.PeopleGridView;
import com.sysato.tv.view.layout.StarPageView;
import com.sysato.tv.view.pager.DirectionViewPager;
import com.sysato.tvboy.R;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

public class StarActivity extends ServiceBoundActivity {

    public static final String TAG = StarActivity.class.getCanonicalName();

    private StarPageView contentLayout;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private DirectionViewPager pager;
    private PeopleAdapter adapter;
    /**
     * True from the moment a people request is sent until peopleCallback runs; loadPeople skips
     * while it is set, so retries and network broadcasts do not stack requests.
     */
    private boolean loading;

    /**
     * net work receiver
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts to connectivity changes only; when the network is available it asks for the
            // list again, which also happens after an earlier successful load, and loadPeople
            // drops the call while a request is still running.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (NetworkUtil.isNetworkAvailable(StarActivity.this)) {
                    loadPeople();
                }
            }
        }
    };

   /**
    * A missing, null-data or wrongly typed response puts the adapter in retry mode directly,
    * leaving the arrows untouched; a typed result goes through onPeopleLoaded, which can still
    * pick retry mode if its people array is null.
    */
   private ResponseCallback peopleCallback = new ResponseCallback() {
       @Override
       public void onResponse(ApiResponse response) {
           if (response == null || response.data == null || !(response.data instanceof ApiTvPeopleResult)) {
               //fail to load people
               adapter.setMode(PeopleAdapter.MODE_RETRY);
           } else {
               ApiTvPeopleResult result = (ApiTvPeopleResult) response.data;
               adapter.onPeopleLoaded(result);
           }
           // Cleared in both branches so the next retry or connectivity change can send a new
           // request.
           loading = false;
       }
   };

    /**
     * Arrow clicks move the pager one page; the page change listener then updates pageIndex and
     * both arrows.
     */
    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pager.pageSwitchLeft();
        }
    };

    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pager.pageSwitchRight();
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // pageIndex is what isOnLastPage and onPeopleLoaded compare against, so it must follow
            // every page change.
            adapter.pageIndex = position;
            pager.setSelected(true);
            // The right arrow shows only while a page exists after this one: with 3 pages,
            // position 1 shows it (3 > 2) and position 2 hides it (3 > 3 is false).
            if (adapter.getCount() > position + 1) {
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

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only while the retry error page is the selected page; clicks at other times do
            // nothing.
            if (adapter.isOnLastPage()) {
                loadPeople();
                pager.setStateLoading();
            }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked grid cell carries its person as the view tag; cells without one are
            // ignored.
            ApiTvPeopleResult.PeopleItem item = (ApiTvPeopleResult.PeopleItem) v.getTag();
            if (item == null) {
                return;
            }
            // Opens the special video screen keyed by the type "star" and this person's id.
            Intent intent = new Intent(StarActivity.this, VideoSpecialActivity.class);
            intent.putExtra("special_type", "star");
            intent.putExtra("special_id", item.id);
            startActivity(intent);
        }
    };

    private void loadPeople() {
        if (!loading) {
            loading = true;
            TvApi.peopleList(peopleCallback);
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event)
    {
        // Every event, key-up included, restarts the screen timer before any handling.
        super.resetScreenTimer();
        // keys not handled below are not passed on
        boolean ret = false;
        innerHandler:
        {
            int action = event.getAction();
            int key = event.getKeyCode();
            if (action == KeyEvent.ACTION_DOWN) {

                // Only key-down events are acted on; a key-up falls through with ret still false.
                switch (key) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        contentLayout.KeyLeft();
                        ret = true;
                        break innerHandler;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        contentLayout.KeyRight();
                        ret = true;
                        break innerHandler;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        contentLayout.KeyTop();
                        ret = true;
                        break innerHandler;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        contentLayout.KeyBottom();
                        ret = true;
                        break innerHandler;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // Center and Enter click whatever view the content layout reports as
                        // current, so a person cell fires itemClickListener and the error view
                        // fires retryClickListener.
                        View selectedView = contentLayout.getCurrentView();
                        if(selectedView!=null){
                            selectedView.performClick();
                        }
                        ret = true;
                        break innerHandler;

                    // These keys are consumed so they have no effect on this screen.
                    case KeyEvent.KEYCODE_MENU:
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        ret = true;
                        break innerHandler;

                    case KeyEvent.KEYCODE_BACK:
                        finish();
                        ret = true;
                        break innerHandler;
                }
            }
        }

        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built in code, and the arrows, back button and pager are taken from it as
        // fields, so it must exist before any listener is wired.
        contentLayout = new StarPageView(this);
        setContentView(contentLayout);
        contentLayout.setSelected(true);

        contentLayout.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        leftArrow = contentLayout.leftArrow;
        leftArrow.setOnClickListener(leftClickListener);
        rightArrow = contentLayout.rightArrow;
        rightArrow.setOnClickListener(rightClickListener);
        pager = contentLayout.viewPager;

        // The adapter is attached before the request starts, so the pager shows its single loading
        // page until the response arrives.
        adapter = new PeopleAdapter();
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(pageChangeListener);

        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and removed in onDestroy, so the receiver stays active for the whole
        // activity, including while it is paused.
        registerReceiver(networkReceiver, networkFilter);

        // Reset before the first request so loadPeople does not skip it.
        loading = false;
        loadPeople();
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
        if (contentLayout != null) {
            // Refreshes the content layout each time the activity comes back to the foreground.
            contentLayout.refreshLayout();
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
     * Serves pager pages from one people array; mode chooses whether pages show loading, people or
     * the retry error, and the page change listener keeps pageIndex in step.
     */
    private class PeopleAdapter extends RecyclingPagerAdapter {

        private ApiTvPeopleResult.PeopleItem[] items;
        private static final int MODE_LOADING = 0;
        private static final int MODE_PAGE = 1;
        private static final int MODE_RETRY = 2;
        private int mode = MODE_LOADING;
        private int itemCount = 0;
        public int pageIndex = 0;

        // 10 people per page; retry mode adds one extra page for the error view
        private int computePageCount() {

            // Ceiling of itemCount / 10: 23 people give 2 + 1 = 3 pages, and 20 give exactly 2.
            // Loading mode forces 1 page, and page mode with no people keeps 1 page for the empty
            // view. Retry mode appends one page for the error, so a failure before any load gives
            // 0 + 1 = 1 page.
            int pageCount = (itemCount / 10) + ((itemCount % 10 == 0) ? 0 : 1);
            if (mode == MODE_LOADING) {
                pageCount = 1;
            } else if (mode == MODE_PAGE) {
                if (itemCount == 0) {
                    pageCount = 1;
                }
            } else if (mode == MODE_RETRY) {
                pageCount += 1;
            }
            return pageCount;
        }

        @Override
        public int getCount() {
            return computePageCount();
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE: force view create
            return -2;
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {

            PeopleGridView view;
            // Recycled grids keep their click listener, so it is set only on newly built ones.
            if (convertView instanceof PeopleGridView) {
                view = (PeopleGridView) convertView;
            } else {
                view = new PeopleGridView(StarActivity.this);
                view.setItemClickListener(itemClickListener);
            }
            view.setId(position);
            switch (mode) {
                case MODE_LOADING:
                    view.showLoadingView();
                    break;
                case MODE_PAGE:
                    // An empty people array shows the empty view; otherwise fillPage receives all
                    // items together with this page position.
                    if (items != null && items.length == 0) {
                        view.showEmptyView();
                    } else {
                        view.emptyView.setEmptyInfo(R.string.filter_no);
                        view.fillPage(items, position);
                        view.setSelected(true);
                    }
                    break;
                case MODE_RETRY:
                    // In retry mode the last page is the error page; earlier pages still show the
                    // people loaded before the failure.
                    if (position == computePageCount() - 1) {
                        view.showErrorView();
                        view.errorView.setOnClickListener(retryClickListener);
                    } else {
                        view.fillPage(items, position);
                    }
                    break;
                default:
                    break;
            }

            return view;
        }

        /**
         * A null result or null people array switches to retry mode and leaves the arrows as they
         * were.
         */
        public void onPeopleLoaded(ApiTvPeopleResult result) {
            if (result == null || result.people == null) {
                //load fail
                setMode(MODE_RETRY);
            } else {
                items = result.people;
                itemCount = items.length;
                setMode(MODE_PAGE);
                // Arrows are recomputed for the current pageIndex against the new page count: 15
                // people at page 0 give 2 pages, so the right arrow shows and the left one hides.
                if (adapter.getCount() > pageIndex + 1) {
                    rightArrow.setVisibility(View.VISIBLE);
                } else {
                    rightArrow.setVisibility(View.GONE);
                }
                if (pageIndex == 0) {
                    leftArrow.setVisibility(View.GONE);
                } else {
                    leftArrow.setVisibility(View.VISIBLE);
                }
            }
        }

        public void setMode(int mode) {
            this.mode = mode;
            // Because getItemPosition returns POSITION_NONE, this notification makes the pager
            // rebuild every page in the new mode.
            notifyDataSetChanged();
        }

        public boolean isOnLastPage() {
            // True only in retry mode while the last page, the error page, is selected.
            return (mode == MODE_RETRY) && (pageIndex == getCount() - 1);
        }
    }
}
