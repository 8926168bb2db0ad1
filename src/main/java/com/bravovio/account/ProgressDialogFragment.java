/*
 * Shows a progress dialog with a message and reports its dismissal. setMessage writes to the
 * message view once it exists. Before that, it stores the resource id in the arguments, and
 * onActivityCreated applies it after onViewCreated has found the view. onStart sizes the window.
 * Dismissing the dialog removes the fragment and then calls the listener passed to
 * setOnDismissListener, if any.
 */
package com.bravovio.account;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class ProgressDialogFragment extends DialogFragment {

    static final String TAG = ProgressDialogFragment.class.getCanonicalName();

    private float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    // Sizes the dialog to the given share of the screen width, capped at 320dp.
    private void resizeDialog(Context context, double widthRatio) {
        // Before the dialog exists there is no window to size, so nothing happens.
        if (getDialog() == null)
            return;
        final Window window = getDialog().getWindow();
        if (window != null) {
            final WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (layoutParams != null) {
                // Half of a 1080px screen at density 3 is 540px, under the 960px cap, so 540 is
                // used. On a 2560px screen at density 2, 1280 exceeds 640, so 640 is used.
                final int width = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * widthRatio);
                if (width < getDensity(context) * 320.0F)
                    layoutParams.width = width;
                else
                    layoutParams.width = (int) (getDensity(context) * 320.0F);
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);
            }
        }
    }

    private DialogInterface.OnDismissListener dismissListener;

    private DialogInterface.OnDismissListener internalDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // onActivityCreated replaces the dialog's dismiss listener, which the fragment base
            // class otherwise uses to remove itself. So the fragment removes itself here first,
            // allowing state loss, then forwards the event.
            ProgressDialogFragment.this.dismissAllowingStateLoss();
            if (dismissListener != null) {
                dismissListener.onDismiss(dialogInterface);
            }
        }
    };

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
    }

    private TextView messageView;

    private View contentView;

    private int messageResId;

    public void setMessageResId(int resId) {
        messageResId = resId;
    }

    public void setMessage(int resId) {
        // messageView is only set once onViewCreated has run. Before that, the id waits in the
        // arguments.
        if (messageView != null) {
            messageView.setText(resId);
        } else {
            if (null == this.getArguments()) {
                this.setArguments(new Bundle());
            }
            this.getArguments().putInt("DIALOG_MESSAGE", resId);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set after super.onActivityCreated, so this listener replaces the one the base class
        // installed.
        getDialog().setOnDismissListener(internalDismissListener);
        if (getArguments() == null)
            return;
        // Both reads use the same key. When setMessage stored an int, getString finds no string
        // and is skipped, and a positive resId is shown. When a string is stored, getInt gives 0
        // and only the text is shown.
        String str = getArguments().getString("DIALOG_MESSAGE");
        int resId = getArguments().getInt("DIALOG_MESSAGE");
        if (!TextUtils.isEmpty(str)) {
            messageView.setText(str);
        }
        if (resId > 0) {
            messageView.setText(resId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog has no title and uses the KanKanDialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.KanKanDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the DialogFragment places the returned view in the dialog.
        contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_progress, null);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists by onStart, so sizing it to half the screen width works here.
        resizeDialog(getActivity(), 0.5D);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Looked up here because onActivityCreated, which runs later, writes the stored message
        // into this view.
        messageView = ((TextView) this.contentView.findViewById(R.id.progress_text));
    }
}
