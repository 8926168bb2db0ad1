package com.sysato.tv.portrait;

import com.sysato.tv.OsApplication;
import com.sysato.tv.api.TvApi;
import com.sysato.tv.helper.LoginController;
import com.sysato.tv.helper.UserInfoManager;
import com.sysato.tv.models.api.ApiPortraitResult;
import com.sysato.tv.models.api.user.ApiUserProfile;
import com.sysato.tv.models.api.zhanqi.ApiLiveRoomsListResult;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.HttpClient;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;

/**
 * Loads the pages of live rooms and of portraits for the rooms screen. Pages count from 0; each
 * result, or null on failure, goes back to the view on the main thread.
 */
public class PortraitPresenter implements PortraitContract.Presenter {

    private static final String ROOMS_URL = "http://station.media-hub.example/api/live/rooms";

    private final PortraitContract.View view;

    public PortraitPresenter(PortraitContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadPortraits(String company, int page, int size) {
        TvApi.portraitList(new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                ApiPortraitResult result = (ApiPortraitResult) response.data;
                view.onPortraitResult(result != null && result.portraits != null ? result : null);
            }
        }, company, page, size);
    }

    @Override
    public void loadRooms(int page, int size, String specialId) {
        HttpRequest request = HttpRequest.get(ROOMS_URL).addQuery("page", page).addQuery("page_size", size);
        if (specialId != null) {
            request.addQuery("special_id", specialId);
        }
        HttpClient.send(request, ApiLiveRoomsListResult.class, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                ApiLiveRoomsListResult result = (ApiLiveRoomsListResult) response.data;
                view.onRoomsResult(result != null && result.data != null && result.data.rooms != null ? result : null);
            }
        });
    }

    /**
     * After a login attempt: for a signed-in user the profile, which holds the portrait
     * subscriptions' expiry times, is fetched again; a failure is reported to the listener.
     */
    @Override
    public void refreshAccess(boolean loggedIn, String company, final LoginController.LoginListener listener) {
        if (!loggedIn) {
            return;
        }
        UserInfoManager.fetchUserInfo(OsApplication.appContext, new UserInfoManager.UserInfoCallback() {
            @Override
            public void onUserInfo(ApiUserProfile.UserInfo userInfo) {
            }

            @Override
            public void onUserInfoError(String errMsg) {
                if (listener != null) {
                    listener.onMessage(errMsg);
                }
            }
        });
    }
}
