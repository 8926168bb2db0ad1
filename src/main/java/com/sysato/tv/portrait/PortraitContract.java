package com.sysato.tv.portrait;

import com.sysato.tv.helper.LoginController;
import com.sysato.tv.models.api.ApiPortraitResult;
import com.sysato.tv.models.api.zhanqi.ApiLiveRoomsListResult;

/**
 * Contract between the live rooms / portraits screen and its presenter.
 */
public interface PortraitContract {

    interface View {
        /** A page of portraits, or null when the request failed. */
        void onPortraitResult(ApiPortraitResult result);

        /** A page of live rooms, or null when the request failed. */
        void onRoomsResult(ApiLiveRoomsListResult result);

        void setPresenter(Presenter presenter);
    }

    interface Presenter {
        void loadPortraits(String company, int page, int size);

        void loadRooms(int page, int size, String specialId);

        void refreshAccess(boolean loggedIn, String company, LoginController.LoginListener listener);
    }
}
