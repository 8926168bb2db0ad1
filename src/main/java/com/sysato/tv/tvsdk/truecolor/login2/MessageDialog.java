/*
 * Shows a dialog with no title and a transparent window, sized to wrap a vertical layout of an
 * optional grey message line above a ContentView; setMessage shows that line for non-empty text
 * and hides it otherwise.
 */
package com.sysato.tv.tvsdk.truecolor.login2;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageDialog extends Dialog {
    private static class MessageLayout extends LinearLayout {
        private ContentView contentView;
        private TextView messageText;

        public MessageLayout(Context context) {
            super(context);

            setOrientation(LinearLayout.VERTICAL);

            // Converts 6 dp to pixels for the current density, used as the margins around the
            // children.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());

            contentView = new ContentView(context);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            messageText = new TextView(context);
            messageText.setTextColor(0xffa0a0a0);
            // setTextSize without a unit takes sp.
            messageText.setTextSize(18);

            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.topMargin = padding;
            params.bottomMargin = padding;

            addView(messageText, params);

            params.leftMargin = padding;
            params.rightMargin = padding;
            params.bottomMargin = padding;

            addView(contentView, params);

            // The message starts GONE, so it takes no space until setMessage supplies text.
            messageText.setVisibility(View.GONE);
        }
    }

    private MessageLayout messageLayout;

    public MessageDialog(Context context) {
        super(context);

        Window window = getWindow();

        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        messageLayout = new MessageLayout(context);

        setContentView(messageLayout);

        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();

            // -2 is WRAP_CONTENT, so the window shrinks to its layout's size.
            params.width = -2;
            params.height = -2;
            window.setAttributes(params);
        }
    }

    public void setMessage(String message) {
        // TextUtils.isEmpty treats both null and the empty string as empty, so either hides the
        // line.
        if (TextUtils.isEmpty(message)) {
            messageLayout.messageText.setVisibility(View.GONE);
        } else {
            messageLayout.messageText.setText(message);
            messageLayout.messageText.setVisibility(View.VISIBLE);
        }
    }
}
