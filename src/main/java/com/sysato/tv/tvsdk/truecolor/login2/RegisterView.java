/*
 * Builds a full-screen registration form for remote-control (D-pad) input: four single-line fields
 * for nickname, account, password and confirmation, each with an icon, plus a title and two image
 * buttons, all over a rounded background box. The constructor creates the children, then derives
 * every pixel size from the display size, then allocates the Rects. onMeasure gives each child an
 * exact size, and onLayout fills the Rects and places the children. Key events move a private
 * focus index through a six-slot array. Submitting passes the raw field strings to a
 * CompleteListener, and the caller can point back at a bad field through the show*Error methods.
 */
package com.sysato.tv.tvsdk.truecolor.login2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.sysato.tv.tvsdk.truecolor.assets.AssetLoader;

/**
 * Lays out its children by hand from precomputed Rects rather than from layout params, so any new
 * child needs a size in computeSizes, a measure call in onMeasure, a Rect in initRects, placement
 * in layoutChildren and a layoutView call in onLayout.
 */
public class RegisterView extends ViewGroup {
        private static final String TAG = RegisterView.class.getCanonicalName();

        /**
         * Read from the display metrics in the constructor; every other size is scaled from these
         * two values, not from the parent's measure specs.
         */
        private int screenWidth;
        private int screenHeight;

        private BackgroundView background;
        private TextView titleView;

        private ImageView nicknameIcon;
        private ImageView accountIcon;
        private ImageView passwordIcon;
        private ImageView confirmPasswordIcon;

        private EditText nickEdit;
        private EditText accountEdit;
        private EditText passwordEdit;
        private EditText confirmPasswordEdit;

        private ImageView btnComplete;
        private ImageView btnBack;

        /**
         * Shared inner padding of all four edit fields, recomputed to the same value before each
         * field is set up in createChildren.
         */
        private int paddingX;
        private int paddingY;

        private int viewWidth;
        private int viewHeight;

        private int measuredBoxWidth;
        private int measuredBoxHeight;

        /**
         * Size of the background box, set in onMeasure; layoutChildren centres the box with it and
         * hangs the buttons off its bottom edge.
         */
        private int boxWidth;
        private int boxHeight;
        private int titleWidth;
        private int titleHeight;
        private int nickEditWidth;
        private int nickEditHeight;
        private int accountEditWidth;
        private int accountEditHeight;
        private int passwordEditWidth;
        private int passwordEditHeight;
        private int confirmEditWidth;
        private int confirmEditHeight;
        private int btnCompleteWidth;
        private int btnCompleteHeight;
        private int btnBackWidth;
        private int btnBackHeight;

        /**
         * Gap from the top of the background box to the top of the title.
         */
        private int titleTopOffset;

        /**
         * Gap used between each icon and its field, between stacked fields and between the two
         * buttons; the first field uses eight times this gap below the title.
         */
        private int smallSpacing;

        private int unusedOffsetA;
        private int unusedOffsetB;

        /**
         * Icons are square and sized from the screen height only, so they keep their shape on any
         * aspect ratio.
         */
        private int iconWidth;
        private int iconHeight;

        /**
         * Public so that other code can read where each child was last placed; layoutChildren
         * writes these on every layout pass.
         */
        public Rect backgroundRect;
        public Rect titleRect;
        public Rect spareRect;

        public Rect nickRect;
        public Rect accountRect;
        public Rect passwordRect;
        public Rect confirmRect;
        public Rect completeRect;
        public Rect backRect;

        public Rect nicknameIconRect;
        public Rect accountIconRect;
        public Rect passwordIconRect;
        public Rect confirmIconRect;

        /**
         * Index into focusables of the view that navigation treats as current; it starts at 0, the
         * nickname field.
         */
        private int focusIndex = 0;
        /**
         * Fixed focus order: 0 nickname, 1 account, 2 password, 3 confirmation, 4 complete button,
         * 5 back button; dispatchKeyEvent and the show*Error methods depend on these slots.
         */
        private View[] focusables = new View[6];

        private Context context;

        /**
         * Receives the four raw field strings unvalidated; the receiver is expected to check them
         * and call the matching show*Error method on the view it is handed.
         */
        public interface CompleteListener{
            void onComplete(RegisterView view,String nick,String username, String password, String comfirm);
        }

        /**
         * Must be set through setCompleteClick before the complete button or the keyboard's done
         * action is used, because both handlers call it without a null check.
         */
        CompleteListener completeListener ;

        public interface ReturnListener{
            void onReturn();
        }

         /**
          * Must be set through setReturnClick before the back button is activated, since
          * backClickListener calls it directly.
          */
         ReturnListener returnListener;

        //完成操作，获取用户输入数据，回调监听
        View.OnClickListener completeClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Text is read at click time, so it reflects whatever the fields hold at that
                // moment, including empty strings.
                String nick = nickEdit.getText().toString();
                String username = accountEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                String comfirm = confirmPasswordEdit.getText().toString();
                completeListener.onComplete(RegisterView.this,nick,username,password,comfirm);

            }
        };

        //注册确定按钮，等同于complete按钮
        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the confirmation field has this listener and the done action, so finishing
                // input there submits the form the same way the complete button does.
                if (actionId== EditorInfo.IME_ACTION_DONE) {
                    String nick = nickEdit.getText().toString();
                    String username = accountEdit.getText().toString();
                    String password = passwordEdit.getText().toString();
                    String comfirm = confirmPasswordEdit.getText().toString();
                    completeListener.onComplete(RegisterView.this,nick,username,password,comfirm);
                }
                // Returning false leaves the event unconsumed, so the input method still applies
                // its default handling for the action after the callback runs.
                return false;
            }
        };

        View.OnClickListener backClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dispatched on the back button's click, which dispatchKeyEvent can also trigger
                // through callOnClick when focus is on slot 5.
                returnListener.onReturn();
            }
        };

        /**
         * Steps run in a fixed order: children must exist before computeSizes, which measures
         * accountIcon, and the Rects must exist before the first onLayout writes into them.
         */
        public RegisterView(Context context) {
            super(context);
            this.context = context;

           // Uses the full display size, so the view sizes itself to the whole screen whatever
           // container it is added to.
           screenWidth  = getResources().getDisplayMetrics().widthPixels;
           screenHeight = getResources().getDisplayMetrics().heightPixels;


            createChildren();
            computeSizes();
            initRects();
        }

        /**
         * Positions a child at a Rect already expressed in this view's coordinates.
         */
        private void layoutView(View view, Rect r)
        {
            view.layout(r.left, r.top, r.right, r.bottom);
        }

        /**
         * Allocates the Rects once; layoutChildren then overwrites their fields in place on each
         * layout instead of allocating.
         */
        private void initRects()
        {
            backgroundRect = new Rect();
            titleRect = new Rect();
            spareRect = new Rect();

            nickRect = new Rect();
            accountRect = new Rect();
            passwordRect = new Rect();
            confirmRect = new Rect();
            completeRect = new Rect();
            backRect = new Rect();

            nicknameIconRect = new Rect();
            accountIconRect = new Rect();
            passwordIconRect = new Rect();
            confirmIconRect = new Rect();
        }

        /**
         * Places everything relative to the screen centre. At 1920x1080 the box is 535x592 at left
         * (1920-535)/2 = 692 and top (1080-592)/2 = 244, so its bottom is 836.
         */
        private void layoutChildren()
        {
            backgroundRect.left = (viewWidth - boxWidth) / 2;
            backgroundRect.top = (viewHeight - boxHeight) / 2;
            backgroundRect.right = backgroundRect.left + boxWidth;
            backgroundRect.bottom = backgroundRect.top + boxHeight;
            // The rectangle passed to the background starts at 0,0 because it is in the background
            // child's own coordinates, not in this view's.
            RectF rect = new RectF(0, 0, backgroundRect.right - backgroundRect.left, backgroundRect.bottom - backgroundRect.top);
            background.setRect(rect);
            background.setCornerRadius(55.0F, 55F);
            background.setColor(Color.parseColor("#191919"));

            // The title is centred horizontally on its measured width; at 1080 height it starts 40
            // px below the box top, at 284.
            titleRect.left = (viewWidth - titleWidth) / 2;
            titleRect.top = backgroundRect.top + titleTopOffset;
            titleRect.right = titleRect.left + titleWidth;
            titleRect.bottom = titleRect.top + titleHeight;

            // Centres the icon plus gap plus field as one row: at 1920 wide, (1920 - (35 + 446 +
            // 4)) / 2 = 717, so the icon spans 717 to 752 and the field starts at 756.
            nicknameIconRect.left = (viewWidth - (iconWidth + nickEditWidth + smallSpacing)) / 2;
            // The icon is centred vertically within the row of its field: at 1080 height the
            // offset is (99 - 35) / 2 = 32 px below the field's top.
            nicknameIconRect.top = titleRect.bottom + smallSpacing * 8 + (nickEditHeight - iconHeight) / 2;
            nicknameIconRect.right = nicknameIconRect.left + iconWidth;
            nicknameIconRect.bottom = nicknameIconRect.top + iconHeight;

            // Each field starts one gap to the right of its icon; the three rows below repeat the
            // same pattern, each starting one gap below the row above.
            nickRect.left = nicknameIconRect.right + smallSpacing;
            nickRect.top = titleRect.bottom + smallSpacing * 8;
            nickRect.right = nickRect.left + nickEditWidth;
            nickRect.bottom = nickRect.top + nickEditHeight;

            accountIconRect.left = (viewWidth - (iconWidth + accountEditWidth + smallSpacing)) / 2;
            accountIconRect.top = nickRect.bottom + smallSpacing + (accountEditHeight - iconHeight) / 2;
            accountIconRect.right = accountIconRect.left + iconWidth;
            accountIconRect.bottom = accountIconRect.top + iconHeight;

            accountRect.left = accountIconRect.right + smallSpacing;
            accountRect.top = nickRect.bottom + smallSpacing;
            accountRect.right = accountRect.left + accountEditWidth;
            accountRect.bottom = accountRect.top + accountEditHeight;

            passwordIconRect.left = (viewWidth - (iconWidth + passwordEditWidth + smallSpacing)) / 2;
            passwordIconRect.top = accountRect.bottom + smallSpacing + (passwordEditHeight - iconHeight) / 2;
            passwordIconRect.right = passwordIconRect.left + iconWidth;
            passwordIconRect.bottom = passwordIconRect.top + iconHeight;

            passwordRect.left = passwordIconRect.right + smallSpacing;
            passwordRect.top = accountRect.bottom + smallSpacing;
            passwordRect.right = passwordRect.left + passwordEditWidth;
            passwordRect.bottom = passwordRect.top + passwordEditHeight;

            confirmIconRect.left = (viewWidth - (iconWidth + confirmEditWidth + smallSpacing)) / 2;
            confirmIconRect.top = passwordRect.bottom + smallSpacing + (confirmEditHeight - iconHeight) / 2;
            confirmIconRect.right = confirmIconRect.left + iconWidth;
            confirmIconRect.bottom = confirmIconRect.top + iconHeight;

            confirmRect.left = confirmIconRect.right + smallSpacing;
            confirmRect.top = passwordRect.bottom + smallSpacing;
            confirmRect.right = confirmRect.left + confirmEditWidth;
            confirmRect.bottom = confirmRect.top + confirmEditHeight;

            // Centres the two buttons side by side as one group: at 1920 wide, (1920 - (290 + 209
            // + 4)) / 2 = 708, so complete spans 708 to 998 and back starts at 1002.
            completeRect.left = (viewWidth - (btnCompleteWidth + btnBackWidth + smallSpacing)) / 2;
            // Both buttons are centred on the box's bottom edge, half inside and half outside it:
            // with a 130 px button and a bottom of 836, the top is 771.
            completeRect.top = backgroundRect.bottom - btnCompleteHeight / 2;
            completeRect.right = completeRect.left + btnCompleteWidth;
            completeRect.bottom = completeRect.top + btnCompleteHeight;

            backRect.left = completeRect.right + smallSpacing;
            backRect.top = backgroundRect.bottom - btnBackHeight / 2;
            backRect.right = backRect.left + btnBackWidth;
            backRect.bottom = backRect.top + btnBackHeight;
        }

        /**
         * Turns the screen size into integer pixel sizes by multiplying before dividing, so
         * truncation happens once per value; for example, on a 1280x720 screen each field is
         * 1280*446/1920 = 297 by 720*99/1080 = 66.
         */
        private void computeSizes()
        {
            this.viewWidth = this.screenWidth;
            this.viewHeight = this.screenHeight;

            // All four fields share the account field's size, so changing these two lines resizes
            // every field.
            accountEditWidth = viewWidth * 446 / 1920;
            accountEditHeight = viewHeight * 99 / 1080;

            nickEditWidth = accountEditWidth;
            nickEditHeight = accountEditHeight;

            passwordEditWidth = accountEditWidth;
            passwordEditHeight = accountEditHeight;

            confirmEditWidth = accountEditWidth;
            confirmEditHeight = accountEditHeight;

            // Both button heights are scaled from the width, so at 1920 wide each is 130 px tall.
            btnCompleteWidth = viewWidth * 290 / 1920;
            btnCompleteHeight = viewWidth * 130 / 1920;

            btnBackWidth = viewWidth * 209 / 1920;
            btnBackHeight = viewWidth * 130 / 1920;

            titleTopOffset = viewHeight * 40 / 1080;

            // At 1080 height this is 4 px; at 720 it is 720*4/1080 = 2 px because of integer
            // division.
            smallSpacing = viewHeight * 4 / 1080;

            unusedOffsetA = viewHeight * 153 / 1080;
            unusedOffsetB = viewHeight * 294 / 1080;

            accountIcon.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // At 1080 height each icon is 35x35 px; at 720 it is 23x23 after truncation.
            iconWidth = viewHeight * 35 / 1080;
            iconHeight = viewHeight * 35 / 1080;
        }

        /**
         * Adds the children in a fixed order; since they never overlap except with the background,
         * the background is added first so it is drawn beneath the rest.
         */
        private void createChildren()
        {
            background = new BackgroundView(context);
            addView(background);

            titleView = new TextView(context);
            titleView.getPaint().setFakeBoldText(true);
            // The title's text size is given in raw pixels scaled from the screen height: 37 px at
            // 1080, about 24 px at 720.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenHeight * 37 / 1080);
            titleView.setTextColor(Color.parseColor("#a8a8a8"));
            titleView.setText(AssetLoader.loadString(context, "register"));
            addView(titleView);

            nickEdit = new EditText(context);
            nickEdit.setTextColor(Color.WHITE);
            nickEdit.setGravity(Gravity.CENTER);
            nickEdit.setSingleLine();
            nickEdit.setHint(AssetLoader.loadString(context, "hint_nick"));
            // Caps the nickname at 80 characters; the account field uses the same cap and both
            // password fields use 40.
            nickEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(80)});
            nickEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            // The next action moves input-method focus to the following field, while only the
            // confirmation field ends with done.
            nickEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            // For a 1920x1080 screen this gives 1920*146/8000 = 35 px of horizontal padding and
            // 1080*106/8000 = 14 px of vertical padding.
            paddingX = this.screenWidth * 146 / 8000;
            paddingY = this.screenHeight * 106 / 8000;
            nickEdit.setPadding(paddingX, paddingY, paddingX, paddingY);
            // The edit fields pass the same select asset for both the second and third states,
            // while the buttons below use three distinct assets.
            nickEdit.setBackgroundDrawable(AssetLoader.makeTripleStateBitmapDrawable(context,
                    "account_register_edit_normal", "account_register_edit_select", "account_register_edit_select"));
            addView(nickEdit);
            // Each view is stored in its fixed focus slot as soon as it is created; the icons and
            // the title are not in focusables, so key navigation never reaches them.
            focusables[0] = nickEdit;

            accountEdit = new EditText(context);
            accountEdit.generateViewId();
            accountEdit.setTextColor(Color.WHITE);
            accountEdit.setGravity(Gravity.CENTER);
            accountEdit.setSingleLine();
            accountEdit.setHint(AssetLoader.loadString(context, "hint_register"));
            accountEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(80)});
            accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            accountEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            paddingX = this.screenWidth * 146 / 8000;
            paddingY = this.screenHeight * 106 / 8000;
            accountEdit.setPadding(paddingX, paddingY, paddingX, paddingY);
            accountEdit.setBackgroundDrawable(AssetLoader.makeTripleStateBitmapDrawable(context,
                    "account_register_edit_normal", "account_register_edit_select", "account_register_edit_select"));
            addView(accountEdit);
            focusables[1] = accountEdit;

            passwordEdit = new EditText(context);
            passwordEdit.setTextColor(Color.WHITE);
            passwordEdit.setGravity(Gravity.CENTER);
            passwordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40)});
            passwordEdit.setSingleLine();
            passwordEdit.setHint(AssetLoader.loadString(context, "hint_reg_password"));
            // Adding TYPE_TEXT_VARIATION_PASSWORD to the text class, along with the transformation
            // method, makes the field display masked characters.
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            paddingX = this.screenWidth * 146 / 8000;
            paddingY = this.screenHeight * 106 / 8000;
            passwordEdit.setPadding(paddingX, paddingY, paddingX, paddingY);
            passwordEdit.setBackgroundDrawable(AssetLoader.makeTripleStateBitmapDrawable(context,
                    "account_register_edit_normal", "account_register_edit_select", "account_register_edit_select"));
            addView(passwordEdit);
            focusables[2] = passwordEdit;

            confirmPasswordEdit = new EditText(context);
            confirmPasswordEdit.setTextColor(Color.WHITE);
            confirmPasswordEdit.setGravity(Gravity.CENTER);
            confirmPasswordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40)});
            confirmPasswordEdit.setSingleLine();
            confirmPasswordEdit.setHint(AssetLoader.loadString(context, "hint_sure_password"));
            confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
            confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmPasswordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // The done key is labelled with the string loaded under the "login" key and is handled
            // by editorActionListener.
            confirmPasswordEdit.setImeActionLabel(AssetLoader.loadString(context, "login"), EditorInfo.IME_ACTION_DONE);
            confirmPasswordEdit.setOnEditorActionListener(editorActionListener);

            paddingX = this.screenWidth * 146 / 8000;
            paddingY = this.screenHeight * 106 / 8000;
            confirmPasswordEdit.setPadding(paddingX, paddingY, paddingX, paddingY);
            confirmPasswordEdit.setBackgroundDrawable(AssetLoader.makeTripleStateBitmapDrawable(context,
                    "account_register_edit_normal", "account_register_edit_select", "account_register_edit_select"));
            addView(confirmPasswordEdit);
            focusables[3] = confirmPasswordEdit;

            btnComplete = new ImageView(context);
            btnComplete.setBackgroundDrawable(AssetLoader.makeTripleStateBitmapDrawable(context,
                    "complete_btn_normal", "complete_btn_forces", "complete_btn_press"));
            addView(btnComplete);
            // The complete button takes slot 4, the only slot reachable by moving down from the
            // fields.
            focusables[4] = btnComplete;
            btnComplete.setOnClickListener(completeClickListener);

            btnBack = new ImageView(context);
            btnBack.setBackgroundDrawable(AssetLoader.makeTripleStateBitmapDrawable(context,
                    "back_btn_normal", "back_btn_forces", "back_btn_press"));
            addView(btnBack);
            focusables[5] = btnBack;
            btnBack.setOnClickListener(backClickListener);

            // The icons are decorative image views with no listeners; confirmation reuses the
            // password icon asset.
            nicknameIcon = new ImageView(context);
            nicknameIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            nicknameIcon.setImageBitmap(AssetLoader.loadBitmapDefault(context, "nickname_icon"));
            addView(this.nicknameIcon);

            accountIcon = new ImageView(context);
            accountIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            accountIcon.setImageBitmap(AssetLoader.loadBitmapDefault(context, "account_icon"));
            addView(this.accountIcon);

            passwordIcon = new ImageView(context);
            passwordIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            passwordIcon.setImageBitmap(AssetLoader.loadBitmapDefault(context, "password_icon"));
            addView(this.passwordIcon);

            confirmPasswordIcon = new ImageView(context);
            confirmPasswordIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            confirmPasswordIcon.setImageBitmap(AssetLoader.loadBitmapDefault(context, "password_icon"));
            addView(this.confirmPasswordIcon);
        }

        /**
         * Marks the account field with an error and moves focus slot 1 to it, also asking for the
         * soft keyboard.
         */
        public void showAccountError()
        {
            setFocusIndex(1);
            accountEdit.setError(AssetLoader.loadString(context, "no_register_account"));
        }

        /**
         * Index must be 0 to 5 or the array access throws. The current view is made unfocusable
         * and the new one focusable, then the keyboard is requested, which only takes effect when
         * the new view is an EditText.
         */
        public void setFocusIndex(int index)
        {
            focusables[focusIndex].setFocusable(false);
            focusIndex = index;
            focusables[focusIndex].setFocusable(true);
            showKeyboard(focusables[focusIndex]);
        }

        /**
         * Does nothing for the buttons, since they are not EditText.
         */
        public void showKeyboard(View v) {
            if (v != null && v instanceof EditText) {
                InputMethodManager inputMethodManager = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // A flags value of 0 makes a plain show request with no implicit or forced flag.
                inputMethodManager.showSoftInput(v, 0);
            }
        }

        /**
         * Reports a nickname problem on slot 0 in the same way that showAccountError does for the
         * account field.
         */
        public void showNickError()
        {
            setFocusIndex(0);
            nickEdit.setError(AssetLoader.loadString(context, "no_nick"));
        }

        public void showPasswordError()
        {
            setFocusIndex(2);
            passwordEdit.setError(AssetLoader.loadString(context, "no_password"));
        }

        public void showConfirmError()
        {
            setFocusIndex(3);
            confirmPasswordEdit.setError(AssetLoader.loadString(context, "password_not_equal"));
        }



        /**
         * Moves focusIndex before passing the event to the framework, so the focusable flags are
         * already updated when the normal key handling runs.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Only key-down events move focus; key-up events go straight to the framework.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                // Left moves only from back (5) to complete (4); on the fields it changes nothing
                // here, so the field can use the key for its cursor.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (this.focusIndex > 4) {
                        if (this.focusIndex == 5) {
                            this.focusables[this.focusIndex].setFocusable(false);
                            this.focusIndex -= 1;
                            this.focusables[this.focusIndex].setFocusable(true);
                        }
                    }
                    break;
                // Right moves only from complete (4) to back (5).
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (this.focusIndex < 5)
                        if (this.focusIndex == 4) {
                            this.focusables[this.focusIndex].setFocusable(false);
                            this.focusIndex += 1;
                            this.focusables[this.focusIndex].setFocusable(true);
                        }
                    break;
                // Up steps back one slot, and from back it steps two to reach the confirmation
                // field: 5 becomes 4, then 3. It stops at slot 0.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (this.focusIndex > 0) {
                        this.focusables[this.focusIndex].setFocusable(false);
                        // the back button sits beside the complete button, so skip over it
                        if (this.focusIndex == 5) {
                            this.focusIndex -= 1;
                        }
                        this.focusIndex -= 1;
                        this.focusables[this.focusIndex].setFocusable(true);
                    }
                    break;
                // Down steps forward up to the complete button (4); from back (5) it does nothing.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (this.focusIndex < 4) {
                        this.focusables[this.focusIndex].setFocusable(false);
                        this.focusIndex += 1;

                        this.focusables[this.focusIndex].setFocusable(true);
                    }
                    break;
                // Enter and centre both activate the current view. For the buttons this runs their
                // click listeners, and for a field it re-asserts focusability and asks for the
                // keyboard.
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    this.focusables[this.focusIndex].callOnClick();
                    this.focusables[this.focusIndex].setFocusable(true);

                    showKeyboard(focusables[focusIndex]);
                }
            }
            // The event is passed on in every case, so the framework and the focused child still
            // see keys this method has already acted on.
            return super.dispatchKeyEvent(event);
        }
        /**
         * Returns the view at the current focus slot, which starts as the nickname field before
         * any key is pressed.
         */
        public View getCurrentView(){
            return focusables[focusIndex];
        }

        /**
         * Ignores the given bounds: layoutChildren recomputes every Rect from viewWidth and
         * viewHeight, then each child is placed at its Rect.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            layoutChildren();
            layoutView(background, backgroundRect);
            layoutView(titleView, titleRect);

            layoutView(nickEdit, nickRect);
            layoutView(accountEdit, accountRect);
            layoutView(passwordEdit, passwordRect);
            layoutView(confirmPasswordEdit, confirmRect);
            layoutView(btnComplete, completeRect);
            layoutView(btnBack, backRect);

            layoutView(nicknameIcon, nicknameIconRect);
            layoutView(accountIcon, accountIconRect);
            layoutView(passwordIcon, passwordIconRect);
            layoutView(confirmPasswordIcon, confirmIconRect);
        }

        /**
         * Ignores the parent's specs and reports the full screen size; each child is measured
         * EXACTLY at its precomputed size, so children need no sizing of their own.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            this.measuredBoxWidth = (this.viewWidth * 535 / 1920);
            this.measuredBoxHeight = (this.viewHeight * 664 / 1080);
            boxWidth = measuredBoxWidth;
            boxHeight = (viewHeight * 592 / 1080);
            background.measure(MeasureSpec.makeMeasureSpec(boxWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(this.boxWidth, MeasureSpec.EXACTLY));
            // The title is measured once with no constraint to learn its natural text size, then
            // measured again with that size as an exact size, so layoutChildren can centre it.
            titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            titleWidth = titleView.getMeasuredWidth();
            titleHeight = titleView.getMeasuredHeight();
            titleView.measure(
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.titleWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.titleHeight), MeasureSpec.EXACTLY));

            // MeasureSpec.getSize on a plain pixel count returns that count unchanged as long as
            // it fits below the mode bits, so each field gets exactly its computed size.
            nickEdit.measure(
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.nickEditWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.nickEditHeight), MeasureSpec.EXACTLY));

            accountEdit.measure(
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.accountEditWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.accountEditHeight), MeasureSpec.EXACTLY));

            passwordEdit.measure(
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.passwordEditWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.passwordEditHeight), MeasureSpec.EXACTLY));

            confirmPasswordEdit.measure(
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.confirmEditWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.confirmEditHeight), MeasureSpec.EXACTLY));

            btnComplete.measure(
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.btnCompleteWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.btnCompleteHeight), MeasureSpec.EXACTLY));
            btnBack.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.btnBackWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.btnBackHeight), MeasureSpec.EXACTLY));

            nicknameIcon.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.iconWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.iconHeight), MeasureSpec.EXACTLY));
            accountIcon.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.iconWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.iconHeight), MeasureSpec.EXACTLY));
            passwordIcon
                    .measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.iconWidth), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.iconHeight), MeasureSpec.EXACTLY));
            confirmPasswordIcon
                    .measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.iconWidth), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(this.iconHeight), MeasureSpec.EXACTLY));

            // Reported size equals the screen size taken in the constructor, so the parent is told
            // this view fills the display.
            setMeasuredDimension(this.viewWidth, this.viewHeight);
        }

        /**
         * Replaces any previous listener; the complete button and the done action both call
         * whichever listener is set at the moment they fire.
         */
        public void setCompleteClick(CompleteListener completeListener){
            this.completeListener=completeListener;
        }
        /**
         * Replaces any previous return listener; the back button's click handler calls it
         * directly.
         */
        public void setReturnClick(ReturnListener returnListener){this.returnListener=returnListener;}


    }
