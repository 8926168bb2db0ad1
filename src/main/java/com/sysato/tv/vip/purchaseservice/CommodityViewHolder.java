/*
 * Holds one pay-page item card. The constructor looks up the child views, fixes the card width,
 * and sets font padding, colors and pixel text sizes once. bind then fills the card from a
 * PayItem. It builds a price text in two styled parts and shows or hides an optional tag, a
 * struck-through original price and two icons. Because RecyclerView reuses holders, bind sets
 * visibility in both branches of every optional part. A null item leaves the card showing whatever
 * it showed before.
 */
package com.sysato.tv.vip.purchaseservice;

import android.content.Context;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.models.api.ApiTvpaypageResult;
import com.sysato.tv.util.DensityUtils;
import com.sysato.tvboy.R;
import com.bravovio.image.ImageLoader;

/**
 * One purchasable item card. Text sizes are fixed in pixels as a share of screenHeight measured
 * against a 1080 px reference height.
 */
public class CommodityViewHolder extends RecyclerView.ViewHolder {

    public View rootView;

    private TextView priceView;
    private TextView nameView;
    private TextView specialTagView;
    private ImageView discountView;
    private ImageView rightTopIconView;
    private TextView originalPriceView;
    private Context context;
    private int screenHeight;
    private int screenWidth;

    /**
     * The layout must contain constraint_layout and the six ids looked up below, or the later
     * calls on them fail with NullPointerException. screenHeight sets the text sizes and itemWidth
     * sets the card width.
     */
    public CommodityViewHolder(View itemView, Context context, int screenWidth, int screenHeight, int itemWidth) {
        super(itemView);
        this.rootView = itemView;
        this.context = context;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        ConstraintLayout constraintLayout = (ConstraintLayout) itemView.findViewById(R.id.constraint_layout);
        priceView = (TextView) itemView.findViewById(R.id.commodity_price);
        nameView = (TextView) itemView.findViewById(R.id.commodity_name);
        originalPriceView = (TextView) itemView.findViewById(R.id.commodity_original_price);
        specialTagView = (TextView) itemView.findViewById(R.id.special_user_ok);
        discountView = (ImageView) itemView.findViewById(R.id.commodity_discount);
        rightTopIconView = (ImageView) itemView.findViewById(R.id.right_top_icon);
        // The card is exactly itemWidth wide and fills the parent's height.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(itemWidth, ConstraintLayout.LayoutParams.MATCH_PARENT);
        constraintLayout.setLayoutParams(lp);

        new SpannableString("3.99 US/月")
                .setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.buy_tip_item_price_color)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Turning off font padding removes the extra space above and below the glyphs, so the text
        // sits tight inside the fixed-size card.
        priceView.setIncludeFontPadding(false);
        nameView.setIncludeFontPadding(false);
        nameView.setTextColor(context.getResources().getColor(R.color.white));
        // Integer pixel size, truncated: a 720 px high screen gives 720 * 30 / 1080 = 20 px.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 30 / 1080);

        originalPriceView.setIncludeFontPadding(false);
        originalPriceView.setTextColor(context.getResources().getColor(R.color.buy_tip_item_original_price_color));
        // Same integer scaling: on a 720 px screen the original price is 720 * 24 / 1080 = 16 px,
        // and the tag is 720 * 25 / 1080 = 16.67, truncated to 16 px.
        originalPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 24 / 1080);

        specialTagView.setIncludeFontPadding(false);
        specialTagView.setTextColor(context.getResources().getColor(R.color.white));
        specialTagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 25 / 1080);
    }

    /**
     * Callers call this for each position. Every optional view is set again on each call, so the
     * result does not depend on the item bound before.
     */
    public void bind(ApiTvpaypageResult.PayItem label) {
        if (label != null) {
            nameView.setText(label.name);

            // label.price and label.currency are joined with a space and "/月". Price "3.99" with
            // currency "USD" gives "3.99 USD/月". label.price is dereferenced below, so it must not
            // be null.
            String str = label.price + " " + label.currency + "/月";
            SpannableString builder = new SpannableString(str);

            ForegroundColorSpan dollaSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.buy_tip_item_price_color));
            // The first price.length() characters get the price color, bold and size 72. The rest,
            // starting at the space, is white at size 30. For "3.99 USD/月" that is characters 0–4
            // and 4–12.
            builder.setSpan(dollaSpan, 0, label.price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, label.price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The true flag makes AbsoluteSizeSpan read the size as dip, not px, unlike the pixel
            // sizes set in the constructor.
            builder.setSpan(new AbsoluteSizeSpan(DensityUtils.scaleSize(context, 72.0F), true), 0, label.price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan monthSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.white));
            builder.setSpan(monthSpan, label.price.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(DensityUtils.scaleSize(context, 30.0F), true), label.price.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            priceView.setText(builder);

            // Each optional part is hidden when its field is null or empty. This keeps a reused
            // card from showing the previous item's tag, original price or icons.
            if (TextUtils.isEmpty(label.specialTip)) {
                specialTagView.setVisibility(View.GONE);
            } else {
                specialTagView.setVisibility(View.VISIBLE);
                specialTagView.setText(label.specialTip);
            }

            if (TextUtils.isEmpty(label.originalPrice)) {
                originalPriceView.setVisibility(View.GONE);
            } else {
                // The strikethrough spans the whole original price string, and the existing view
                // color stays.
                StrikethroughSpan span = new StrikethroughSpan();
                SpannableString spannableString = new SpannableString(label.originalPrice);
                spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                originalPriceView.setVisibility(View.VISIBLE);
                originalPriceView.setText(spannableString);
            }

            if (TextUtils.isEmpty(label.discountIconUrl)) {
                discountView.setVisibility(View.GONE);
            } else {
                discountView.setVisibility(View.VISIBLE);
                // The image loads into the view while it is visible, and an empty URL never
                // reaches the loader.
                ImageLoader.loadImage(label.discountIconUrl, discountView, -1);
            }

            if (TextUtils.isEmpty(label.cornerIconUrl)) {
                rightTopIconView.setVisibility(View.GONE);
            } else {
                rightTopIconView.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(label.cornerIconUrl, rightTopIconView, -1);
            }
        }
    }
}
