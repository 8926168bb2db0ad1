/*
 * Builds the row in code: a horizontal, clickable row with a square, circular avatar and, beside
 * it, a column with the name above a flow layout. The views are public and left empty here, so the
 * code that shows an account fills them.
 */
package com.bravovio.account.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovio.account.AccountResource;
import com.zhy.view.flowlayout.TagFlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * One row of the phone account chooser: the avatar, the account's name and the icons of the apps
 * that hold it.
 */
public class AccountItemView extends LinearLayout {
    public final CircleImageView avatarView;
    public final TextView nameView;
    public final TagFlowLayout tagLayout;

    public AccountItemView(Context context) {
        super(context);
        // padding_middle pads all four sides and also separates the avatar from the text column.
        int padding = getResources().getDimensionPixelSize(AccountResource.DimenRes.padding_middle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);

        avatarView = new CircleImageView(context);
        int avatarSize = getResources().getDimensionPixelSize(AccountResource.DimenRes.app_action_bar_height);
        addView(avatarView, new LayoutParams(avatarSize, avatarSize));

        LinearLayout textColumn = new LinearLayout(context);
        textColumn.setOrientation(VERTICAL);
        // A width of 0 with weight 1 gives the column all the width the avatar leaves.
        LayoutParams columnParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        columnParams.leftMargin = padding;
        addView(textColumn, columnParams);

        nameView = new TextView(context);
        textColumn.addView(nameView);
        // tagLayout, under the name, is empty until another caller adds the app icons.
        tagLayout = new TagFlowLayout(context);
        textColumn.addView(tagLayout);
    }
}
