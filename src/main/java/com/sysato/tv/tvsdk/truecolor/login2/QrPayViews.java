/*
 * Builds the QR pay page as a vertical, centered stack on a black background. The sizes scale with
 * the screen: the QR image is a square of half the shorter side, and gaps and text sizes are
 * scaled from a 1080-pixel height. The child views are public so the caller can set the QR image,
 * order text and button action.
 */
package com.sysato.tv.tvsdk.truecolor.login2;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.tv.tvsdk.truecolor.assets.AssetLoader;

/**
 * The QR pay page: the pay QR code, the order name and price under it, and a pay button.
 */
public class QrPayViews extends LinearLayout {
    public ImageView qrCodeImage;
    public TextView orderNameText;
    public TextView orderPriceText;
    public Button payButton;

    public QrPayViews(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xff000000);

        // The QR code takes half of the shorter screen side.
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        // On a 1920x1080 screen this gives 540 pixels.
        int qrSize = Math.min(w, h) / 2;
        // 20 pixels at a height of 1080; at 720 this gives 14400 / 1080 = 13 after integer
        // division.
        int gap = h * 20 / 1080;

        qrCodeImage = new ImageView(context);
        qrCodeImage.setBackgroundColor(Color.WHITE);
        // The white background shows around the QR image.
        addView(qrCodeImage, new LayoutParams(qrSize, qrSize));

        orderNameText = newText(context, h);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = gap;
        addView(orderNameText, params);

        orderPriceText = newText(context, h);
        // No top margin, so the price sits right under the name.
        addView(orderPriceText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        payButton = new Button(context);
        payButton.setText(AssetLoader.loadString(context, "positive"));
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = gap;
        addView(payButton, buttonParams);
        // Starts D-pad focus on the pay button.
        payButton.requestFocus();
    }

    private static TextView newText(Context context, int screenHeight) {
        TextView text = new TextView(context);
        text.setTextColor(0xffa8a8a8);
        // 32 pixels at a height of 1080; at 720 this gives 21 pixels.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 32 / 1080);
        return text;
    }
}
