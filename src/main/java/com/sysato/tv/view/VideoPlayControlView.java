/*
 * Drives a two-column, key-driven browser: tags on the left and result items on the right, each
 * shown in a RecyclerView. The D-pad handlers (KeyLeft, KeyRight, KeyTop, KeyBottom) move a
 * highlight index in whichever column has focus, then rebind both adapters. The adapters read the
 * shared fields leftPosition, rightPosition, leftFocused, tagPressed, loading and netError to
 * decide what to draw. Changing the tag, or reaching the last result while more exist, asks
 * ControlCallback for data, which the host hands back through setData. While loading or after an
 * error the right column collapses to one status row, and tapping a result passes the whole list
 * and its index to ItemDetailListener.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.tv.models.api.ApiShortVideosTagsResultDataItem;
import com.sysato.tv.models.api.ListControlViewResult;
import com.sysato.tvboy.R;

import java.util.ArrayList;

public class VideoPlayControlView extends LinearLayout implements KeyNavigable {
    private RecyclerView leftList;
    private RecyclerView rightList;
    private TagAdapter leftAdapter;
    private ResultAdapter rightAdapter;
    /**
     * Items of the right column; passed whole to ItemDetailListener on click and searched by id in
     * indexOfResult.
     */
    private ArrayList<ListControlViewResult> results;
    private ItemDetailListener itemDetailListener;
    private TextView typeText;
    private TextView listTabText;

    private ApiShortVideosTagsResultDataItem.ShortVideosTag[] tags;
    private String newsProvider = "";

    /**
     * Set by setData; when true, reaching the last result row asks the callback for the next page.
     */
    private boolean hasMore = false;
    /**
     * Chooses which column key moves act on; it starts false, so keys first act on the result
     * column.
     */
    private boolean leftFocused = false;
    /**
     * Either this or loading makes ResultAdapter show a single status row instead of the results.
     */
    private boolean netError = false;
    private boolean loading = false;
    /**
     * Chooses how the highlighted tag row is drawn: press colour when true, and select colour plus
     * becoming currentView when false.
     */
    private boolean tagPressed = false;

    /**
     * Highlighted row of each column; rightPosition is set to -1 while tags have focus, so no
     * result row matches it.
     */
    private int leftPosition = 0;
    private int rightPosition = 0;
    private LinearLayoutManager leftLayoutManager;
    private LinearLayoutManager rightLayoutManager;
    /**
     * The row last bound as highlighted by either adapter, returned by getCurrentView to the key
     * navigation host.
     */
    private View currentView;

    private ControlCallback callback;

    /**
     * Receives taps on tag rows, forwarded from TagAdapter.onClick.
     */
    private ItemClickListener leftListener = new ItemClickListener() {
        @Override
        public void onItemSelected(View v, int tagId) {
            // Collapses the right column to its loading row until new data arrives through
            // setData.
            loading = true;
            tagPressed = true;
            // tagId is the tag id stored on the clicked view in
            // TagAdapter.bindHolder, not a row index. indexOfTag maps it back to a row, and falls
            // back to row 0 when no tag matches.
            leftPosition = indexOfTag(String.valueOf(tagId));

            leftAdapter.notifyDataSetChanged();
            rightAdapter.notifyDataSetChanged();
            if (callback != null) {
                callback.onTagChanged(String.valueOf(tagId), true, null);
            }
            if (itemDetailListener != null) {
                itemDetailListener.onPositionChanged(leftPosition);
            }
        }

        @Override
        public void onItemClicked(View v, int position) {

        }
    };

    /**
     * Receives taps on result rows; the position comes from the view tag set in
     * ResultAdapter.bindHolder.
     */
    private ItemClickListener rightListener = new ItemClickListener() {
        @Override
        public void onItemSelected(View v, int position) {

        }

        @Override
        public void onItemClicked(View v, int position) {
            if (itemDetailListener != null) {
                Bundle arg = new Bundle();
                // The receiver gets the full list plus the tapped index, not just the single item.
                arg.putParcelableArrayList("item_data_list", results);
                arg.putInt("item_data_position", position);
                itemDetailListener.onItemDataClicked(arg);
            }
        }
    };

    public VideoPlayControlView(Context context) {
        this(context, null);
    }

    public VideoPlayControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Adapters are created and given their listeners here, and setupLists attaches them after the
     * views are found, so the inflated layout must contain all four looked-up ids.
     */
    public VideoPlayControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_short_news_control_view, this);
        setOrientation(VERTICAL);

        typeText = (TextView) findViewById(R.id.type);
        listTabText = (TextView) findViewById(R.id.list_tab);
        leftList = (RecyclerView) findViewById(R.id.list_left);
        rightList = (RecyclerView) findViewById(R.id.list_right);
        leftAdapter = new TagAdapter();
        rightAdapter = new ResultAdapter();
        leftAdapter.setListener(leftListener);
        rightAdapter.setListener(rightListener);

        initTextSizes();
        setupLists(context);
    }

    /**
     * Always consumes the key. With tags focused it moves to the next tag unless already on the
     * last, then requests that tag's data behind a loading row. Otherwise it moves down the
     * results. Once on the last row with hasMore set, it asks for more by calling onTagChanged
     * with a null tag and showLoading false. Example: with 10 results, rightPosition 8 becomes 9,
     * which equals size minus 1, so a page request follows.
     */
    @Override
    public boolean KeyBottom() {
        if (leftFocused) {
            if (leftPosition >= 0 && leftPosition < (tags.length - 1)) {
                leftPosition++;
                leftLayoutManager.smoothScrollToPosition(leftList, null, leftPosition);
                leftAdapter.notifyDataSetChanged();
                loading = true;
                rightAdapter.notifyDataSetChanged();
                if (callback != null) {
                    callback.onTagChanged(tags[leftPosition].id, true, null);
                }
                if (itemDetailListener != null) {
                    itemDetailListener.onPositionChanged(leftPosition);
                }
            }
        } else if (results != null) {
            Log.e("ShortNewsControlView", "KeyBottom: mRightCurrentPosition=" + rightPosition + "mRightDatasTotal.size()=" + (results
                    .size() - 1));
            if (rightPosition >= 0 && rightPosition < (results.size() - 1)) {
                rightPosition++;
                rightLayoutManager.smoothScrollToPosition(rightList, null, rightPosition);
                rightAdapter.notifyDataSetChanged();
            }
            if (rightPosition == (results.size() - 1) && callback != null && hasMore) {
                loading = true;
                rightAdapter.notifyDataSetChanged();
                callback.onTagChanged(null, false, null);
            }
        }
        return true;
    }

    /**
     * Moves focus to the tag column only when it is visible and not already focused; otherwise it
     * returns false so the host can handle the key. rightPosition -1 clears the result highlight,
     * and tagPressed false draws the current tag in the select colour.
     */
    @Override
    public boolean KeyLeft() {
        if (!leftFocused && leftList.getVisibility() == View.VISIBLE) {
            leftFocused = true;
            tagPressed = false;
            rightPosition = -1;
            rightAdapter.notifyDataSetChanged();
            leftAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Moves focus from tags to results, starting at the top row; tagPressed switches the tag row
     * to the press colour. Returns false when results already had focus.
     */
    @Override
    public boolean KeyRight() {
        if (leftFocused) {
            rightPosition = 0;
            leftFocused = false;
            tagPressed = true;
            rightLayoutManager.smoothScrollToPosition(rightList, null, rightPosition);
            rightAdapter.notifyDataSetChanged();
            leftAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Moves up one row in the focused column and returns true. At row 0 it returns false so the
     * key can leave this view. In the tag column it also requests the new tag's data, as KeyBottom
     * does.
     */
    @Override
    public boolean KeyTop() {
        if (leftFocused) {
            if (leftPosition > 0) {
                leftPosition--;
                if (leftPosition >= 0) {
                    leftLayoutManager.smoothScrollToPosition(leftList, null, leftPosition);
                }
                leftAdapter.notifyDataSetChanged();
                loading = true;
                rightAdapter.notifyDataSetChanged();
                if (callback != null) {
                    callback.onTagChanged(tags[leftPosition].id, true, null);
                }
                if (itemDetailListener != null) {
                    itemDetailListener.onPositionChanged(leftPosition);
                }
                return true;
            }
        } else {
            if (rightPosition > 0) {
                rightPosition--;
                rightLayoutManager.smoothScrollToPosition(rightList, null, rightPosition);
                rightAdapter.notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }


    /**
     * The tag string is parsed straight into a left row index rather than looked up with
     * indexOfTag. An empty or null tag selects row 1, and a non-numeric one throws
     * NumberFormatException. Both columns are rebound so the new results and selection appear.
     */
    public void setData(String tag, ArrayList<ListControlViewResult> dataList, boolean more) {
        leftPosition = TextUtils.isEmpty(tag) ? 1 : Integer.parseInt(tag);
        results = dataList;
        hasMore = more;
        leftAdapter.notifyDataSetChanged();
        rightAdapter.notifyDataSetChanged();
    }


    @Override
    public View getCurrentView() {
        return currentView;
    }

    public void setItemVideoDetail(ItemDetailListener listener) {
        this.itemDetailListener = listener;
    }

    /**
     * Only hides the list; passing false leaves the current visibility unchanged.
     */
    public void setLeftAdaptorState(boolean hide) {
        if (hide) {
            leftList.setVisibility(View.GONE);
        }
    }

    /**
     * Triggers no rebind; the change shows on the next notify, such as one from setData or
     * setRightAdaptorState.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Like setLoading, this triggers no rebind.
     */
    public void setNetError(boolean netError) {
        this.netError = netError;
    }

    public void setNewsProvider(String providerName) {
        this.newsProvider = providerName;
    }

    /**
     * Sets the error flag and rebinds, so true replaces the results with the clickable error row.
     */
    public void setRightAdaptorState(boolean error) {
        this.netError = error;
        rightAdapter.notifyDataSetChanged();
    }


    /**
     * With null or no tags the left column is hidden, and its adapter then reports one blank row.
     */
    public void setTags(ApiShortVideosTagsResultDataItem.ShortVideosTag[] tags) {
        this.tags = tags;
        if (this.tags == null || this.tags.length == 0) {
            leftList.setVisibility(View.GONE);
        }
        leftAdapter.notifyDataSetChanged();
    }

    /**
     * Registers the callback used for tag changes, next-page requests and retry from the error
     * row.
     */
    public void setmErrorReGetData(ControlCallback callback) {
        this.callback = callback;
    }

    /**
     * Highlights the result whose id matches; an unknown id or null results select row 0.
     */
    public void setmRightCurrentPosition(String currentVideoGId) {
        this.rightPosition = indexOfResult(currentVideoGId);
        rightAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search that returns the first index whose id equals gid, or 0 when none match or
     * results is null.
     */
    private int indexOfResult(String gid) {
        if (results != null) {
            int index = 0;
            for (ListControlViewResult item : results) {
                if (item.getId().equals(gid)) {
                    return index;
                }
                index++;
            }
        }

        return 0;
    }

    /**
     * The same search over tags by id, with row 0 as the fallback.
     */
    private int indexOfTag(String gid) {
        if (tags != null) {
            for (int i = 0; i < tags.length; i++) {
                if (tags[i].id.equals(gid)) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * Scales a 40px size from a 1080-pixel-high design to the real screen height; for a 720px
     * screen, 720*40/1080 gives 26px.
     */
    private void initTextSizes() {
        typeText.setIncludeFontPadding(false);
        typeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResizableViewGroup.screenHeight * 40 / 1080);
        listTabText.setIncludeFontPadding(false);
        listTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResizableViewGroup.screenHeight * 40 / 1080);
    }

    /**
     * Tag rows get a themed divider, while results get a decoration that adds no spacing.
     */
    private void setupLists(Context context) {
        leftLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rightLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        leftList.setLayoutManager(leftLayoutManager);
        rightList.setLayoutManager(rightLayoutManager);
        leftList.addItemDecoration(new DividerDecoration(context));
        rightList.addItemDecoration(new EmptyItemDecoration());
        leftList.setAdapter(leftAdapter);
        rightList.setAdapter(rightAdapter);
    }

    /**
     * Draws the theme's android:listDivider drawable below each tag row.
     */
    private class DividerDecoration extends RecyclerView.ItemDecoration {
        private int[] attrs = new int[]{
                android.R.attr.listDivider
        };

        private Drawable divider;

        DividerDecoration(Context context) {
            TypedArray a = context.obtainStyledAttributes(attrs);
            divider = a.getDrawable(0);
            a.recycle();
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Reserves space below each row for the divider that onDraw draws.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }

        /**
         * Draws one divider per attached child. Each divider starts at the child's bottom plus its
         * bottom margin, is as tall as the drawable's intrinsic height, and spans the list's width
         * inside its padding.
         */
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);

            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * Adds no offsets, so result rows have no spacing between them.
     */
    private class EmptyItemDecoration extends RecyclerView.ItemDecoration {

        EmptyItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

        }
    }

    /**
     * onItemSelected carries tag taps and onItemClicked carries result taps; each listener fills
     * only the method its adapter calls.
     */
    private interface ItemClickListener {
        void onItemSelected(View v, int position);

        void onItemClicked(View v, int mPosition);
    }

    private class TagAdapter extends RecyclerView.Adapter<TagViewHolder> implements View.OnClickListener {
        private ItemClickListener listener;

        /**
         * With null tags it still reports one row, which bindHolder leaves blank.
         */
        @Override
        public int getItemCount() {
            return tags != null ? tags.length : 1;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Stores the tag id parsed as an integer on the row so onClick can pass it back, so ids
         * must be numeric. The row at leftPosition shows its icon and is scrolled into view. It
         * uses the press colour while tagPressed is set, after KeyRight or a tap. Otherwise it
         * uses the select colour and becomes currentView.
         */
        public void bindHolder(TagViewHolder holder, int position) {
            ShortNewsLeftItem v = (ShortNewsLeftItem) holder.content;

            if (tags != null) {
                ApiShortVideosTagsResultDataItem.ShortVideosTag item = tags[position];
                v.titleView.setText(item.name);
                v.setTag(Integer.parseInt(item.id));
                if (leftPosition == position) {
                    if (tagPressed) {
                        v.setBackgroundColor(getResources().getColor(R.color.list_left_item_press));
                    } else {
                        currentView = v;
                        v.setBackgroundColor(getResources().getColor(R.color.list_left_item_select));
                    }
                    v.iconView.setVisibility(View.VISIBLE);
                    v.setSelected(true);
                    leftLayoutManager.smoothScrollToPosition(leftList, null, leftPosition);
                } else {
                    v.setBackgroundColor(getResources().getColor(R.color.list_left_item_default));
                    v.iconView.setVisibility(View.INVISIBLE);
                    v.setSelected(false);
                }
            }
        }

        @Override
        public void onBindViewHolder(TagViewHolder holder, int position) {
            bindHolder(holder, position);
        }


        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * Every tag row gets this adapter as its click listener.
         */
        public TagViewHolder createHolder(ViewGroup parent, int viewType) {
            ShortNewsLeftItem item = new ShortNewsLeftItem(getContext());
            item.setOnClickListener(this);
            return new TagViewHolder(item);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemSelected(v, (int) v.getTag());
            }
        }

    }

    private class ResultAdapter extends RecyclerView.Adapter<TextViewHolder> implements View.OnClickListener {
        private ItemClickListener listener;

        /**
         * One status row replaces the results whenever data is missing, loading or failed; for
         * example, five results with loading set give a count of 1.
         */
        @Override
        public int getItemCount() {
            return results == null || loading || netError ? 1 : results.size();
        }

        /**
         * Type 0 is the error row, 1 the loading row and 2 a result row, and error wins over
         * loading. A count of one with neither flag set, as with exactly one result or null
         * results, falls through to type 2.
         */
        @Override
        public int getItemViewType(int position) {
            if (getItemCount() == 1) {
                if (netError) {
                    return 0; //content error
                }
                if (loading) {
                    return 1; //content loading
                }
                return 2;
            } else {
                return 2; //content normal
            }
        }

        @Override
        public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public void bindHolder(TextViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                // The error row is clickable: it switches to the loading row, then re-requests the
                // current tag if the tag column is shown, or calls onRetry if it is hidden.
                case 0: {
                    TextView view = (TextView) holder.content;
                    view.setIncludeFontPadding(false);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResizableViewGroup
                            .screenHeight * 40 / 1080);
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                            .MATCH_PARENT, ViewGroup
                            .LayoutParams.MATCH_PARENT));
                    view.setText(getResources().getString(R.string.news_list_error));
                    view.setGravity(Gravity.CENTER);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loading = true;
                            notifyDataSetChanged();
                            if (callback != null) {
                                if (leftList.isShown()) {
                                    callback.onTagChanged(tags[leftPosition].id, true, null);
                                } else {
                                    callback.onRetry();
                                }
                            }
                        }
                    });
                }
                break;
                case 1: {
                    TextView view = (TextView) holder.content;
                    view.setIncludeFontPadding(false);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResizableViewGroup
                            .screenHeight * 40 / 1080);
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                            .MATCH_PARENT, ViewGroup
                            .LayoutParams.MATCH_PARENT));
                    view.setText(getResources().getString(R.string.news_list_loading));
                    view.setGravity(Gravity.CENTER);
                }
                break;
                // The row index is stored as the view tag for onClick. The row at rightPosition is
                // selected, scrolled into view and becomes currentView; with null results the row
                // is left unbound.
                case 2: {
                    ShortNewsRightItem v = (ShortNewsRightItem) holder.content;
                    if (results != null) {
                        ListControlViewResult item = results.get(position);
                        v.bindWithTime(item.getImageUrl(), item.getTitle(), item.getPlayCount(), item.getDescription());
                        v.setTag(position);
                        if (rightPosition == position) {
                            currentView = v;
                            rightLayoutManager.smoothScrollToPosition(rightList, null, rightPosition);
                            v.setSelected(true);

                        } else {
                            v.setSelected(false);
                        }
                    }
                }
                break;
            }
        }

        @Override
        public void onBindViewHolder(TextViewHolder holder, int position) {
            bindHolder(holder, position);
        }


        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * Status rows are plain TextViews with no click listener, so only result rows forward
         * clicks. An unknown type falls back to a result row.
         */
        public TextViewHolder createHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0: {
                    TextView item = new TextView(getContext());
                    return new TextViewHolder(item);
                }
                case 1: {
                    TextView item = new TextView(getContext());
                    return new TextViewHolder(item);
                }
                case 2: {
                    ShortNewsRightItem item = new ShortNewsRightItem(getContext());
                    item.setOnClickListener(this);
                    return new TextViewHolder(item);
                }
            }

            ShortNewsRightItem item = new ShortNewsRightItem(getContext());
            item.setOnClickListener(this);
            return new TextViewHolder(item);
        }

        /**
         * Relies on the Integer tag set in bindHolder.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClicked(v, (int) v.getTag());
            }
        }

    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        public View content;

        TagViewHolder(View itemView) {
            super(itemView);
            this.content = itemView;
        }
    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        public View content;

        TextViewHolder(View itemView) {
            super(itemView);
            this.content = itemView;
        }
    }

    /**
     * onTagChanged with a tag id and showLoading true switches tags. The code here passes a null
     * tag with showLoading false to ask for the next page of the current tag. onRetry is called by
     * the error row when the tag column is hidden.
     */
    public interface ControlCallback {
        void onTagChanged(String tag, boolean showLoading, SelectionExtra extra);

        void onRetry();
    }

    /**
     * onPositionChanged reports the new tag row index, and onItemDataClicked receives the Bundle
     * built in rightListener.
     */
    public interface ItemDetailListener {
        void onPositionChanged(int position);

        void onItemDataClicked(Bundle arg);
    }

    /**
     * Has no members; every call in this view passes null for it.
     */
    public interface SelectionExtra {

    }

}
