/*
 * Shows a first-launch tip screen with login and skip choices for a remote control. All sizes and
 * margins are scaled from a 960-pixel-wide layout using the display width read in onCreate. Focus
 * is tracked through the selected state of the two text views: login starts selected, and
 * dispatchKeyEvent moves the selection with left and right and clicks the selected view on center
 * or enter. Skip opens LauncherActivity, passing on the welcome_ad_action extra, and closes this
 * screen; the login click handler and webCallback have empty bodies.
 */
package com.sysato.tv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.tv.homepage.LauncherActivity;
import com.sysato.tvboy.R;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

/**
 * 第一次启动app显示登录提示页面
 */
public class FirstLoginTipActivity extends Activity {

    private TextView titleView, contentView, loginView, skipView;
    /**
     * Display width in pixels, read at the start of onCreate before any size is computed from it.
     */
    private int screenWidth = 0;

    private ResponseCallback webCallback = new ResponseCallback() {
        @Override
        public void onResponse(ApiResponse response) {

        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keycode = event.getKeyCode();

        // Key-up and other actions fall through untouched.
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (loginView.isSelected()) {
                        loginView.setSelected(false);
                        skipView.setSelected(true);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (skipView.isSelected()) {
                        loginView.setSelected(true);
                        skipView.setSelected(false);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // If login is not selected then skip is, given the invariant above, so one of
                    // the two is always clicked.
                    if (loginView.isSelected()) {
                        loginView.callOnClick();
                    } else {
                        skipView.callOnClick();
                    }
                    break;
            }
        }
        // Every event is reported as handled, including Back, so no key reaches the default
        // handling while this screen is shown.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_login_tip);
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        titleView = (TextView) findViewById(R.id.tip_title);
        // For example, a 1920-pixel-wide screen gives 70*1920/960 = 140 px for the title.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 70 * screenWidth / 960);

        contentView = (TextView) findViewById(R.id.tip_content);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * screenWidth / 960);
        // Adds the same scaled amount as extra line spacing, with the multiplier left at 1.
        contentView.setLineSpacing(30 * screenWidth / 960, (float) 1);

        loginView = (TextView) findViewById(R.id.login);
        loginView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * screenWidth / 960);
        // Starts with login selected so that dispatchKeyEvent always has a current choice.
        loginView.setSelected(true);

        // The cast requires the button's parent to be a LinearLayout; other parent types throw
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loginView.getLayoutParams();
        // Right margin 80 and bottom margin 30 at 960 wide; a 1280-pixel screen gives 106 and 40
        // px.
        params.setMargins(0, 0, 80 * screenWidth / 960, 30 * screenWidth / 960);
        loginView.setLayoutParams(params);

        /**
         * 登录按钮
         */
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        skipView = (TextView) findViewById(R.id.skip);
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * screenWidth / 960);

        params = (LinearLayout.LayoutParams) skipView.getLayoutParams();
        params.setMargins(0, 0, 30 * screenWidth / 960, 30 * screenWidth / 960);
        skipView.setLayoutParams(params);

        /**
         * 跳过按钮
         */
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(FirstLoginTipActivity.this, LauncherActivity.class);
                // The extra is forwarded only when it is present and non-empty.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("welcome_ad_action"))) {
                    intent.putExtra("welcome_ad_action", getIntent().getStringExtra("welcome_ad_action"));
                }
                startActivity(intent);
                // Finishing removes the tip screen, so going back from the launcher does not
                // return here.
                finish();
            }
        });

        initExtras();
    }

    private void initExtras() {
    }
}
