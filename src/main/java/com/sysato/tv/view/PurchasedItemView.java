/*
 * Shows one card row of name, time and price text, filled either from a purchase record or from a
 * system announcement. The constructor inflates the row and scales margins and text sizes from
 * ResizableViewGroup's screen dimensions against a 1920x1080 design, then applies them in
 * layoutViews. setSelected swaps the card's colour and elevation to mark focus.
 */
package com.sysato.tv.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysato.tv.models.api.ApiPageAnnouncementResult;
import com.sysato.tv.models.api.UserConsumeRecord;
import com.sysato.tv.util.DateParser;
import com.sysato.tvboy.R;

public class PurchasedItemView extends LinearLayout {
    private CardView cardView;
    private int leftMargin;
    private TextView nameText;
    private int nameTopMargin;
    private TextView priceText;
    private int priceRightMargin;
    private TextView timeText;
    private int timeBottomMargin;

    public PurchasedItemView(Context context) {
        this(context, null);
    }

    public PurchasedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_user_purchased_list, this);
        this.nameText = (TextView) findViewById(R.id.purchased_name);
        this.timeText = (TextView) findViewById(R.id.purchased_time);
        this.priceText = (TextView) findViewById(R.id.purchased_money);
        this.cardView = (CardView) findViewById(R.id.purchased_card);
        // Margins are computed before layoutViews, which reads them. For example, screenHeight 720
        // gives a name top margin of 720*35/1080 = 23.
        this.nameTopMargin = (ResizableViewGroup.screenHeight * 35) / 1080;
        this.leftMargin = (ResizableViewGroup.screenWidth * 37) / 1920;
        this.priceRightMargin = (ResizableViewGroup.screenWidth * 64) / 1920;
        this.timeBottomMargin = (ResizableViewGroup.screenHeight * 20) / 1080;
        layoutViews();
    }

    private void layoutViews() {
        this.nameText.setIncludeFontPadding(false);
        // Text sizes are raw pixels scaled by integer division, so screenHeight 720 gives
        // 720*38/1080 = 25 px with the fraction dropped.
        this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((ResizableViewGroup.screenHeight * 38) / 1080));
        // The casts require these texts to sit inside a RelativeLayout in the inflated layout; any
        // other parent type fails here with ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.nameText.getLayoutParams();
        params.setMargins(this.leftMargin, this.nameTopMargin, 0, 0);
        params.width = (ResizableViewGroup.screenWidth * 300) / 1920;
        this.nameText.setLayoutParams(params);
        this.timeText.setIncludeFontPadding(false);
        params = (RelativeLayout.LayoutParams) this.timeText.getLayoutParams();
        // The time text gets half the bottom margin above it and the full margin below it.
        params.setMargins(this.leftMargin, this.timeBottomMargin / 2, 0, this.timeBottomMargin);
        this.timeText.setLayoutParams(params);
        this.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((ResizableViewGroup.screenHeight * 21) / 1080));
        this.priceText.setIncludeFontPadding(false);
        params = (RelativeLayout.LayoutParams) this.priceText.getLayoutParams();
        params.setMargins(0, 0, this.priceRightMargin, 0);
        this.priceText.setLayoutParams(params);
        this.priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((ResizableViewGroup.screenHeight * 35) / 1080));
    }

    public void setData(UserConsumeRecord.Data purchase) {
        this.nameText.setText(purchase.name);
        // Parses the server time, which includes seconds, and reformats it to minutes before
        // inserting it into the localized template.
        String time = DateParser.formatMillis(DateParser.getTimeMillis(purchase.time, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm");
        this.timeText.setText(String.format(getResources().getString(R.string.purchased_goods_date), time));
        this.priceText.setText(purchase.price);
    }

    @Override
    public void setSelected(boolean selected) {
        // Selected cards lift to elevation 8 from 4 and change colour; super.setSelected runs
        // afterwards so the view's selected state matches.
        if (selected) {
            this.cardView.setCardBackgroundColor(getResources().getColor(R.color.ad_watching_price_text_color));
            this.cardView.setCardElevation(8.0f);
        } else {
            this.cardView.setCardBackgroundColor(getResources().getColor(R.color.white));
            this.cardView.setCardElevation(4.0f);
        }
        super.setSelected(selected);
    }

    public void setSystemMessage(ApiPageAnnouncementResult.Announcement data) {
        String title = data.title;
        // A missing or empty title falls back to a generic system notice label, and the price slot
        // shows a click hint instead of an amount.
        if (TextUtils.isEmpty(title)) {
            this.nameText.setText(getResources().getString(R.string.system_notify));
        } else {
            this.nameText.setText(title);
        }
        String time = DateParser.formatMillis(DateParser.getTimeMillis(data.created, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm");
        this.timeText.setText(String.format(getResources().getString(R.string.system_notify_time), time));
        this.priceText.setText(getResources().getString(R.string.system_notify_click));
    }
}
