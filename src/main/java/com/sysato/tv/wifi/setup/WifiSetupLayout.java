/*
 * Screen for typing a WiFi password, with an entry panel centred near the top and two keyboards,
 * one for letters and one for symbols. The keyboards share one full-width area at the bottom, and
 * only one is visible at a time. Key clicks arrive through two listeners that un-highlight the old
 * key, record the new position and call setNumContentByIndex or setSignContentByIndex. Those two
 * methods turn a position into typing, deleting, switching keyboards, toggling case or finishing.
 * Finishing checks the password against the security type, connects through WifiHelper, returns
 * the network name as the activity result and closes the activity.
 */
package com.sysato.tv.wifi.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sysato.tv.util.WifiHelper;
import com.sysato.tvboy.R;

/**
 * Custom view for entering a WiFi password.
 * Including an EditView, and a keyboard.
 * 
 */
public class WifiSetupLayout extends ViewGroup {

    /**
     * Letter keyboard positions with special actions; every other position types the key's text.
     */
    private static final int NUM_BOARD_BIG_CLICK_INDEX = 0;
    private static final int NUM_BOARD_CLICK_SIGN_INDEX = 11;
    private static final int NUM_BOARD_CLEAR = 31;
    private static final int NUM_BOARD_COMPLETED = 40;

    /**
     * Symbol keyboard positions with special actions, matching NumberKeyboardView's layout order;
     * every other clickable position types the key's text.
     */
    private static final int SIGN_BOARD_BACK_INDEX = 11;
    private static final int SIGN_BOARD_CLEAR = 31;
    private static final int SIGN_BOARD_COMPLETED = 38;

    private Context context;

    /**
     * Used for toasts, for setting the result and for finishing.
     */
    private Activity activity;

    // EditView
    private WifiEditView editView;
    private Rect editRect;
    private int editTop;
    private int editWidth;
    private int editHeight;

    /** For soft keyboard **/
    private int keyboardWidth;
    private int keyboardHeight;
    private Rect keyboardRect;

    private int lastWidth;
    private int lastHeight;

    /**
     * Code from WifiHelper.getSecurityType; only the values 2 and 3 trigger password checks here,
     * and it stays 0 until setWifiType is called.
     */
    private int securityType;

    /** Current press position of number keyboard */
    private int numClickPosition = 0;

    private LetterKeyboardView numKeyboard;

    /** Current press position of sign keyboard */
    private int signClickPosition = 11;

    private NumberKeyboardView signKeyboard;

    public WifiSetupLayout(Context context, Activity activity) {
        super(context);

        this.context = context;
        this.activity = activity;

        // EditView
        editView = new WifiEditView(context);
        addView(editView);

        // numKeyboard
        numKeyboard = new LetterKeyboardView(context, numClickListener);
        addView(numKeyboard);
        // signKeyboard
        signKeyboard = new NumberKeyboardView(context, signClickListener);
        // The symbol keyboard starts hidden; later switches use INVISIBLE rather than GONE, and
        // both keyboards are laid out in the same Rect either way.
        signKeyboard.setVisibility(View.GONE);
        addView(signKeyboard);

        editRect = new Rect();
        keyboardRect = new Rect();
    }

    /**
     * Calculate the area of editView
     */
    private void computeEditRect() {
        // Centres the panel horizontally. Example: width 1000 gives editWidth 383 and a left edge
        // of (1000 - 383) / 2 = 308.
        editRect.left = (lastWidth - editWidth) / 2;
        editRect.right = editRect.left + editWidth;
        editRect.top = editTop;
        editRect.bottom = editRect.top + editHeight;
    }

    /**
     * Calculate the area of keyboard layout
     */
    private void computeKeyboardRect() {
        keyboardRect.left = 0;
        keyboardRect.right = keyboardRect.left + this.lastWidth;
        keyboardRect.bottom = lastHeight;
        // The keyboard is bottom-aligned. At height 1000 it is 516 tall and spans 484 to 1000,
        // while the panel spans 34 to 357.
        keyboardRect.top = keyboardRect.bottom - keyboardHeight;
    }

    public void returnWifiName(Activity activity, String wifiname) {
        Intent intent = new Intent();
        // The caller receives the network name under the "extra_call_back" key; the result has to
        // be set before finish for it to be delivered.
        intent.putExtra("extra_call_back", wifiname);
        activity.setResult(Activity.RESULT_OK, intent);
    }

    /** Get the visibility of the {@link #signKeyboard}. **/
    public boolean isSignKeyboardVisible() {
        // Returns false for both INVISIBLE and GONE.
        return signKeyboard.getVisibility() == View.VISIBLE;
    }

    /**
     * Current OnClickListener of number keyboard
     */
    private OnClickListener numClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The old key is un-highlighted before the position changes, and the keyboard learns
            // the new index only through setKeyBroadCurPos below.
            numKeyboard.setUnSelected(numClickPosition);
            // Key ids equal array positions, so the id is the index.
            numClickPosition = v.getId();
            setNumContentByIndex(numClickPosition);
            numKeyboard.setKeyBroadCurPos(numClickPosition);
        }
    };

    public int getNumClickPosition() {
        return numClickPosition;
    }

    /**
     * Current OnClickListener of sign keyboard
     */
    private OnClickListener signClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Key 0 of the symbol keyboard has no listener, so ids arriving here run from 1 to 38.
            signKeyboard.setUnSelected(signClickPosition);
            signClickPosition = v.getId();
            setSignContentByIndex(signClickPosition);

            signKeyboard.setKeyBroadCurPos(signClickPosition);
        }
    };

    public int getSignClickPosition() {
        return signClickPosition;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        editView.layout(editRect.left, editRect.top, editRect.right,
                editRect.bottom);
        numKeyboard.layout(keyboardRect.left, keyboardRect.top,
                keyboardRect.right, keyboardRect.bottom);
        signKeyboard.layout(keyboardRect.left, keyboardRect.top,
                keyboardRect.right, keyboardRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get measure width and height.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Sizes are recomputed only on a size change, and onLayout uses the cached Rects.
        if (lastWidth != width || lastHeight != height) {
            lastWidth = width;
            lastHeight = height;

            // EditView
            this.editTop = (int) (height * 0.03452381f);
            this.editWidth = (int) (width * 0.38333333f);
            this.editHeight = (int) (height * 0.32346722f);
            this.editView.measure(MeasureSpec.makeMeasureSpec(editWidth,
                    MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                    editHeight, MeasureSpec.EXACTLY));

            // Both soft keyboards
            this.keyboardWidth = width;
            // Both keyboards get identical specs, so either one fills the shared area when shown.
            this.keyboardHeight = (int) (height * 0.5169133f);
            this.numKeyboard.measure(MeasureSpec.makeMeasureSpec(keyboardWidth,
                    MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                    keyboardHeight, MeasureSpec.EXACTLY));
            this.signKeyboard.measure(MeasureSpec.makeMeasureSpec(keyboardWidth,
                    MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                    keyboardHeight, MeasureSpec.EXACTLY));

            computeEditRect();
            computeKeyboardRect();
        }
        // Set measured width and height.
        setMeasuredDimension(lastWidth, lastHeight);
    }

    public void setEditTitle(String wifiName) {
        editView.setWifiName(wifiName);
    }

    /**
     * Moves the letter keyboard's highlight and discards the returned key text.
     */
    public void setKeyBroadSelected(int curPosition) {
        numKeyboard.selectKey(curPosition);
    }

    public void setNumBtnUnPress(int index) {
        numKeyboard.setBtnUnPress(index);
    }

    public void setNumClickPosition(int curPosition) {
        this.numClickPosition = curPosition;
    }

    public void setNumContentByIndex(int index) {
        // The position is recorded even for special keys. After a switch to symbols it stays 11,
        // which is the key selectDefaultKey highlights on return.
        numClickPosition = index;
        switch (index) {
        // A toggle types nothing; the next character key turns shift off again through resetShift.
        case NUM_BOARD_BIG_CLICK_INDEX:
            numKeyboard.toggleCase();
            break;
        case NUM_BOARD_CLICK_SIGN_INDEX:
            // The symbol keyboard's key 11 is highlighted, the value signClickPosition holds at
            // start and after each return through the symbol keyboard's back key.
            numKeyboard.setVisibility(View.INVISIBLE);
            signKeyboard.setVisibility(View.VISIBLE);
            signKeyboard.highlightDefaultKey();
            break;
        case NUM_BOARD_CLEAR:
            numKeyboard.pressKey(index);
            editView.deleteLastChar();
            break;
        case NUM_BOARD_COMPLETED:

            numKeyboard.pressKey(index);
            String wifiName = editView.getWifiName();
            String password = editView.getPassword();

            /** For judge whether the password is legal **/
            if (securityType == 3 && password != null && password.length() < 8) {
                Toast.makeText(activity, R.string.wifi_password_length_error,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if ("".equals(password) && securityType == 2) {
                Toast.makeText(activity, R.string.wifi_password_cant_null,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // A new WifiHelper turns WiFi on, then connects with a configuration built from the
            // network name, password and security type.
            WifiHelper wifiHelper = new WifiHelper(context);
            wifiHelper.enableWifi();
            wifiHelper.connect(wifiHelper.buildConfiguration(wifiName, password, securityType));
            returnWifiName(activity, wifiName);
            activity.finish();
            break;
        default:
            // Types the key's text and ends a one-shot shift, so each shift press gives only one
            // upper-case character.
            String content = numKeyboard.pressKey(index);
            numKeyboard.resetShift();
            editView.setPasswordToEditText(content);
            break;
        }
    }

    public void setSignBtnUnPress(int index) {
        signKeyboard.setBtnUnPress(index);
    }

    public void setSignClickPosition(int curPosition) {
        this.signClickPosition = curPosition;
    }

    public void setSignContentByIndex(int index) {
        signClickPosition = index;
        switch (index) {
        // Returns to the letter keyboard and highlights its key 11, the same key that switched to
        // this keyboard.
        case SIGN_BOARD_BACK_INDEX:
            numKeyboard.setVisibility(View.VISIBLE);
            signKeyboard.setVisibility(View.INVISIBLE);
            numKeyboard.selectDefaultKey();
            break;
        case SIGN_BOARD_CLEAR:
            signKeyboard.pressKey(index);
            editView.deleteLastChar();
            break;
        case SIGN_BOARD_COMPLETED:
            signKeyboard.pressKey(index);

            /** Get the wifiname and password. And judge whether the password illegal**/
            String wifiName = editView.getWifiName();
            String password = editView.getPassword();
            // The same checks as on the letter keyboard, with the same toast-and-return on
            // failure.
            if (securityType == 3 && password != null && password.length() < 8) {
                Toast.makeText(activity, R.string.wifi_password_length_error,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if ("".equals(password) && securityType == 2) {
                Toast.makeText(activity, R.string.wifi_password_cant_null,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            WifiHelper wifiHelper = new WifiHelper(context);
            wifiHelper.enableWifi();
            wifiHelper.connect(wifiHelper.buildConfiguration(wifiName, password, securityType));
            returnWifiName(activity, wifiName);
            activity.finish();
            break;
        default:
            // Symbol keys type their text without touching the letter keyboard's shift state.
            String content = signKeyboard.pressKey(index);
            editView.setPasswordToEditText(content);
            break;
        }

    }

    public void setSignKeyBroadSelected(int curPosition) {

        signKeyboard.selectKey(curPosition);
    }

    public void setWifiType(String capabilities) {
        // Turns a capabilities string into the code checked when finishing. It has to be called
        // before the finish key, or the code stays 0 and neither check applies.
        securityType = WifiHelper.getSecurityType(capabilities);
    }
}
