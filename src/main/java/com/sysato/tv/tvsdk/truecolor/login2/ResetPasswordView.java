/*
 * Builds a password-change screen: a title bar with a back image at the left, a centred title and
 * a divider image under it, and below that a ScrollView holding a form of three masked password
 * fields and a submit button. The inner form creates the fields and button and stores them in the
 * outer view's public fields. Form and title-bar sizes are scaled from a 640-pixel design by the
 * shorter screen side. Measured width and height are kept in fields that onLayout reads, so layout
 * depends on a prior measure pass.
 */
package com.sysato.tv.tvsdk.truecolor.login2;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sysato.tv.tvsdk.truecolor.assets.AssetLoader;

public class ResetPasswordView extends ViewGroup {
    public ImageView titleDivider;
    public ImageView backButton;
    public TextView resetButton;
    public ScrollView scrollView;

    public EditText originalPassword;
    public EditText newPassword;
    public EditText confirmPassword;
    public TextView submitButton;

    private View divider;

    private int titleBarHeight;
    private int dividerHeight;
    private int backIconWidth;

    private int titleTextWidth;
    private int titleTextHeight;

    /**
     * Set by onMeasure and read by onLayout; the inner form's onMeasure also writes width, since
     * the form has no field of that name.
     */
    private int width;
    private int height;

    /**
     * The scrolled content: a light grey band on white, with the fields and button centred
     * horizontally and stacked from the top. It is non-static because it stores its children in
     * the outer view's fields.
     */
    public class PasswordFormView extends ViewGroup {
        private int fieldWidth;
        private int fieldHeight;
        private int buttonWidth;
        private int buttonHeight;
        private int formHeight;
        /**
         * Shadows the outer dividerHeight: this one is the grey band's height, the outer one the
         * title divider's.
         */
        private int dividerHeight;
        private int dividerTop;
        private int topPadding;
        private int fieldGap;
        private int buttonGap;

        public PasswordFormView(Context context) {
            super(context);

            // divider is the outer field; it is added first, so the fields draw over the band.
            divider = new View(context);
            divider.setBackgroundColor(0xfff7f7f7);

            addView(divider);

            originalPassword = new EditText(context);
            originalPassword.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            originalPassword.setTextColor(0xff000000);
            originalPassword.setTextSize(18);
            originalPassword.setHintTextColor(0xffb3aeb4);
            originalPassword.setHint(AssetLoader.loadString(context, "original_pw"));
            // LengthFilter caps each entry at 40 characters, cutting longer input.
            originalPassword.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(40)
                });
            originalPassword.setSingleLine();
            originalPassword.setBackgroundDrawable(AssetLoader.makeNinePatchFocusedDrawable(context, "edit_bg_normal", "edit_bg_selected"));
            // The password input type together with PasswordTransformationMethod shows dots
            // instead of the typed characters.
            originalPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            originalPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

            addView(originalPassword);

            newPassword = new EditText(context);
            newPassword.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            newPassword.setTextColor(0xff000000);
            newPassword.setTextSize(18);
            newPassword.setHintTextColor(0xffb3aeb4);
            newPassword.setHint(AssetLoader.loadString(context, "new_pw"));
            newPassword.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(40)
                });
            newPassword.setSingleLine();
            newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            newPassword.setBackgroundDrawable(AssetLoader.makeNinePatchFocusedDrawable(context, "edit_bg_normal", "edit_bg_selected"));

            addView(newPassword);

            confirmPassword = new EditText(context);
            confirmPassword.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            confirmPassword.setTextColor(0xff000000);
            confirmPassword.setTextSize(18);
            confirmPassword.setHintTextColor(0xffb3aeb4);
            confirmPassword.setHint(AssetLoader.loadString(context, "sure_pw"));
            confirmPassword.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(40)
                });
            confirmPassword.setSingleLine();
            confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            confirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmPassword.setBackgroundDrawable(AssetLoader.makeNinePatchFocusedDrawable(context, "edit_bg_normal", "edit_bg_selected"));

            addView(confirmPassword);

            submitButton = new TextView(context);
            submitButton.setGravity(Gravity.CENTER);
            submitButton.setTextColor(0xfffefcfd);
            submitButton.setTextSize(18);
            submitButton.setText(AssetLoader.loadString(context, "sure_pw"));
            submitButton.setSingleLine();
            submitButton.setBackgroundDrawable(AssetLoader.loadNinePatch(context,
                    "register_btn_bg"));

            addView(submitButton);

            // Scaling by the shorter side keeps proportions in either orientation; on 1920 x 1080,
            // shortSize is 1080 and the padding is 1080 * 24 / 640 = 40.
            int shortSize = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
            int padding = shortSize * 24 / 640;

            originalPassword.setPadding(padding, 0, padding, 0);
            newPassword.setPadding(padding, 0, padding, 0);
            confirmPassword.setPadding(padding, 0, padding, 0);

            // At shortSize 1080: fields 756 x 129, button 573 x 123, form height 739 and band
            // height 577, each truncated by integer division.
            fieldWidth = shortSize * 448 / 640;
            fieldHeight = shortSize * 77 / 640;

            buttonWidth = shortSize * 340 / 640;
            buttonHeight = shortSize * 73 / 640;

            formHeight = shortSize * 438 / 640;
            dividerHeight = shortSize * 342 / 640;

            dividerTop = shortSize * 30 / 640;
            topPadding = shortSize * 24 / 640;
            fieldGap = shortSize * 15 / 640;
            buttonGap = shortSize * 20 / 640;

            setBackgroundColor(0xffffffff);
        }

        @Override
        protected void onLayout (boolean changed, int l, int t, int r, int b) {
            // Stacks from the band's top plus padding; at shortSize 1080 the fields start at 50 +
            // 40 = 90, then 244 and 398, and the button at 398 + 129 + 33 = 560, ending at 683
            // within the 739 form height.
            int y = dividerTop;
            int h = dividerHeight;

            int childTop;

            childTop = y + topPadding;

            divider.layout(0, y, width, y + h);

            // fl and fr centre a fieldWidth span in the width measured in onMeasure.
            int fl = (width - fieldWidth) / 2;
            int fr = (width + fieldWidth) / 2;

            originalPassword.layout(fl, childTop, fr, childTop + fieldHeight);
            childTop += fieldHeight + fieldGap;
            newPassword.layout(fl, childTop, fr, childTop + fieldHeight);
            childTop += fieldHeight + fieldGap;
            confirmPassword.layout(fl, childTop, fr, childTop + fieldHeight);

            childTop += fieldHeight + buttonGap;

            int bl = (width - buttonWidth) / 2;
            int br = (width + buttonWidth) / 2;

            submitButton.layout(bl, childTop, br, childTop + buttonHeight);
        }

        @Override
        protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
            // super.onMeasure sets a provisional size that setMeasuredDimension below replaces.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int w = MeasureSpec.getSize(widthMeasureSpec);

            originalPassword.measure(MeasureSpec.makeMeasureSpec(fieldWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(fieldHeight, MeasureSpec.EXACTLY));
            newPassword.measure(MeasureSpec.makeMeasureSpec(fieldWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(fieldHeight, MeasureSpec.EXACTLY));
            confirmPassword.measure(MeasureSpec.makeMeasureSpec(fieldWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(fieldHeight, MeasureSpec.EXACTLY));
            submitButton.measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));

            width = w;

            // The height is fixed at formHeight whatever the spec, so the ScrollView, which gives
            // its child an open height, scrolls only when the form is taller than the space under
            // the title bar.
            setMeasuredDimension(w, formHeight);
        }
    }

    public ResetPasswordView(Context context) {
        super(context);

        // The root itself can take focus, in touch mode too.
        setFocusable(true);
        setFocusableInTouchMode(true);

        backButton = new ImageView(context);
        backButton.setScaleType(ScaleType.FIT_XY);
        backButton.setImageBitmap(AssetLoader.loadBitmap(context,
                "back_btn", 127));

        addView(backButton);

        resetButton = new TextView(context);
        resetButton.setGravity(Gravity.CENTER);
        resetButton.setTextColor(0xff000000);
        resetButton.setTextSize(28);
        resetButton.setText(AssetLoader.loadString(context, "reset"));
        resetButton.setSingleLine();
        addView(resetButton);

        titleDivider = new ImageView(context);
        titleDivider.setScaleType(ScaleType.FIT_XY);
        titleDivider.setImageBitmap(AssetLoader.loadBitmapDefault(context, "title_bar_divider"));
        addView(titleDivider);

        scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        addView(scrollView);

        PasswordFormView view = new PasswordFormView(context);
        scrollView.addView(view);

        // Same 640-based scale as the form: at shortSize 1080 the title bar is 189 and the divider
        // 6, so content starts at 195.
        int shortSize = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);

        titleBarHeight = shortSize * 112 / 640;
        dividerHeight = shortSize * 4 / 640;

        // The back image's intrinsic width serves as both its width and height in onLayout, so it
        // is drawn square.
        backIconWidth = backButton.getDrawable().getIntrinsicWidth();
        // The title is measured once at its natural size; onMeasure re-measures it EXACTLY at that
        // size, so its size stays fixed.
        resetButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        titleTextWidth = resetButton.getMeasuredWidth();
        titleTextHeight = resetButton.getMeasuredHeight();

        setBackgroundColor(0xffffffff);
    }

    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b) {
        // The back image and the title are each centred vertically in the title bar; the title is
        // also centred horizontally in the measured width.
        backButton.layout(0, (titleBarHeight - backIconWidth) / 2, backIconWidth, (titleBarHeight + backIconWidth) / 2);
        resetButton.layout((width - titleTextWidth) / 2, (titleBarHeight - titleTextHeight) / 2,
                (width + titleTextWidth) / 2, (titleBarHeight + titleTextHeight) / 2);
        titleDivider.layout(0, titleBarHeight, width, titleBarHeight + dividerHeight);

        int y = titleBarHeight + dividerHeight;

        // The ScrollView fills from below the divider to the bottom, matching the height given to
        // it in onMeasure.
        scrollView.layout(0, y, width, height);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        resetButton.measure(MeasureSpec.makeMeasureSpec(titleTextWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(titleTextHeight, MeasureSpec.EXACTLY));

        // The ScrollView gets the full width and the height left under the title bar and divider,
        // e.g. h - 195 at shortSize 1080; measuring it also runs the form's onMeasure.
        scrollView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h - titleBarHeight - dividerHeight, MeasureSpec.EXACTLY));

        width = w;
        height = h;

        setMeasuredDimension(w, h);
    }
}
