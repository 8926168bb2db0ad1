/*
 * Presents a child-lock code entry of four digit cells plus two buttons, all operated by D-pad.
 * Builder.create inflates the layout, fills in title, message and buttons, and stores the digit
 * rows and the selectable views in static arrays that the dialog's key handling then reads.
 * dispatchKeyEvent walks a selection index over those views: indices 0 to 3 are digits, 4 the
 * positive button and 5 the negative one. Up and Down change the selected digit or swap between
 * buttons, and Enter clicks a selected button, whose listener receives the code read from the four
 * digit cells.
 */
package com.sysato.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.tvboy.R;

public class LockDialog extends Dialog
{
    private static int digitCount = 4;
    /**
     * These arrays are static and shared by every LockDialog, so calling create again replaces the
     * views that a previously built dialog would use.
     */
    private static LinearLayout[] codeRows = null;
    private static View[] keyViews = null;
    private static Button positiveButton = null;
    private static Button negativeButton = null;
    /**
     * selectedIndex persists between key presses and mirrors which keyViews entry is selected;
     * focusOnDigits, currentDigit and currentDigitView are recomputed on each press.
     */
    private boolean focusOnDigits = true;
    private int selectedIndex = 0;
    private int currentDigit = 0;
    private TextView currentDigitView = null;
    public LockDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder
    {
        private Context context;
        private ButtonListener negativeListener;
        private String negativeText;
        private String message;
        private ButtonListener positiveListener;
        private String positiveText;
        private String title;
        private String code = null;

        public Builder(Context context)
        {
            this.context = context;
        }

        private String readCode()
        {
            // Concatenates the text of the four lock_code cells in row order; digits 1, 2, 0 and 7
            // give "1207".
            this.code = "";
            for (int i = 0; i < digitCount; i++)
            {
                TextView codeView = (TextView)codeRows[i].findViewById(R.id.lock_code);
                this.code += codeView.getText().toString();
            }
            return this.code;
        }

        public LockDialog create()
        {
            final LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LockDialog dialog = new LockDialog(this.context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.children_lock_view, null);
            dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView titleView = (TextView)layout.findViewById(R.id.title);
            if (TextUtils.isEmpty(this.title))
            {
                titleView.setVisibility(View.GONE);
            }
            else
            {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(this.title);
            }
            positiveButton = ((Button)layout.findViewById(R.id.positive_view));
            if (this.positiveText != null)
            {
                positiveButton.setText(this.positiveText);
                if (this.positiveListener != null)
                    positiveButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // which is -1 here and -2 for the negative button, and the code is
                            // read at click time, so it reflects the digits shown then.
                            LockDialog.Builder.this.positiveListener.onButtonClick(dialog, -1, LockDialog.Builder.this.readCode());
                        }
                    });
            }
            else
            {
                positiveButton.setVisibility(View.GONE);
            }
            negativeButton = ((Button)layout.findViewById(R.id.negative_view));
            if (this.negativeText != null)
            {
                negativeButton.setText(this.negativeText);
                if (this.negativeListener != null)
                    negativeButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            LockDialog.Builder.this.negativeListener.onButtonClick(dialog, -2, LockDialog.Builder.this.readCode());
                        }
                    });
            }
            else
            {
                negativeButton.setVisibility(View.GONE);
            }
            TextView messageView = (TextView)layout.findViewById(R.id.message);
            if (this.message != null)
            {
                messageView.setText(this.message);
                messageView.setVisibility(View.VISIBLE);
            }
            else
            {
                messageView.setVisibility(View.GONE);
            }
            LinearLayout codeLayout = (LinearLayout)layout.findViewById(R.id.code_view);
            // The code_view layout should have four children: readCode and the digit keys use rows
            // 0 to 3, slots 4 and 5 of keyViews are then overwritten with the buttons, and more
            // than six children would overflow keyViews.
            int childCount = codeLayout.getChildCount();
            codeRows = new LinearLayout[childCount];
            keyViews = new View[6];
            for (int j = 0; j < childCount; j++)
            {
                codeRows[j] = ((LinearLayout)codeLayout.getChildAt(j));
                keyViews[j] = codeLayout.getChildAt(j);
            }
            keyViews[4] = positiveButton;
            keyViews[5] = negativeButton;
            // The first digit starts selected; the buttons are made unfocusable so only their
            // selected state marks them.
            keyViews[0].setSelected(true);
            keyViews[0].requestFocus();
            keyViews[4].setSelected(false);
            keyViews[5].setSelected(false);
            keyViews[4].setFocusable(false);
            keyViews[5].setFocusable(false);
            return dialog;
        }

        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(String text, ButtonListener listener)
        {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, ButtonListener listener)
        {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }
    }

    public interface ButtonListener
    {
        void onButtonClick(DialogInterface dialog, int which, String code);
    }


    private void decrementDigit()
    {
        this.currentDigitView = ((TextView)codeRows[this.selectedIndex].findViewById(R.id.lock_code));
        // Integer.parseInt expects the cell to hold a single digit; the value wraps downward, so 0
        // becomes 9.
        this.currentDigit = Integer.parseInt(this.currentDigitView.getText().toString());
        this.currentDigit -= 1;
        if (this.currentDigit < 0)
            this.currentDigit = 9;
        this.currentDigitView.setText(String.valueOf(this.currentDigit));
    }

    private void incrementDigit()
    {
        // Wraps upward, so 9 becomes 0.
        this.currentDigitView = ((TextView)codeRows[this.selectedIndex].findViewById(R.id.lock_code));
        this.currentDigit = Integer.parseInt(this.currentDigitView.getText().toString());
        this.currentDigit += 1;
        if (this.currentDigit > 9)
            this.currentDigit = 0;
        this.currentDigitView.setText(String.valueOf(this.currentDigit));
    }

    private void moveFocusNext()
    {
        keyViews[this.selectedIndex].setSelected(false);
        // Right cycles 0, 1, 2, 3, 4 and back to 0; from the negative button at 5 it also returns
        // to 0.
        if ((this.selectedIndex != 4) && (this.selectedIndex != 5))
            this.selectedIndex += 1;
        else
            this.selectedIndex = 0;
        keyViews[this.selectedIndex].setSelected(true);
    }

    private void moveFocusPrev()
    {
        keyViews[this.selectedIndex].setSelected(false);
        // Left from the first digit jumps to the positive button at 4; from either button, 4 or 5,
        // it goes to the last digit at 3.
        if (this.selectedIndex == 0)
            this.selectedIndex = 4;
        else if (this.selectedIndex == 5)
            this.selectedIndex = 3;
        else
            this.selectedIndex -= 1;
        keyViews[this.selectedIndex].setSelected(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Returning true for every event consumes all keys, including key-up and Back, so Back is
        // handled here by dismissing.
        if (action == KeyEvent.ACTION_DOWN)
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_BACK:
                    dismiss();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // On a button, Up and Down both swap the selection to the other button and set
                    // selectedIndex to match, keeping it in step with keyViews.
                    if (selectedIndex < 4)
                        focusOnDigits = true;
                    else
                        focusOnDigits = false;
                    if (focusOnDigits)
                        incrementDigit();
                    else if (positiveButton.isSelected())
                    {
                        selectedIndex = 5;
                        positiveButton.setSelected(false);
                        negativeButton.setSelected(true);
                    }
                    else if (negativeButton.isSelected())
                    {
                        selectedIndex = 4;
                        positiveButton.setSelected(true);
                        negativeButton.setSelected(false);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (selectedIndex < 4)
                        focusOnDigits = true;
                    else
                        focusOnDigits = false;
                    if (focusOnDigits)
                        decrementDigit();
                    else if (positiveButton.isSelected())
                    {
                        selectedIndex = 5;
                        positiveButton.setSelected(false);
                        negativeButton.setSelected(true);
                    }
                    else if (negativeButton.isSelected())
                    {
                        selectedIndex = 4;
                        positiveButton.setSelected(true);
                        negativeButton.setSelected(false);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    moveFocusPrev();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    moveFocusNext();
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Enter acts only on the buttons; on a digit it does nothing.
                    if (selectedIndex >= 4)
                        keyViews[selectedIndex].performClick();
                    break;
                default:
                    break;
            }
        return true;
    }

}
