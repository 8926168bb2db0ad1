/*
 * Builds the phone screen in code as a centered column, from top to bottom: title, account item,
 * app name list and two full-width buttons. Only the button labels are set here. The title, the
 * account details, the list's adapter and the click handlers are left for other code.
 */
package com.bravovio.account.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovio.account.AccountResource;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The phone authorize screen: a title, the offered account, the apps it already signs in to, and
 * the authorize and choose-account buttons.
 */
public class AuthorizeView extends LinearLayout {
    public final TextView titleView;
    public final AccountInfoItem accountItem;
    public final RecyclerView appNameList;
    public final Button authorizeButton;
    public final Button chooseAccountButton;

    public AuthorizeView(Context context) {
        super(context);
        // padding_large pads the whole screen on all four sides.
        int padding = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_large);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        // Added without params, so the vertical LinearLayout gives it full width and wrapped
        // height, and Gravity.CENTER centers its text across the row.
        addView(titleView);

        accountItem = new AccountInfoItem(context);
        addView(accountItem);

        appNameList = new RecyclerView(context);
        // A height of 0 with weight 1 gives the list all the height the other children leave,
        // which pushes the two buttons to the bottom.
        addView(appNameList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        authorizeButton = new Button(context);
        // setText with an int takes a string resource id.
        authorizeButton.setText(AccountResource.StringRes.comfirm_authorize);
        addView(authorizeButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        chooseAccountButton = new Button(context);
        chooseAccountButton.setText(AccountResource.StringRes.more_account);
        addView(chooseAccountButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The offered account: avatar, nickname and QX id.
     */
    public static class AccountInfoItem extends LinearLayout {
        public final CircleImageView avatarView;
        public final TextView nameView;
        public final TextView idView;

        public AccountInfoItem(Context context) {
            super(context);
            // padding_middle pads the item on all sides, inside the screen's own padding_large.
            int padding = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_middle);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            setPadding(padding, padding, padding, padding);

            avatarView = new CircleImageView(context);
            // The avatar is square, with each side the app_action_bar_height dimension, the same
            // size AccountItemView uses.
            int avatarSize = getResources().getDimensionPixelSize(AccountResource.DimenRes.app_action_bar_height);
            addView(avatarView, new LayoutParams(avatarSize, avatarSize));
            nameView = new TextView(context);
            addView(nameView);
            idView = new TextView(context);
            addView(idView);
        }
    }
}
