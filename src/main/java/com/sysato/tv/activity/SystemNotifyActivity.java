/*
 * Shows announcements in a two-column grid that is driven by D-pad keys. onCreate registers the
 * activity on a private EventBus, shows a loading dialog and passes that bus to
 * AnnouncementLoader. Any ArrayList posted on the bus reaches getTotalSystemNotice on the main
 * thread, which closes the dialog and refreshes the adapter. selectedIndex is the shared cursor:
 * dispatchKeyEvent moves it and rebinds the grid, and bindItem highlights the matching view and
 * records it as selectedView so Enter can click it.
 */
package com.sysato.tv.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysato.tv.activity.base.ServiceBoundActivity;
import com.sysato.tv.helper.AnnouncementLoader;
import com.sysato.tv.models.api.ApiPageAnnouncementResult;
import com.sysato.tv.models.api.ApiPageAnnouncementResult.Announcement;
import com.sysato.tv.util.ToastBuilder;
import com.sysato.tv.view.PurchasedItemView;
import com.sysato.tvboy.R;
import com.bravovio.util.LocalStore;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SystemNotifyActivity extends ServiceBoundActivity {
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private AnnouncementAdapter adapter;
    private int selectedIndex = 0;
    private View selectedView;
    private ArrayList<ApiPageAnnouncementResult.Announcement> announcements;
    private EventBus eventBus;
    /**
     * Reads the Announcement that bindItem stored as the view's tag; a view with no tag does
     * nothing when clicked.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Announcement announcement = (Announcement) v.getTag();
            if (announcement != null) {
                Intent i = new Intent(SystemNotifyActivity.this, AnnouncementActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.sysato.tv.announcement", announcement);
                i.putExtras(bundle);
                startActivity(i);
                // "most_new_msg_id" holds one announcement id, with -1 when nothing is stored.
                // Opening that exact announcement writes -1 back, so the marker clears only for
                // the matching item.
                int hasNew = LocalStore.getInt("most_new_msg_id", -1);
                if (announcement.id == hasNew) {
                    LocalStore.putInt("most_new_msg_id", -1);
                }
            }
        }
    };

    /**
     * Sizes are scaled from a 1920x1080 reference using integer math. For example, a 1280x720
     * screen gives a 40 px title (720*60/1080), 13 px vertical spacing (720*20/1080=13.3) and 28
     * px horizontal spacing (1280*43/1920=28.6).
     */
    private void initViews() {
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout baseLayout = (LinearLayout) findViewById(R.id.layout_root);
        baseLayout.setBackgroundResource(R.drawable.main_bg);

        // header
        TextView tv_name = (TextView) findViewById(R.id.name);
        tv_name.setIncludeFontPadding(false);
        tv_name.setTextColor(Color.WHITE);
        tv_name.setText(getString(R.string.system_notify));
        tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 60 / 1080);
        TextView tv_total = (TextView) findViewById(R.id.purchased_total);
        tv_total.setVisibility(View.INVISIBLE);
        recyclerView = (RecyclerView) findViewById(R.id.purchased_list);
        adapter = new AnnouncementAdapter();
        // The span of 2 matches the step of 2 used by the up and down keys in dispatchKeyEvent,
        // and the even/odd column test in SpacingItemDecoration.
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(screenHeight * 20 / 1080,
                screenWidth * 43 / 1920));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Uses a single view type. getItemCount reports 0 until getTotalSystemNotice supplies a list,
     * so nothing is bound before then.
     */
    private class AnnouncementAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return (announcements == null) ? 0 : announcements.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((AnnouncementViewHolder) viewHolder, position);
        }

        public AnnouncementViewHolder createHolder(ViewGroup parent, int position) {
            PurchasedItemView v = new PurchasedItemView(SystemNotifyActivity.this);
            AnnouncementViewHolder holder = new AnnouncementViewHolder(v);
            return holder;
        }

        /**
         * The selected flag is recomputed on every bind, so calling notifyDataSetChanged after
         * selectedIndex changes moves the highlight. selectedView is only replaced when the row at
         * selectedIndex is actually bound.
         */
        public void bindItem(AnnouncementViewHolder holder, int i) {
            PurchasedItemView v = (PurchasedItemView) holder.announcementView;
            if (announcements != null && announcements.size() > 0) {
                ApiPageAnnouncementResult.Announcement sysMsg = announcements.get(i);
                v.setSystemMessage(sysMsg);
                v.setTag(sysMsg);
                v.setOnClickListener(itemClickListener);
                if (selectedIndex == i) {
                    v.setSelected(true);
                    selectedView = v;
                } else {
                    v.setSelected(false);
                }
            }
        }
    }

    class AnnouncementViewHolder extends RecyclerView.ViewHolder {
        public View announcementView;

        AnnouncementViewHolder(View v) {
            super(v);
            announcementView = v;
        }
    }

    /**
     * Only ACTION_DOWN events change the selection. Every key except Back still reaches
     * super.dispatchKeyEvent afterwards.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    finish();
                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                        // Each move scrolls the new index into view and rebinds all rows, which
                        // refreshes the highlight and selectedView.
                        layoutManager.smoothScrollToPosition(recyclerView, null, selectedIndex);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    // Stops at the last item. With no list loaded, the right and down keys do
                    // nothing.
                    if (announcements != null && selectedIndex < announcements.size() - 1) {
                        selectedIndex++;
                        layoutManager.smoothScrollToPosition(recyclerView, null, selectedIndex);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_UP: {
                    if (selectedIndex > 0) {
                        // Moves up one row of two, clamping at 0. For example, index 1 becomes -1,
                        // which is clamped to 0.
                        selectedIndex -= 2;
                        if (selectedIndex < 0) {
                            selectedIndex = 0;
                        }
                        layoutManager.smoothScrollToPosition(recyclerView, null, selectedIndex);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    if (announcements != null && selectedIndex < announcements.size() - 1) {
                        // Moves down one row, clamped to the last index. For example, with 5
                        // items, index 3 becomes 5, which is clamped to 4.
                        selectedIndex += 2;
                        if (selectedIndex > announcements.size() - 1) {
                            selectedIndex = announcements.size() - 1;
                        }
                        layoutManager.smoothScrollToPosition(recyclerView, null, selectedIndex);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER: {
                    // Clicks the view last bound at selectedIndex, which runs itemClickListener
                    // and opens that announcement.
                    if (null != selectedView) {
                        selectedView.performClick();
                    }
                    break;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Matches any ArrayList posted on this activity's private bus. A null or empty list only shows
     * a toast, and the grid stays empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTotalSystemNotice(ArrayList<ApiPageAnnouncementResult.Announcement> list) {
        removeDialog(DIALOG_ID_LOADING);

        // The list is stored before the check so that getItemCount reads the new list once the
        // adapter is notified.
        this.announcements = list;
        if (null == announcements || announcements.size() == 0) {
            ToastBuilder.showToast(this, getResources().getString(R.string.no_system_notify), Toast.LENGTH_SHORT);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The order matters: registering first means the subscriber already exists when the loader
     * posts, and initViews must create the adapter before getTotalSystemNotice can call
     * notifyDataSetChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (eventBus == null) {
            // A new bus instance, not the default one, so only posts made on the bus handed to
            // AnnouncementLoader reach this activity.
            eventBus = new EventBus();
        }
        eventBus.register(this);

        setContentView(R.layout.activity_user_purchased);
        initViews();
        // The managed dialog is built by onCreateDialog and removed in getTotalSystemNotice.
        showDialog(DIALOG_ID_LOADING);
        AnnouncementLoader.loadLocalAnnouncements(this, eventBus);
    }

    private static final int DIALOG_ID_LOADING = 112;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ID_LOADING:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.news_list_loading));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int horizontalSpacing, verticalSpacing;

        /**
         * The constructor takes the vertical spacing first and the horizontal spacing second,
         * matching the call in initViews.
         */
        private SpacingItemDecoration(int verticalSpacing, int horizontalSpacing) {
            this.verticalSpacing = verticalSpacing;
            this.horizontalSpacing = horizontalSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Even adapter positions are the left column in the 2-span grid. Each column gets half
            // the gap on its inner side, so with 28 px the two columns end up 14+14 px apart.
            // Likewise, half the vertical gap above and below each item gives the full gap between
            // rows.
            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                outRect.left = 0;
                outRect.right = horizontalSpacing / 2;
            } else {
                outRect.left = horizontalSpacing / 2;
                outRect.right = 0;
            }

            outRect.top = verticalSpacing / 2;
            outRect.bottom = verticalSpacing / 2;
        }
    }

    @Override
    protected void onDestroy() {
        if (eventBus != null) {
            // Unregisters before super.onDestroy so that no later post reaches a destroyed
            // activity.
            eventBus.unregister(this);
        }
        super.onDestroy();
    }
}
