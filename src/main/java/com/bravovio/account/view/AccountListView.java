/*
 * Lays the screen out in code on a black background. Each child is sized and placed as a fraction
 * of the real screen, measured against a 1920 by 1080 design. The children are public and empty,
 * and both arrows start invisible, so showing content is left to other code.
 */
package com.bravovio.account.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The TV account list: the accounts in a column in the middle, paging arrows above and below it,
 * and the "other login" item in the bottom-right corner.
 */
public class AccountListView extends FrameLayout {
    public final RecyclerView recyclerView;
    public final TvStationAuthorizeItem otherLoginItem;
    public final ImageView leftArrow;
    public final ImageView rightArrow;

    public AccountListView(Context context) {
        super(context);
        setBackgroundColor(0xff000000);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        recyclerView = new RecyclerView(context);
        // Multiplying before dividing means integer division drops only the last fraction. On a
        // 1280 by 720 screen the list gets 1280*730/1920 = 486 by 720*600/1080 = 400 pixels.
        addView(recyclerView, new LayoutParams(screenWidth * 730 / 1920, screenHeight * 600 / 1080, Gravity.CENTER));

        // This is 60 of 1080 design pixels, which is 40 on a 720-high screen, and it keeps each
        // arrow off the top or bottom edge.
        int arrowMargin = screenHeight * 60 / 1080;
        leftArrow = new ImageView(context);
        leftArrow.setImageResource(android.R.drawable.arrow_up_float);
        leftArrow.setVisibility(INVISIBLE);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        leftParams.topMargin = arrowMargin;
        addView(leftArrow, leftParams);

        rightArrow = new ImageView(context);
        rightArrow.setImageResource(android.R.drawable.arrow_down_float);
        rightArrow.setVisibility(INVISIBLE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        rightParams.bottomMargin = arrowMargin;
        addView(rightArrow, rightParams);

        otherLoginItem = new TvStationAuthorizeItem(context);
        LayoutParams otherParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
        // 66 and 84 design pixels from the right and bottom edges.
        otherParams.rightMargin = screenWidth * 66 / 1920;
        otherParams.bottomMargin = screenHeight * 84 / 1080;
        addView(otherLoginItem, otherParams);
    }
}
