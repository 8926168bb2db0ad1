/*
 * Login panel that places its children by hand: a rounded background, a title, a head icon,
 * account and password fields, and login and register image buttons. Sizes are scaled from a
 * 1920x1080 design to the display's pixel size in the constructor. Positions are computed in each
 * onLayout from the width stored by onMeasure, so layout depends on measuring first. D-pad focus
 * moves by hand through a four-slot array by switching which view is focusable. A register button
 * click is passed to the RegisterListener.
 */
package com.sysato.tv.tvsdk.truecolor.login2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.tvsdk.truecolor.assets.AssetLoader;

public class LoginLayout extends ViewGroup {
	private final static String TAG = LoginLayout.class.getCanonicalName();
	private int titleWidth, titleHeight;
	private int headIconWidth, headIconHeight;
	private int accountEditWidth, accountEditHeight;
	private int passwordEditWidth, passwordEditHeight;
	private int loginButtonWidth, loginButtonHeight;
	private int registerButtonWidth, registerButtonHeight;
	private int titleTop;
	private int headIconTop;
	private int accountTop;
	private int passwordEditTop;
	/**
	 * Inset applied inside both edit fields, scaled from display size.
	 */
	private int editPaddingX, editPaddingY;
    private Context context;
    private int displayWidth;
    private int displayHeight;
    private int screenWidth;
    private int screenHeight;

    private int layoutWidth;
    /**
     * Height of the rounded background; the buttons straddle its bottom edge.
     */
    private int panelHeight;

    /**
     * Horizontal space between the login and register buttons.
     */
    private int gap;

	/**
	 * Filled in by computeRects on every layout, so the values mean nothing before the first
	 * layout pass.
	 */
	public Rect backgroundRect;
	public Rect titleRect;
    public Rect headIconRect;
	public Rect accountEditRect;
	public Rect passwordEditRect;
	public Rect loginButtonRect;
	public Rect registerButtonRect;

	private BackgroundView background;
	private TextView titleView;
    private ImageView headIconView;

	public EditText accountEdit;
    public EditText passwordEdit;
	public ImageView loginButton;
	public ImageView registerButton;
	/**
	 * Index into focusableViews: 0 account field, 1 password field, 2 login button, 3 register
	 * button.
	 */
	private int focusIndex=0;
	private View[] focusableViews = new View[4];
	RegisterListener registerListener;

	/**
	 * Display metrics are read first because createChildViews uses them for text size and padding.
	 * The rects are allocated before any layout can call computeRects.
	 */
	public LoginLayout(Context context) {
		super(context);
		this.context=context;
		displayWidth=getResources().getDisplayMetrics().widthPixels;
        displayHeight=getResources().getDisplayMetrics().heightPixels;
        createChildViews();
        computeSizes();
        initRects();
	}

	private void layoutView(View view, Rect rect) {
		view.layout(rect.left, rect.top, rect.right, rect.bottom);
	}

	private void initRects() {
		backgroundRect=new Rect();
		titleRect=new Rect();
		headIconRect=new Rect();
		accountEditRect = new Rect();
		passwordEditRect = new Rect();
		loginButtonRect = new Rect();
		registerButtonRect = new Rect();
	}

	/**
	 * Centres each child within measuredWidth; for example, width 1000 and accountEditWidth 322
	 * give left 339. Each button's top is panelHeight minus half its height, so half of each
	 * button hangs below the background: panelHeight 592 and height 130 give top 527 and bottom
	 * 657.
	 */
	private void computeRects() {
		{
			backgroundRect.left=0;
			backgroundRect.top=0;
			backgroundRect.right=backgroundRect.left+layoutWidth;
			backgroundRect.bottom=backgroundRect.top+panelHeight;
			RectF rect = new RectF(0, 0, backgroundRect.right, backgroundRect.bottom);
			background.setRect(rect);
			background.setCornerRadius(55, 55);
			background.setColor(Color.parseColor("#191919"));

			titleRect.left=(measuredWidth - titleWidth) / 2;
			titleRect.top = titleTop;
			titleRect.right = titleRect.left + titleWidth;
			titleRect.bottom = titleRect.top + titleHeight;

            headIconRect.left = (measuredWidth - headIconWidth) / 2;
            headIconRect.top = headIconTop;
            headIconRect.right = headIconRect.left + headIconWidth;
            headIconRect.bottom = headIconRect.top + headIconHeight;

			accountEditRect.left = (measuredWidth - accountEditWidth) / 2;
			accountEditRect.top = accountTop;
			accountEditRect.right = accountEditRect.left + accountEditWidth;
			accountEditRect.bottom = accountEditRect.top + accountEditHeight;

			passwordEditRect.left = (measuredWidth - passwordEditWidth) / 2;
			passwordEditRect.top = passwordEditTop;
			passwordEditRect.right = passwordEditRect.left + passwordEditWidth;
			passwordEditRect.bottom = passwordEditRect.top + passwordEditHeight;

            // Centres the two buttons as one group of width login + gap + register: 290 + 10 + 209
            // = 509 inside 1000 gives login left 245 and register left 245 + 290 + 10 = 545.
            loginButtonRect.left = (measuredWidth - (loginButtonWidth+registerButtonWidth+gap)) / 2;
            loginButtonRect.top = backgroundRect.bottom - loginButtonHeight / 2;
            loginButtonRect.right = loginButtonRect.left + loginButtonWidth;
            loginButtonRect.bottom = loginButtonRect.top + loginButtonHeight;

            registerButtonRect.left = loginButtonRect.right+gap;
            registerButtonRect.top = backgroundRect.bottom - registerButtonHeight / 2;
            registerButtonRect.right = registerButtonRect.left + registerButtonWidth;
            registerButtonRect.bottom = registerButtonRect.top + registerButtonHeight;
        }
	}

	/**
	 * Scales the 1920x1080 design to the display with truncating integer maths. For example, on
	 * 1280x720 the account field is 1280*322/1920 = 214 wide and 720*99/1080 = 66 high.
	 */
	private void computeSizes() {
		screenWidth=displayWidth;
		screenHeight=displayHeight;
		headIconWidth=screenWidth*129/1920;
		// Height copies width, so the icon stays square on any screen shape.
		headIconHeight=headIconWidth;
        accountEditWidth=screenWidth*322/1920;
        accountEditHeight=screenHeight*99/1080;
        passwordEditWidth=accountEditWidth;
        passwordEditHeight=accountEditHeight;
        loginButtonWidth=screenWidth*290/1920;
        // Button heights scale with screen width, like their widths, so the button images keep
        // their proportions.
        loginButtonHeight=screenWidth*130/1920;
        registerButtonWidth=screenWidth*209/1920;
        registerButtonHeight=screenWidth*130/1920;
        titleTop=screenHeight*40/1080;
        gap=screenHeight*10/1080;
        headIconTop=screenHeight*153/1080;
        accountTop =screenHeight*294/1080;
        passwordEditTop =screenHeight*383/1080;
    }

	/**
	 * Builds the children from AssetLoader text and images, where a missing asset gives an empty
	 * hint or a null background. The order of focusableViews entries defines the D-pad order.
	 */
	private void createChildViews() {
		background = new BackgroundView(context);
		addView(background);

		titleView = new TextView(context);
		titleView.getPaint().setFakeBoldText(true);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayHeight*37/1080);
		titleView.setTextColor(Color.parseColor("#a8a8a8"));
		titleView.setText(AssetLoader.loadString(context, "login_title_account"));
		addView(titleView);

        headIconView = new ImageView(context);
        headIconView.setImageBitmap(AssetLoader.loadBitmapDefault(context, "account_head_icon"));
        addView(headIconView);
        accountEdit = new EditText(context);
        accountEdit.setTextColor(Color.WHITE);
        accountEdit.setGravity(Gravity.CENTER);
        accountEdit.setSingleLine();
        accountEdit.setHint(AssetLoader.loadString(context, "hint_login"));
        // Account input is capped at 80 characters and password input at 40.
        accountEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
        accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        accountEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // On a 1920x1080 display this gives 1920*146/8000 = 35 px sideways and 1080*106/8000 = 14
        // px vertically.
        editPaddingX = displayWidth * 146 / 8000;
        editPaddingY = displayHeight * 106 / 8000;
        accountEdit.setPadding(editPaddingX, editPaddingY, editPaddingX, editPaddingY);
        // The focused and selected images are the same asset, so both states look identical.
        accountEdit.setBackgroundDrawable(AssetLoader.makeTripleStateBitmapDrawable(context, "account_edit_normal", "account_edit_select", "account_edit_select"));
        addView(accountEdit);
        focusableViews[0]=accountEdit;
		passwordEdit = new EditText(context);
		passwordEdit.setTextColor(Color.WHITE);
        passwordEdit.setGravity(Gravity.CENTER);
		passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
		passwordEdit.setSingleLine();
		passwordEdit.setHint(AssetLoader.loadString(context, "hint_password"));
		// The password input type and PasswordTransformationMethod together mask the typed
		// characters.
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEdit.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Labels the keyboard's DONE action with the localized "login" string.
		passwordEdit.setImeActionLabel(AssetLoader.loadString(context, "login"),
                EditorInfo.IME_ACTION_DONE);
		editPaddingX = displayWidth * 146 / 8000;
		editPaddingY = displayHeight * 106 / 8000;
		passwordEdit.setPadding(editPaddingX, editPaddingY, editPaddingX,
				editPaddingY);
        passwordEdit.setBackgroundDrawable(AssetLoader.makeTripleStateBitmapDrawable(context, "account_edit_normal", "account_edit_select", "account_edit_select"));
        addView(passwordEdit);
        focusableViews[1]=passwordEdit;
		loginButton = new ImageView(context);
		loginButton.setBackgroundDrawable(AssetLoader.makeTripleStateBitmapDrawable(context, "login_btn_normal", "login_btn_forces", "login_btn_press"));
		addView(loginButton);
        focusableViews[2] = loginButton;

        registerButton=new ImageView(context);
        registerButton.setOnClickListener(registerClickListener);
        registerButton.setBackgroundDrawable(AssetLoader.makeTripleStateBitmapDrawable(context, "register_btn_normal", "register_btn_forces", "register_btn_press"));
        addView(registerButton);
        focusableViews[3]=registerButton;


	}

    /**
     * Calls registerListener without a null check, so setRegisterBtListener must be called before
     * the button can be clicked.
     */
    private View.OnClickListener registerClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(TAG, "onClick: .....");
            registerListener.onRegister();
        }
    };

	// D-pad up/down walks the column of fields; left/right switches between the two buttons.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.e(TAG, "dispatchKeyEvent: "+TAG);
		// Handles key-down only. A move clears focusability on the old view and sets it on the new
		// one. The event then always goes on to super, so the framework still acts on it. DOWN
		// steps 0→1→2→3 and stops at 3; RIGHT moves only 2→3 and LEFT only 3→2.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			Log.e(TAG, "dispatchKeyEvent: AccountLoginLAyout="+event.getKeyCode());
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (focusIndex <=2) {
						focusableViews[focusIndex].setFocusable(false);
						focusIndex++;
						focusableViews[focusIndex].setFocusable(true);
					}
					break;

				case KeyEvent.KEYCODE_DPAD_UP:
					if (focusIndex > 0) {
						focusableViews[focusIndex].setFocusable(false);
						// From the register button (3), UP skips the login button on the same row
						// and lands on the password field (1).
						if (focusIndex == 3) {
							focusIndex--;
						}
						focusIndex--;
						focusableViews[focusIndex].setFocusable(true);
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (focusIndex < 3) {
						if (focusIndex == 2) {
							focusableViews[focusIndex].setFocusable(false);
							focusIndex++;
							focusableViews[focusIndex].setFocusable(true);
						}
					}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (focusIndex > 2) {
						if (focusIndex == 3) {
							focusableViews[focusIndex].setFocusable(false);
							focusIndex--;
							focusableViews[focusIndex].setFocusable(true);
						}
					}
					break;
                default:break;
			}

		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Returns the view chosen by the last D-pad move, starting with the account field.
	 */
	public View getCurrentView() {
		return focusableViews[focusIndex];
	}

	/**
	 * Ignores the l, t, r, b bounds and recomputes every rect from measuredWidth and the scaled
	 * sizes.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		computeRects();
		layoutView(background, backgroundRect);
		layoutView(titleView, titleRect);
        layoutView(headIconView, headIconRect);
		layoutView(accountEdit, accountEditRect);
		layoutView(passwordEdit, passwordEditRect);
		layoutView(loginButton, loginButtonRect);
		layoutView(registerButton, registerButtonRect);
	}

	/**
	 * Stored by onMeasure and read by computeRects, so onLayout needs an earlier measure pass.
	 */
	private int measuredWidth;
	private int measuredHeight;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        layoutWidth =measuredWidth;
		panelHeight=screenHeight*592/1080;
		background.measure(
                MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(panelHeight, MeasureSpec.EXACTLY));
		titleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		titleWidth=titleView.getMeasuredWidth();
		titleHeight=titleView.getMeasuredHeight();
		titleView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(titleWidth), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(titleHeight), MeasureSpec.EXACTLY));
        headIconView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(headIconWidth), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(headIconHeight), MeasureSpec.EXACTLY));
        accountEdit.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(accountEditWidth), MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(accountEditHeight), MeasureSpec.EXACTLY));
		passwordEdit.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(passwordEditWidth), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(passwordEditHeight), MeasureSpec.EXACTLY));
		loginButton.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(loginButtonWidth), MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(loginButtonHeight), MeasureSpec.EXACTLY));
		registerButton.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(registerButtonWidth), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(registerButtonHeight), MeasureSpec.EXACTLY));


		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * Stores the listener that the register button's click handler calls.
	 */
	public void setRegisterBtListener(RegisterListener listener){
		this.registerListener=listener;
	}
	public interface  RegisterListener{
		public void onRegister();
	}
}
