package com.sysato.tv.player;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.content.Context;

/**
 * Base of the players a live screen hosts. The hosting activity implements OnPlayStatusListener;
 * each subclass takes it in its onAttach.
 */
public class BasePlayerFragment extends Fragment {

    public interface OnPlayStatusListener {
        void onStatusMessage(String message);
    }

    /**
     * The hosting activity while attached, null before onAttach and after onDetach.
     */
    protected Context context;
    protected OnPlayStatusListener playStatusListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        playStatusListener = null;
    }
}
