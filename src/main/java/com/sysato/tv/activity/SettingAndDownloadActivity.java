/*
 * Hosts an AppManagerView and forwards remote keys to it. The type_select_item extra picks the
 * initial item, and the view handles D-pad moves, Enter/center clicks on its current view and the
 * Menu key. Back closes the activity.
 */
package com.sysato.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.sysato.tv.activity.base.BaseVideoPlayActivity;
import com.sysato.tv.view.layout.AppManagerView;

public class SettingAndDownloadActivity extends BaseVideoPlayActivity {

    private AppManagerView settingLayout;

    @Override
    protected View createContentView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A missing extra gives 0, which is passed to the view unchanged.
        int item = intent.getIntExtra("type_select_item", 0);
        settingLayout = new AppManagerView(this, item);
        return settingLayout;
    }

    /**
     * Every event is reported as consumed, including key-up events and keys that no case handles.
     */
    @Override
    protected boolean handleKeyEvent(KeyEvent event) {
        // Runs before the action check, so key-up events also reset the screen timer.
        super.resetScreenTimer();
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    View view = settingLayout.getCurrentView();
                    // Enter does nothing when the view has no current item.
                    if (view != null) {
                        view.performClick();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    settingLayout.KeyLeft();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    settingLayout.KeyRight();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    settingLayout.KeyTop();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    settingLayout.KeyBottom();
                    break;
                case KeyEvent.KEYCODE_MENU:
                    settingLayout.showMenu();
                    break;
            }
        }
        return true;
    }

    @Override
    protected void releaseResources() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
