/*
 * Shows one announcement, passed in the starting intent, as a dialog over a half-black window. The
 * dialog has a title, text, an optional looping image banner, a close button and an optional "go
 * see" button that routes to the announcement's link. onCreate inflates the layout first.
 * layoutViews then scales each view from a 1920x1080 design and stores the view references, and
 * only after that does loadAnnouncement read the extra and fill those views. The back key is
 * swallowed, so the dialog closes only through the confirm button, reached with the D-pad and
 * Enter.
 */
package com.sysato.tv.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysato.tv.models.api.ApiPageAnnouncementResult;
import com.sysato.tv.util.ActionRouter;
import com.sysato.tv.util.LoopBanner;
import com.sysato.tvboy.R;

import java.util.ArrayList;

public class AnnouncementActivity extends Activity {
    private static String TAG = AnnouncementActivity.class.getSimpleName();
    private int screenWidth;
    private int screenHeight;
    private int spacing;
    private ImageView confirmButton;
    private ImageView goSeeButton;
    private ApiPageAnnouncementResult.Announcement announcement;
    private Context context;
    private View middleLine;
    private TextView titleView;
    private TextView textContent;
    private TextView timerView;
    private LoopBanner imageBanner;
    private int initialDelay= 0;
    private int shortDelay = 1000;
    private int longDelay = 2000;
    private boolean finished = false;
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Closes the dialog; this is the only way out because dispatchKeyEvent swallows BACK.
     */
    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
    View.OnClickListener goSeeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Leaves this activity open and hands the link to ActionRouter with no extra argument.
            ActionRouter.route(context, announcement.jumpLink, null);
        }
    };

    @SuppressWarnings("deprecation")
    private void layoutViews() {
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        // Each size is a design value times the real width or height over the design size, and
        // integer division truncates; on a 1280-wide screen spacing is 1280*32/1920 = 21.
        spacing = screenWidth * 32 / 1920;

        //title
        this.titleView = ((TextView) findViewById(R.id.title));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 73 / 1920);

        //image banner
        this.imageBanner = ((LoopBanner)findViewById(R.id.image_content));
        imageBanner.setPointsIsVisible(true);
        // These casts require the banner's parent in activity_announcement to be a RelativeLayout.
        // The buttons need a LinearLayout parent and content_bg a FrameLayout parent, or a
        // ClassCastException is thrown.
        RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) imageBanner.getLayoutParams();
        bannerParams.width = screenWidth * 806 / 1920;
        bannerParams.height = screenHeight * 443 / 1080;
        imageBanner.setLayoutParams(bannerParams);

        //text content
        this.textContent = ((TextView) findViewById(R.id.text_content));
        // Text sizes here use the width over 1080; for example, a 1920-wide screen gives
        // 1920*24/1080 = 42 px.
        textContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 24 / 1080);
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) textContent.getLayoutParams();
        contentParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        contentParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        textContent.setPadding(0, spacing, spacing, spacing);
        textContent.setLayoutParams(contentParams);

        //text icon
        ImageView contentIcon = (ImageView) findViewById(R.id.text_icon);
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) contentIcon.getLayoutParams();
        iconParams.width = screenWidth * 31 /1920;
        iconParams.height = screenHeight * 25 / 1080;
        // Moves the icon down by a quarter of the text line height; for example, a 40 px line
        // gives a 10 px margin, truncated to int.
        iconParams.setMargins(0, (int) (textContent.getLineHeight() * 0.25), 0, 0);
        contentIcon.setPadding(spacing, spacing, spacing, spacing);
        contentIcon.setLayoutParams(iconParams);

        //time tip label
        this.timerView = (TextView) findViewById(R.id.timer);
        timerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 25 / 1080);
        RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) timerView.getLayoutParams();
        labelParams.width = screenWidth * 48 /1080;
        labelParams.height = screenWidth * 48 / 1080;
        timerView.setLayoutParams(labelParams);

        //buttons
        this.confirmButton = (ImageView) findViewById(R.id.confirm);
        LinearLayout.LayoutParams confirmParams = (LinearLayout.LayoutParams) confirmButton.getLayoutParams();
        confirmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        confirmParams.height = screenHeight * 104 /1080;
        confirmButton.setLayoutParams(confirmParams);
        confirmButton.setOnClickListener(closeListener);
        // Confirm starts selected, so Enter alone closes the dialog.
        confirmButton.setSelected(true);

        this.goSeeButton = (ImageView) findViewById(R.id.go_see);
        LinearLayout.LayoutParams goseeParams = (LinearLayout.LayoutParams) goSeeButton.getLayoutParams();
        goseeParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        goseeParams.height = screenHeight * 104 / 1080;
        goSeeButton.setLayoutParams(goseeParams);
        goSeeButton.setOnClickListener(goSeeListener);

        this.middleLine = findViewById(R.id.button_middle_line);

        //content panel
        RelativeLayout contentBg = (RelativeLayout) findViewById(R.id.content_bg);
        FrameLayout.LayoutParams contentBgParams = (FrameLayout.LayoutParams) contentBg.getLayoutParams();
        contentBgParams.width = screenWidth * 873 / 1920;
        contentBgParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        contentBg.setLayoutParams(contentBgParams);

    }

    private void updateGoSeeButton(String gUrl) {
        // TextUtils.isEmpty counts both null and "" as empty and hides the button in either case.
        // Unlike hideGoSee, this leaves the middle line as it is.
        if (TextUtils.isEmpty(gUrl)) {
            goSeeButton.setVisibility(View.GONE);
        } else
            goSeeButton.setVisibility(View.VISIBLE);
    }

    private void loadAnnouncement() {
        // getExtras() returns null when the intent has no extras, which would throw here, so
        // callers must put the announcement under this key. If the key alone is missing, the
        // result is null and the views stay as inflated.
        announcement = (ApiPageAnnouncementResult.Announcement) getIntent().getExtras().getSerializable(
                "com.sysato.tv.announcement");
        if(announcement!=null){
            if(announcement.images==null){
                hideBanner();
                if(goSeeButton.getVisibility()==View.VISIBLE)
                    goSeeButton.setSelected(true);
            }
            // An announcement without a link also loses the separator line, which
            // updateGoSeeButton alone would not hide.
            if(TextUtils.isEmpty(announcement.jumpLink))
                hideGoSee();
            bindAnnouncement();
        }
    }

    private void bindAnnouncement(){
        if(!TextUtils.isEmpty(announcement.content))
            textContent.setText(announcement.content);
        updateGoSeeButton(announcement.jumpLink);
        loadBanner();
    }

    private void loadBanner(){
        // An empty but non-null images array still passes this check, leaving the banner visible
        // with an empty list.
        if(announcement.images!=null) {
            for (int i = 0; i < announcement.images.length; i++) {
                // Appends to the field list without clearing it, which holds because this runs
                // once per onCreate.
                imageUrls.add(announcement.images[i]);
            }
            imageBanner.setImagesUrl(imageUrls);
        }
    }

    private void hideBanner(){
        imageBanner.setVisibility(View.GONE);
    }

    private void hideGoSee(){
        goSeeButton.setVisibility(View.GONE);
        middleLine.setVisibility(View.GONE);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        final int key = event.getKeyCode();
        if (action == KeyEvent.ACTION_DOWN) {
            switch (key) {
                case KeyEvent.KEYCODE_BACK:
                    // Consuming BACK keeps the dialog open until the user picks a button.
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Selection moves to go-see only while it is shown, so the D-pad never puts
                    // the selection on a hidden button.
                    if (goSeeButton.getVisibility() == View.VISIBLE && confirmButton.isSelected()) {
                        confirmButton.setSelected(false);
                        goSeeButton.setSelected(true);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (goSeeButton.isSelected()) {
                        confirmButton.setSelected(true);
                        goSeeButton.setSelected(false);
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Confirm is checked first, so if both buttons are marked selected, Enter
                    // closes the dialog.
                    if (confirmButton.isSelected()) {
                        confirmButton.callOnClick();
                    } else if (goSeeButton.isSelected()) {
                        goSeeButton.callOnClick();
                    }
                    break;

                default:
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set background color
        getWindow().setBackgroundDrawableResource(R.color.half_black);
        context = this;
        // Must come before layoutViews, whose findViewById calls return null until a layout is
        // set.
        setContentView(R.layout.activity_announcement);
        layoutViews();
        // Runs after layoutViews because it writes into the views that method stored.
        loadAnnouncement();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
