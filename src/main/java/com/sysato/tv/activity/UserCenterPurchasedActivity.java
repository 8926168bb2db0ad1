/*
 * Shows the user's purchase history as a two-column grid that is driven by the remote's D-pad, and
 * loads the history page by page. onCreate builds the views and requests page 0. Each response to
 * loadPurchases is appended to the shared records list, after which the adapter is refreshed and
 * the total label is updated. Key handling moves selectedIndex, scrolls to it and rebinds every
 * item so the one at selectedIndex is drawn as selected. Landing on the last row requests the next
 * page, and dialog 112 is the loading spinner shown before each request and removed in its
 * callback.
 */
package com.sysato.tv.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sysato.tv.activity.base.ServiceBoundActivity;
import com.sysato.tv.models.api.UserConsumeRecord;
import com.sysato.tv.util.ToastBuilder;
import com.sysato.tv.view.PurchasedItemView;
import com.sysato.tvboy.R;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.HttpClient;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;

import java.util.ArrayList;

public class UserCenterPurchasedActivity extends ServiceBoundActivity {

    private TextView nameView;
    private TextView totalView;
    private RecyclerView listView;

    private GridLayoutManager layoutManager;
    private PurchasedAdapter adapter;
    /**
     * Null until the first non-empty page arrives; it then refers to that response's data list
     * itself, and later pages are appended into it.
     */
    private ArrayList<UserConsumeRecord.Data> records;
    /**
     * Most recent parsed response, replaced on every callback whose data is a UserConsumeRecord.
     */
    private UserConsumeRecord response;
    /**
     * Position drawn as selected; the key handlers keep it between 0 and records.size() - 1.
     */
    private int selectedIndex = 0;
    private int screenHeight;
    private int screenWidth;

    /**
     * Zero-based number of the last page requested; it is incremented before each further request.
     */
    private int page = 0;

    /**
     * Sends a GET with the page query, then in the callback appends a non-empty successful page.
     * An empty page toasts "no data" if nothing has loaded yet, otherwise "no more data".
     */
    private void loadPurchases(int mpage){
        String url = "http://api.vendor.example/api/users/purchaseHistories";
        HttpRequest request = HttpRequest.get(url);
        request.addQuery("page", mpage);
        HttpClient.send(request, UserConsumeRecord.class, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.data != null && response.data instanceof UserConsumeRecord) {
                    UserCenterPurchasedActivity.this.response = (UserConsumeRecord) response.data;
                    if (UserCenterPurchasedActivity.this.response.status.equals("success")) {
                        if (UserCenterPurchasedActivity.this.response.data.size() != 0) {
                            if (UserCenterPurchasedActivity.this.records == null)
                                UserCenterPurchasedActivity.this.records = UserCenterPurchasedActivity.this.response.data;
                            else
                                UserCenterPurchasedActivity.this.records.addAll(UserCenterPurchasedActivity.this.response.data);
                            adapter.notifyDataSetChanged();
                            // Fills the purchased_total_number format with the response's total as
                            // text.
                            totalView.setText(String.format(getString(R.string.purchased_total_number), String.valueOf(UserCenterPurchasedActivity.this.response.total)));
                        } else if (UserCenterPurchasedActivity.this.records == null) {
                            ToastBuilder.showToast(UserCenterPurchasedActivity.this, getString(R.string.purchased_no_data), Toast.LENGTH_SHORT);
                        } else {
                            ToastBuilder.showToast(UserCenterPurchasedActivity.this, getString(R.string.purchased_no_more_data), Toast.LENGTH_SHORT);
                        }
                    }
                }
                // Runs whatever the outcome, including a status other than "success" or unparsed
                // data, so the spinner is always dismissed.
                UserCenterPurchasedActivity.this.removeDialog(112);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_purchased);
        initViews();
        // Must follow initViews, because the callback uses adapter and totalView.
        loadFirstPage();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Id shared with every showDialog and removeDialog call in this class.
            case 112:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getResources().getString(R.string.news_list_loading));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int type = event.getAction();
        final int keyCode = event.getKeyCode();
        // Only key-down events are handled, and each handled key returns true so the event goes no
        // further.
        if (type == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // LEFT moves back one item; notifyDataSetChanged rebinds all items so both the
                    // old and the new selection redraw.
                    if (0 < selectedIndex) {
                        selectedIndex --;
                        layoutManager.smoothScrollToPosition(listView, null, selectedIndex);
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (records != null) {
                        if (selectedIndex < records.size() - 1) {
                            selectedIndex ++;
                            layoutManager.smoothScrollToPosition(listView, null, selectedIndex);
                            adapter.notifyDataSetChanged();
                        }
                        // Fires on every RIGHT press while on the last item. For example, with 10
                        // records, moving from 8 to 9 makes selectedIndex equal size - 1, so page
                        // goes up and the next page is requested.
                        if (selectedIndex==records.size()-1){
                            page++;
                            showDialog(112);
                            loadPurchases(page);
                        }
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (0 < selectedIndex) {
                        // With two columns, a step of 2 moves one row up; index 1 becomes -1 and
                        // is clamped to 0.
                        selectedIndex -= 2;
                        if (selectedIndex < 0) {
                            selectedIndex = 0;
                        }
                        layoutManager.smoothScrollToPosition(listView, null, selectedIndex);
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (records != null) {
                        if (selectedIndex < records.size() - 1) {
                            // One row down, clamped to the last item: with 10 records, 7 becomes
                            // 9, and 8 becomes 10, which is clamped to 9.
                            selectedIndex += 2;
                            if (selectedIndex > records.size() - 1) {
                                selectedIndex = records.size() - 1;
                            }
                            layoutManager.smoothScrollToPosition(listView, null, selectedIndex);
                            adapter.notifyDataSetChanged();
                        }
                        // Loads the next page whenever the selection sits on either of the last
                        // two positions, for example index 8 or 9 of 10.
                        if (selectedIndex==records.size()-1||selectedIndex==records.size()-2){
                            page++;
                            showDialog(112);
                            loadPurchases(page);
                        }
                    }
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void initViews() {
        // Sizes are scaled from a 1920x1080 reference with integer maths. At height 720, the name
        // text is 60 * 720 / 1080 = 40 px.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        nameView = (TextView) findViewById(R.id.name);
        totalView = (TextView) findViewById(R.id.purchased_total);
        listView = (RecyclerView) findViewById(R.id.purchased_list);

        nameView.setIncludeFontPadding(false);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60 * screenHeight / 1080);

        totalView.setIncludeFontPadding(false);
        totalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * screenHeight / 1080);

        adapter = new PurchasedAdapter();
        // A span count of 2 matches the ±1 and ±2 key steps and the decoration's % 2 column test.
        layoutManager = new GridLayoutManager(this, 2);
        listView.setLayoutManager(layoutManager);
        // At 1920x1080 this gives 20 px vertical and 43 px horizontal spacing.
        listView.addItemDecoration(new GridSpacingDecoration(20 * screenHeight / 1080, 43 * screenWidth / 1920));
        listView.setAdapter(adapter);
    }

    /**
     * Only keeps a reference to the item view so bindItem can cast it.
     */
    class PurchasedViewHolder extends RecyclerView.ViewHolder {

        public View itemView;

        PurchasedViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    private void loadFirstPage() {
        showDialog(112);
        loadPurchases(page);
    }

    private class PurchasedAdapter extends RecyclerView.Adapter<PurchasedViewHolder> {
        @Override
        public int getItemCount() {
            // Zero while records is null, so the grid is empty until the first page arrives.
            return records != null ? records.size() : 0;
        }

        @Override
        public PurchasedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemView(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(PurchasedViewHolder viewHolder, int i) {
            bindItem(viewHolder, i);
        }

        public void bindItem(PurchasedViewHolder contentHolder, int position) {
            // The cast holds because createItemView is the only source of holders and it always
            // builds a PurchasedItemView.
            PurchasedItemView item = (PurchasedItemView) contentHolder.itemView;
            if (records != null)
                item.setData(records.get(position));
            // Selection is reapplied on every bind, which is why the key handlers call
            // notifyDataSetChanged.
            if (selectedIndex == position)
                item.setSelected(true);
            else
                item.setSelected(false);
        }


        public PurchasedViewHolder createItemView(ViewGroup viewGroup, int i) {
            // The view type is ignored because every cell uses the same view.
            PurchasedItemView contentView = new PurchasedItemView(UserCenterPurchasedActivity.this);
            return new PurchasedViewHolder(contentView);
        }
    }

    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int verticalSpacing;
        private int horizontalSpacing;

        public GridSpacingDecoration(int verticalSpacing, int horizontalSpacing) {
            this.verticalSpacing = verticalSpacing;
            this.horizontalSpacing = horizontalSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Two columns: the horizontal gap is split between the left and right item
            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                outRect.left = 0;
                // Each side gets half of the gap by integer division, so 43 gives 21 + 21 = 42 px
                // between the columns.
                outRect.right = horizontalSpacing / 2;
            } else {
                outRect.left = horizontalSpacing / 2;
                outRect.right = 0;
            }
            // Every item gets half the vertical gap above and below it. With 20, adjacent rows end
            // up 10 + 10 = 20 px apart, and the top and bottom edges get 10 px.
            outRect.top = verticalSpacing / 2;
            outRect.bottom = verticalSpacing / 2;
        }
    }

}
