/*
 * Asks LiveApi whether a live channel is available. The answer goes to a listener as a Bundle of
 * status, unlock link and service details, or as null when the reply is missing, of another type
 * or unsuccessful. The listener is held in a static field, so a second loadStatus call before the
 * first reply arrives sends both replies to the newer listener.
 */
package com.sysato.tv.helper;

import android.os.Bundle;
import android.util.Log;

import com.sysato.tv.api.LiveApi;
import com.sysato.tv.models.api.live.ApiLiveCheckResult;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

public class LiveStatusLoader {

    public static LiveStatusListener listener;

    public interface LiveStatusListener {
        void onStatus(Bundle bundle);
    }

    public static void loadStatus(int channelId, LiveStatusListener statusListener) {
        listener = statusListener;
        LiveApi.checkLive(channelId, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse result) {
                if (result != null && result.data != null && result.data instanceof ApiLiveCheckResult) {
                    ApiLiveCheckResult r = (ApiLiveCheckResult) result.data;
                    if (r.isSuccess() && LiveStatusLoader.listener != null) {
                        Bundle bundle = new Bundle();

                        boolean channelStatus = r.data.status;
                        Log.e("qx_tvbox", "onDataLoadFinished: channelStatus="+channelStatus);
                        bundle.putBoolean("extra_live_video_status", channelStatus);
                        bundle.putString("extra_live_unlock_link", r.data.unlockLink);
                        bundle.putString("extra_live_service_type", r.data.serviceType);
                        bundle.putString("extra_live_service_message", r.data.serviceMessage);

                        LiveStatusLoader.listener.onStatus(bundle);
                        return;
                    }
                }

                // Every path that does not return above ends here, so whenever a listener is set
                // it hears null rather than nothing.
                if (LiveStatusLoader.listener != null) {
                    LiveStatusLoader.listener.onStatus(null);
                }
            }
        });
    }
}
