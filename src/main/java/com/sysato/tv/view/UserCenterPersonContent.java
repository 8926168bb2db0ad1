/*
 * Builds a selectable card that stacks an avatar, a title and an action label. It shows a login
 * prompt when no user is stored, and otherwise the stored user's avatar, nickname and id. The
 * constructor creates the children in code, with sizes scaled to the screen width, and
 * refreshUserInfo must be called to replace the defaults with stored user data. setSelected swaps
 * the card's background and plays a scale animation through playSelectionAnimation, which skips a
 * deselect animation that arrives as its very first call.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.tv.settings.AppPrefs;
import com.sysato.tv.models.api.user.ApiUserProfile;
import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;

public class UserCenterPersonContent extends LinearLayout {
    private Context context;

    private int screenWidth;

    private RoundedImageView avatarView;

    private TextView titleText;

    private TextView actionText;

    private GradientDrawable buttonBackground;

    /**
     * Stays true until playSelectionAnimation runs once, so an initial deselection passes without
     * playing the unselect animation.
     */
    private boolean firstCall = true;

    public UserCenterPersonContent(Context context) {
        this(context, null);
    }

    public UserCenterPersonContent(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Sizes are scaled from a 1920-pixel-wide design
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        avatarView = new RoundedImageView(context, -1);

        avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Each size is multiplied before dividing so integer truncation happens once: on a
        // 1280-pixel-wide screen the avatar is 130 * 1280 / 1920 = 86 pixels square.
        avatarView.setLayoutParams(new LayoutParams(screenWidth * 130 / 1920, screenWidth * 130 / 1920));
        avatarView.setImageDrawable(getResources().getDrawable(R.drawable.icon));

        addView(avatarView);

        titleText = new TextView(context);
        titleText.setIncludeFontPadding(false);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 40 / 1920);
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(getResources().getString(R.string.login_prompt));
        titleText.setTextColor(Color.WHITE);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, screenWidth * 20 / 1920, 0, screenWidth * 20 / 1920);

        addView(titleText, params);

        actionText = new TextView(context);

        actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 30 / 1920);
        actionText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        actionText.setText(getResources().getString(R.string.login_immediately));

        // One rounded drawable is created and kept so that refreshUserInfo can put the same pill
        // shape back when no user is stored.
        buttonBackground = new GradientDrawable();
        buttonBackground.setColor(getResources().getColor(R.color.launcher_top_item_bg_color));
        buttonBackground.setCornerRadius(screenWidth * 35 / 1920);

        actionText.setPadding(screenWidth * 18/1920, 0, screenWidth * 18/1920, 0);
        actionText.setBackgroundDrawable(buttonBackground);
        actionText.setTextColor(Color.WHITE);

        addView(actionText);

        this.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_center_person_content_normal_bg));
    }

    private void playSelectionAnimation(boolean select) {
        if (select) {
            Animation itemAnimation = AnimationUtils.loadAnimation(context, R.anim.select_item);
            // Fill-after keeps the animation's end state, so the card stays in its selected
            // transform after the animation ends.
            itemAnimation.setFillAfter(true);

            this.startAnimation(itemAnimation);
            // bringToFront moves this card to the end of its parent's child order, so it is drawn
            // over its siblings.
            bringToFront();
        } else {
            if (!firstCall) {
                Animation itemAnimation = AnimationUtils.loadAnimation(context, R.anim.unselect_item);
                itemAnimation.setFillAfter(true);

                this.startAnimation(itemAnimation);
            }
        }

        // Cleared on every call, selected or not, so only a deselection arriving as the very first
        // call skips its animation.
        this.firstCall = false;
    }

    public void refreshUserInfo() {
        ApiUserProfile.UserInfo user = AppPrefs.getUserInfo(context);
        if (null == user) {
            avatarView.setImageDrawable(getResources().getDrawable(R.drawable.icon));
            titleText.setText(getResources().getString(R.string.login_prompt));
            actionText.setText(getResources().getString(R.string.login_immediately));
            actionText.setBackgroundDrawable(buttonBackground);
        } else {
            // The avatar is filled in later by avatarLoadListener, and until then the previous
            // avatar drawable stays shown.
            ImageLoader.loadImage(user.avatar, avatarLoadListener);
            titleText.setText(user.nickname);
            actionText.setText("("+user.userId+")");
            // Removing the pill background makes the id appear as plain text rather than as a
            // button.
            actionText.setBackgroundDrawable(null);
        }

    }

    /**
     * Each loaded bitmap replaces the avatar's drawable. The listener is created with the
     * instance, before the constructor body and any refreshUserInfo call.
     */
    private ImageLoader.ImageLoadListener avatarLoadListener = new ImageLoader.ImageLoadListener() {
        @Override
        public void onImageLoaded(String url, Bitmap bitmap) {
            avatarView.setImageDrawable(new BitmapDrawable(bitmap));
        }
    };

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        playSelectionAnimation(selected);

        if (selected) {
            this.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_center_person_content_selected_bg));
        } else {
            this.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_center_person_content_normal_bg));
        }
    }
}
