/*
 * A horizontal row of a square icon and a gray title, sized from the screen height, that changes
 * its background and title color when selected.
 */
package com.bravovio.account.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovio.account.AccountResource;

/**
 * An icon with a title beside it, as on the "more accounts" and "other login" items. A selected
 * item is drawn on the item background and in white.
 */
public class TvStationAuthorizeItem extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;

    public TvStationAuthorizeItem(Context context) {
        super(context);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Sizes scale from a 1080-pixel-high design with integer division: on a 720-pixel screen
        // the padding is 720*16/1080 = 10, the icon 26 and the text 20 pixels.
        int padding = screenHeight * 16 / 1080;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The right padding is twice the other sides.
        setPadding(padding, padding, padding * 2, padding);
        setClickable(true);

        iconView = new ImageView(context);
        int iconSize = screenHeight * 40 / 1080;
        addView(iconView, new LayoutParams(iconSize, iconSize));

        titleView = new TextView(context);
        titleView.setIncludeFontPadding(false);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 30 / 1080);
        titleView.setTextColor(Color.parseColor("#818181"));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = padding;
        addView(titleView, params);
    }

    public void setIconAndTitle(int iconResId, String title) {
        iconView.setImageResource(iconResId);
        titleView.setText(title);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            // Selection shows the item background drawable and a white title. Deselection removes
            // the background and restores the gray title set in the constructor.
            setBackgroundResource(AccountResource.DrawableRes.tvstation_more_account_item_bg);
        } else {
            setBackground(null);
        }
        titleView.setTextColor(selected ? Color.WHITE : Color.parseColor("#818181"));
    }
}
