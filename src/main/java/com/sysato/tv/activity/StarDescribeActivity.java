/*
 * Shows one person's profile and a four-column grid of related videos, fetched by the id passed in
 * the starting intent. detailCallback stores the result and sends a bind message to DetailHandler,
 * which calls bindDetail to fill the texts and images and refresh the grid. On failure the error
 * view shows and Enter resends the request. Remote keys move focusIndex through the grid by hand,
 * scroll to it and focus its holder, found through the position map kept by ProductionAdapter. The
 * up and down indicators are refreshed from the layout manager's visible range after binding and
 * whenever scrolling settles.
 */
package com.sysato.tv.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.api.TvApi;
import com.sysato.tv.listener.OnItemClickListener;
import com.sysato.tv.models.api.ApiStarDetailModel;
import com.sysato.tv.util.ActionRouter;
import com.sysato.tv.view.StateErrorView;
import com.sysato.tv.view.StateLoadingView;
import com.sysato.tv.view.item.SearchResultItemView;
import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;

public class StarDescribeActivity extends AppCompatActivity implements OnItemClickListener {

    private ConstraintLayout mainBg;
    private CircleImageView photo;
    private ImageView otherPhoto;
    private ImageView bgCover;
    private TextView nameText;
    private TextView nationalityText;
    private TextView bloodTypeText;
    private TextView jobText;
    private TextView constellationText;
    private TextView heightText;
    private TextView descText;
    private ImageView topIndicator;
    private TextView relativeTitle;
    private RecyclerView productionList;
    private ImageView bottomIndicator;
    private StateLoadingView loadingView;
    private StateErrorView errorView;

    private ApiStarDetailModel.PeopleDetailInfo detailInfo;
    private ApiStarDetailModel.PeopleVideo[] videos;
    /**
     * Video routes are this prefix followed by the numeric video id, as built in onItemClick.
     */
    private final String VIDEO_URI_PREFIX = "truecolor-kankan://videos/";
    private GridLayoutManager layoutManager;
    private ProductionAdapter adapter;
    private SpacingDecoration decoration;

    private DetailHandler handler;
    /**
     * Last grid item that gained focus; Enter clicks it when the load has not failed.
     */
    private View focusedView;
    /**
     * Position in videos that the D-pad handlers move and clamp; it starts at 0 and is the
     * position the grid scrolls to and focuses.
     */
    private int focusIndex;
    private int peopleId;
    /**
     * Set once a touch drag starts; the idle-state handling in scrollListener runs only while it
     * is false.
     */
    private boolean dragging;
    /**
     * Direction of the latest scroll step: true when the last onScrolled delta had dy > 0.
     */
    private boolean scrolledDown;
    /**
     * True after a failed load; it switches Enter from clicking an item to resending the detail
     * request.
     */
    private boolean loadFailed;
    private int screenHeight;
    /**
     * Column count of the grid, also the step the up and down keys move by and the row size the
     * top indicator checks.
     */
    private final int spanCount = 4;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                dragging = true;
            }
            // When a scroll settles, both indicators are refreshed. After a downward scroll, the
            // holder at focusIndex is focused again, since it may not have been bound when the key
            // handler first looked it up.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !dragging) {
                updateIndicators();
                if (scrolledDown && adapter != null) {
                    ProductionViewHolder holder = adapter.holders.get(focusIndex);
                    if (holder != null) {
                        holder.itemView.requestFocus();
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrolledDown = dy > 0;
        }
    };

    private ResponseCallback detailCallback = new ResponseCallback() {
        @Override
        public void onResponse(ApiResponse response) {
            // Data that is not a detail model, or a model with no info, shows the error view and
            // sets loadFailed so Enter retries.
            if (response.data != null && response.data instanceof ApiStarDetailModel) {
                ApiStarDetailModel model = (ApiStarDetailModel) response.data;
                detailInfo = model.info;
                if (detailInfo != null) {
                    loadFailed = false;
                    videos = detailInfo.videos;
                    // Binding goes through the handler instead of running here, so onPause can
                    // drop it and onResume can queue it again.
                    handler.sendEmptyMessage(DetailHandler.MSG_BIND_DETAIL);
                } else {
                    loadFailed = true;
                    setLoadingVisibility(View.GONE);
                    setErrorVisibility(View.VISIBLE);
                }
            } else {
                loadFailed = true;
                setLoadingVisibility(View.GONE);
                setErrorVisibility(View.VISIBLE);
            }

        }
    };


    private void initViews(int screenHeight) {
        mainBg = (ConstraintLayout) findViewById(R.id.star_main_bg);
        photo = (CircleImageView) findViewById(R.id.star_photo);
        otherPhoto = (ImageView) findViewById(R.id.other_type_star_photo);
        bgCover = (ImageView) findViewById(R.id.bg_cover);
        nameText = (TextView) findViewById(R.id.star_name);
        nationalityText = (TextView) findViewById(R.id.star_nationality);
        bloodTypeText = (TextView) findViewById(R.id.star_blood_type);
        jobText = (TextView) findViewById(R.id.star_job);
        constellationText = (TextView) findViewById(R.id.star_constellation);
        heightText = (TextView) findViewById(R.id.star_high);
        descText = (TextView) findViewById(R.id.star_desc);
        topIndicator = (ImageView) findViewById(R.id.indicate_top);
        relativeTitle = (TextView) findViewById(R.id.star_relative_production);
        productionList = (RecyclerView) findViewById(R.id.production_list);
        bottomIndicator = (ImageView) findViewById(R.id.indicate_bottom);
        loadingView = (StateLoadingView) findViewById(R.id.star_loading);
        errorView = (StateErrorView) findViewById(R.id.star_error);


        //straighten nameText
        nameText.setIncludeFontPadding(false);
        // Text sizes scale with screen height as base * screenHeight / 1080, multiplied before the
        // integer division to keep precision; a 720 px screen gives 48 → 32 px and 30 → 20 px.
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * screenHeight / 1080);
        //straighten nationalityText
        nationalityText.setIncludeFontPadding(false);
        nationalityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * screenHeight / 1080);
        //straighten bloodTypeText
        bloodTypeText.setIncludeFontPadding(false);
        bloodTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * screenHeight / 1080);
        //straighten jobText
        jobText.setIncludeFontPadding(false);
        jobText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * screenHeight / 1080);
        //straighten constellationText
        constellationText.setIncludeFontPadding(false);
        constellationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * screenHeight / 1080);
        //straighten heightText
        heightText.setIncludeFontPadding(false);
        heightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * screenHeight / 1080);
        //straighten descText
        descText.setIncludeFontPadding(false);
        descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * screenHeight / 1080);
        //straighten relativeTitle
        relativeTitle.setIncludeFontPadding(false);
        // The related-works title uses base 36, which gives 24 px on a 720 px screen.
        relativeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * screenHeight / 1080);
    }

    private void setErrorVisibility(int visibility) {
        errorView.setVisibility(visibility);
    }

    private void setLoadingVisibility(int visibility) {
        loadingView.setVisibility(visibility);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_describe_layout);
        // Read once here and reused by initViews and by every ProductionViewHolder for text
        // scaling.
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        initViews(screenHeight);

        Intent intent = getIntent();
        // A missing extra leaves -1, which is sent to the detail request unchanged.
        peopleId = intent.getIntExtra("star_people_id", -1);


        decoration = new SpacingDecoration();
        handler = new DetailHandler(this);
        adapter = new ProductionAdapter();
        adapter.setClickListener(this);
        layoutManager = new GridLayoutManager(this, spanCount);

        productionList.setLayoutManager(layoutManager);
        productionList.addOnScrollListener(scrollListener);
        productionList.addItemDecoration(decoration);
        // The grid is fully wired before the request, so a bind can refresh the adapter at any
        // time; getItemCount returns 0 until videos is set.
        productionList.setAdapter(adapter);

        // The loading view stays up until bindDetail hides it or the callback shows the error.
        setLoadingVisibility(View.VISIBLE);
        TvApi.starDetail(peopleId, detailCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending messages and runnables are dropped while paused, so a bind or indicator update
        // queued before pausing does not run until onResume queues the bind again.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queues the bind again when data has arrived but the loading view is still up, which
        // happens when onPause dropped a pending bind message.
        if (handler != null && detailInfo != null && loadingView.getVisibility() == View.VISIBLE) {
            handler.sendEmptyMessage(DetailHandler.MSG_BIND_DETAIL);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void bindDetail(ApiStarDetailModel.PeopleDetailInfo detail) {
        // A null detail does nothing and leaves the loading view in place.
        if (detail != null) {
            setLoadingVisibility(View.GONE);
            bindInfo(detail);
            adapter.notifyDataSetChanged();
            if (handler != null) {
                // The bottom indicator is read after a 500 ms delay, giving the grid time to lay
                // out the new items before its last visible position is checked.
                handler.postDelayed(updateDownIndicator, 500);
            }
        }
    }

    private void bindInfo(ApiStarDetailModel.PeopleDetailInfo detail) {
        // A poster, when present, goes into the separate photo view under a cover image. Otherwise
        // the avatar, or failing that the image, goes into the round photo over the default
        // background.
        String headerUrl = detail.poster;
        if (TextUtils.isEmpty(headerUrl)) {
            if (TextUtils.isEmpty(detail.avatar)) {
                headerUrl = detail.image;
            } else {
                headerUrl = detail.avatar;
            }
            mainBg.setBackgroundResource(R.drawable.star_describe_bg);
            ImageLoader.loadImage(headerUrl, photo, R.drawable.default_cover);
        } else {
            ImageLoader.loadImage(headerUrl, otherPhoto, -1);
            bgCover.setVisibility(View.VISIBLE);
            bgCover.setBackgroundResource(R.drawable.star_describe_default_cover);
        }
        nameText.setText(detail.name);
        // Each info line fills its format string resource with the matching detail field.
        nationalityText.setText(String.format(this.getString(R.string.star_info_nationality), detail.nationality));
        bloodTypeText.setText(String.format(this.getString(R.string.star_info_blood_type), detail.bloodType));
        jobText.setText(String.format(this.getString(R.string.star_info_job), detail.job));
        constellationText.setText(String.format(this.getString(R.string.star_info_constellation), detail.constellation));
        heightText.setText(String.format(this.getString(R.string.star_info_high), detail.height));
        descText.setText(detail.description);
        relativeTitle.setText(this.getString(R.string.star_relative_production));
    }

    private void updateIndicators() {
        if (handler != null) {
            // Posted instead of run directly, so both checks run later on the main thread.
            handler.post(updateDownIndicator);
            handler.post(updateUpIndicator);
        }
    }

    private Runnable updateDownIndicator = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) {
                int count = adapter.getItemCount();
                int index = layoutManager.findLastVisibleItemPosition();
                Log.e("StarDescribeActivity", "run: lastVisibleItemPosition=" + index);
                Log.e("StarDescribeActivity", "run:childCount = " + count);
                // The down arrow shows while items remain past the last visible one: with 10
                // videos, a last visible position of 7 shows it and 9 hides it. An empty grid
                // reports NO_POSITION (-1), and -1 < -1 is false, so the arrow hides.
                if (index < count - 1) {
                    bottomIndicator.setVisibility(View.VISIBLE);
                } else {
                    bottomIndicator.setVisibility(View.INVISIBLE);
                }
            }

        }
    };

    private Runnable updateUpIndicator = new Runnable() {
        @Override
        public void run() {
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            Log.e("StarDescribeActivity", "run:firstVisibleItemPosition： " + firstVisibleItemPosition);

            // Positions 0 to spanCount - 1 form the first row, so the up arrow shows once the
            // first visible item is 4 or more; an empty grid gives -1 and hides it.
            if (firstVisibleItemPosition > spanCount - 1) {
                topIndicator.setVisibility(View.VISIBLE);
            } else {
                topIndicator.setVisibility(View.INVISIBLE);
            }

        }
    };

    /**
     * Static with a weak reference so queued messages do not keep the activity alive; a message
     * that arrives after the activity is collected is ignored.
     */
    private static final class DetailHandler extends Handler {

        private static final int MSG_BIND_DETAIL = 16;
        private WeakReference<StarDescribeActivity> activityRef;

        public DetailHandler(StarDescribeActivity activity) {
            activityRef = new WeakReference<StarDescribeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StarDescribeActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_BIND_DETAIL:
                        // Reads detailInfo when the message is handled, not when it was sent.
                        activity.bindDetail(activity.detailInfo);
                        break;
                }
            }
        }
    }

    private class ProductionAdapter extends RecyclerView.Adapter<ProductionViewHolder> {

        private OnItemClickListener clickListener;
        /**
         * Maps an adapter position to the holder currently bound there; the key handlers and
         * scrollListener look up the holder to focus by focusIndex.
         */
        private SparseArray<ProductionViewHolder> holders = new SparseArray<>();

        ProductionAdapter() {
        }

        @Override
        public int getItemCount() {
            return videos == null ? 0 : videos.length;
        }

        @Override
        public ProductionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ProductionViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public void bindHolder(ProductionViewHolder holder, final int position) {

            if (videos != null) {
                final ApiStarDetailModel.PeopleVideo video = videos[position];
                if (video != null) {
                    final SearchResultItemView itemView = holder.itemView;
                    itemView.imageView.setBackgroundResource(R.drawable.default_item_image);
                    ImageLoader.loadImage(video.cover, itemView.imageView, R.drawable.default_item_image);
                    itemView.titleText.setText(video.title);

                    // A recycled holder is first removed from its previous position, so that
                    // position no longer resolves to a holder now showing another video.
                    int oldIndex = holders.indexOfValue(holder);
                    if (oldIndex >= 0) {
                        holders.removeAt(oldIndex);
                    }
                    holders.put(position, holder);

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null) {
                                // Passes the video id to the listener, which is the activity's
                                // onItemClick.
                                clickListener.onItemClick(v, video.id);
                            }
                        }
                    });

                    itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                // Recorded for the Enter key; the cell's selected state follows
                                // its focus.
                                focusedView = v;
                                itemView.setSelected(true);
                            } else {
                                itemView.setSelected(false);
                            }
                        }
                    });
                }
            }
        }

        void setClickListener(OnItemClickListener listener) {
            this.clickListener = listener;
        }

        public ProductionViewHolder createHolder(ViewGroup parent, int viewType) {

            final int wd = parent.getMeasuredWidth();
            final int ht = parent.getMeasuredHeight();
            int marginL = 15;
            // Four columns share the parent width minus five 15 px gaps: a 1200 px wide parent
            // gives (1200 - 75) / 4 = 281 px per item. The height is half of the parent height
            // less 50, so a 600 px parent gives 275 px.
            int itemWidth = (wd - (spanCount + 1) * marginL) / spanCount;
            int itemHeight = (ht - 50) / (2);

            View itemView = new SearchResultItemView(StarDescribeActivity.this);
            // Made focusable so the key handlers can move focus onto it with requestFocus.
            itemView.setFocusable(true);
            return new ProductionViewHolder(itemView, itemWidth, itemHeight);
        }
    }

    private class ProductionViewHolder extends RecyclerView.ViewHolder {

        SearchResultItemView itemView;

        ProductionViewHolder(View itemView, int itemWidth, int itemHeight) {
            super(itemView);
            this.itemView = (SearchResultItemView) itemView;
            RecyclerView.LayoutParams params =
                    new RecyclerView.LayoutParams(itemWidth, itemHeight);
            this.itemView.setLayoutParams(params);

            //straighten titleText in item
            this.itemView.titleText.setIncludeFontPadding(false);
            // Uses the same height-based text scaling as initViews.
            this.itemView.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * screenHeight / 1080);
        }
    }

    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every item gets the same bottom gap, and the other sides stay as the base decoration
            // set them.
            outRect.bottom =
                    getResources().getDimensionPixelOffset(R.dimen.padding_x_large);
        }
    }

    @Override
    public void onItemClick(View view, int vid) {
        // A video with id 42 routes to the prefix followed by 42.
        ActionRouter.route(this, VIDEO_URI_PREFIX + vid, null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int code = event.getKeyCode();
        if (action == KeyEvent.ACTION_DOWN) {
            switch (code) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // After a failed load, Enter resends the request and swaps the error view for
                    // the loading view; otherwise it clicks the last focused item.
                    if (loadFailed) {
                        TvApi.starDetail(peopleId, detailCallback);
                        setErrorVisibility(View.GONE);
                        setLoadingVisibility(View.VISIBLE);
                    } else {
                        if (focusedView != null) {
                            focusedView.performClick();
                        }
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (videos == null) {
                        return true;
                    }
                    // Up moves back one row and clamps at 0, so focus goes from 6 to 2 and from 2
                    // to 0, landing on the first item instead of staying in its column.
                    focusIndex = focusIndex - spanCount;
                    if (focusIndex < 0) {
                        focusIndex = 0;
                    }
                    // Scrolls first, then focuses the holder if it is already bound; an unbound
                    // holder is focused later by scrollListener only after a downward scroll
                    // settles.
                    layoutManager.smoothScrollToPosition(productionList, null, focusIndex);
                    if (adapter != null && adapter.holders != null) {
                        ProductionViewHolder holder = adapter.holders.get(focusIndex);
                        if (holder != null) {
                            holder.itemView.requestFocus();
                        }
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (videos == null || videos.length == 0) {
                        return true;
                    }
                    // Down moves one row forward and clamps to the last video: with 10 videos,
                    // focus 7 becomes 11 and is clamped to 9.
                    focusIndex = focusIndex + spanCount;
                    if (focusIndex > videos.length - 1) {
                        focusIndex = videos.length - 1;
                    }
                    layoutManager.smoothScrollToPosition(productionList, null, focusIndex);
                    if (adapter != null && adapter.holders != null) {
                        ProductionViewHolder holder = adapter.holders.get(focusIndex);
                        if (holder != null) {
                            holder.itemView.requestFocus();
                        }
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left steps back one item, so from the start of a row it crosses to the
                    // previous row's last item, and it stops at 0.
                    focusIndex = focusIndex - 1;
                    if (focusIndex < 0) {
                        focusIndex = 0;
                    }
                    layoutManager.smoothScrollToPosition(productionList, null, focusIndex);
                    if (adapter != null && adapter.holders != null) {
                        ProductionViewHolder holder = adapter.holders.get(focusIndex);
                        if (holder != null) {
                            holder.itemView.requestFocus();
                        }
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (videos == null || videos.length == 0) {
                        return true;
                    }
                    // Right steps forward one item and stops at the last video.
                    focusIndex = focusIndex + 1;
                    if (focusIndex > videos.length - 1) {
                        focusIndex = videos.length - 1;
                    }
                    layoutManager.smoothScrollToPosition(productionList, null, focusIndex);
                    if (adapter != null && adapter.holders != null) {
                        ProductionViewHolder holder = adapter.holders.get(focusIndex);
                        if (holder != null) {
                            holder.itemView.requestFocus();
                        }
                    }
                    return true;

            }
        }

        // Key-up events and unhandled keys go to the default dispatch.
        return super.dispatchKeyEvent(event);
    }
}
