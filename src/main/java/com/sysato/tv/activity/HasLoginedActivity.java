/*
 * Shows the logged-in account screen, built entirely by LoginedInfoLayout, and routes remote keys
 * to that layout's navigation methods. The logout button opens a confirmation dialog. Accepting it
 * registers this activity with LoginController as its LoginListener and then finishes the
 * activity. When the controller calls onDone, stored videos are marked deleted and the user info
 * is initialised again; onRetry and onMessage do nothing.
 */
package com.sysato.tv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.sysato.tv.helper.LoginController;
import com.sysato.tv.helper.UserInfoManager;
import com.sysato.tv.helper.VideoRepository;
import com.sysato.tv.view.layout.LoginedInfoLayout;
import com.sysato.tvboy.R;

public class HasLoginedActivity extends Activity implements LoginController.LoginListener {
    private LoginedInfoLayout menuLayout;

    /**
     * Holds this activity so the nested anonymous listeners can pass it to LoginController.
     */
    private final Activity activity = this;

    @Override
    public void onDone() {
        // Marks the videos deleted first, then rebuilds the user info.
        VideoRepository.markVideosDeleted(this);

        UserInfoManager.initUserInfo(HasLoginedActivity.this);
    }

    @Override
    public void onRetry(int whileDelay) {

    }

    @Override
    public void onMessage(String msg) {

    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // The framework handles every event first; its result is ignored and the switch below
        // decides the return value.
        super.dispatchKeyEvent(event);
        int action = event.getAction();
        int keycode = event.getKeyCode();

        // Up, down, left and right map one to one onto the layout's KeyTop, KeyBottom, KeyLeft and
        // KeyRight.
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    menuLayout.KeyTop();
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    menuLayout.KeyBottom();
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    menuLayout.KeyLeft();
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    menuLayout.KeyRight();
                    return true;
                // Volume and play/pause keys are reported as handled without any further action
                // here.
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    View v = menuLayout.getCurrentView();
                    // A null current view means nothing in the layout is focused, so the key does
                    // nothing.
                    if (v != null) {
                        v.performClick();
                    }
                    return true;
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_MENU:
                    // Back and Menu both simply close the screen.
                    finish();
                    return true;
                default:
                    return false;

            }
        }
        // Key-up and other actions are reported as not handled.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        menuLayout = new LoginedInfoLayout(this);
        setContentView(menuLayout);

        menuLayout.setLogoutListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder b = new AlertDialog.Builder(HasLoginedActivity.this);
                b.setMessage(getString(R.string.logout_prompt));
                // A null listener means Cancel only dismisses the dialog.
                b.setNegativeButton(getString(R.string.dialog_cancel), null);
                b.setPositiveButton(getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the logout through LoginController, with this activity receiving
                        // the callbacks; the screen finishes right after without waiting for
                        // onDone.
                        LoginController.create(activity).register(activity, HasLoginedActivity.this);

                        finish();
                    }
                });
                b.show();
            }
        });

    }
}
