package com.sysato.tv.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sysato.tv.activity.base.ServiceBoundActivity;
import com.sysato.tv.api.LiveApi;
import com.sysato.tv.helper.LiveStatusLoader;
import com.sysato.tv.models.api.live.ApiLiveListResult;
import com.sysato.tv.util.ToastBuilder;
import com.sysato.tv.view.live.LiveItemAdapter;
import com.sysato.tv.view.live.LiveTypeAdapter;
import com.sysato.tvboy.R;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

/**
 * The live channel screen of the "live" link: channel types on the left, the channels of the
 * selected type on the right. A chosen channel is checked with LiveStatusLoader: a playable one
 * opens its tv_live link in LiveActivity, any other one opens the unlock link the check returns.
 */
public class LivePlayActivity extends ServiceBoundActivity implements LiveTypeAdapter.OnTypeSelectListener,
        LiveItemAdapter.OnItemSelectListener, LiveStatusLoader.LiveStatusListener {
    /** LiveTypeAdapter only lists the types for this channel type. */
    private static final int TYPE_LIVE_CHANNELS = 1001;

    private RecyclerView itemList;
    private LiveTypeAdapter typeAdapter;
    private LiveItemAdapter itemAdapter;
    private ApiLiveListResult.DataBean[] beans;
    private int selectedType = -1;
    private int selectedChannel;

    private ResponseCallback listCallback = new ResponseCallback() {
        @Override
        public void onResponse(ApiResponse response) {
            if (response.data instanceof ApiLiveListResult && ((ApiLiveListResult) response.data).isSuccess()
                    && ((ApiLiveListResult) response.data).data != null) {
                beans = ((ApiLiveListResult) response.data).data;
                typeAdapter.setBeans(beans);
                typeAdapter.notifyDataSetChanged();
            } else {
                ToastBuilder.showToast(LivePlayActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_play);
        RecyclerView typeList = (RecyclerView) findViewById(R.id.live_type_list);
        itemList = (RecyclerView) findViewById(R.id.live_item_list);
        typeList.setLayoutManager(new LinearLayoutManager(this));
        itemList.setLayoutManager(new LinearLayoutManager(this));
        typeAdapter = new LiveTypeAdapter(this);
        typeAdapter.setType(TYPE_LIVE_CHANNELS);
        itemAdapter = new LiveItemAdapter(this);
        typeList.setAdapter(typeAdapter);
        itemList.setAdapter(itemAdapter);
        LiveApi.requestLiveList(listCallback);
    }

    /**
     * Resets the screen timer; BACK closes the screen and the other keys are left to the focused
     * list (ServiceBoundActivity would consume them).
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        resetScreenTimer();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * index counts the listed (non-empty) types; LiveItemAdapter wants the index into all types.
     */
    @Override
    public void onTypeSelected(int index) {
        int type = -1;
        for (int i = 0, listed = -1; beans != null && i < beans.length; i++) {
            if (beans[i].items != null && beans[i].items.length > 0 && ++listed == index) {
                type = i;
                break;
            }
        }
        if (type < 0 || type == selectedType) {
            return;
        }
        selectedType = type;
        itemAdapter.setData(beans, type, -1);
        itemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(int typeIndex, int index, int isCharge, int id, String itemTitle) {
        selectedChannel = id;
        LiveStatusLoader.loadStatus(id, this);
    }

    @Override
    public void onStatus(Bundle bundle) {
        if (isFinishing()) {
            return;
        }
        if (bundle == null) {
            ToastBuilder.showToast(this, getString(R.string.network_error), Toast.LENGTH_SHORT);
        } else if (bundle.getBoolean("extra_live_video_status")) {
            showLoading("truecolor-kankan://tv_live/" + selectedType + "/" + selectedChannel + "/" + selectedChannel);
        } else {
            String message = bundle.getString("extra_live_service_message");
            if (!TextUtils.isEmpty(message)) {
                ToastBuilder.showToast(this, message, Toast.LENGTH_SHORT);
            }
            String unlockLink = bundle.getString("extra_live_unlock_link");
            if (!TextUtils.isEmpty(unlockLink)) {
                showLoading(unlockLink);
            }
        }
    }
}
