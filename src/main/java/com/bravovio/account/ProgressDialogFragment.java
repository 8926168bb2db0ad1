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

    private float getDensity(Context paramContext) {
        return paramContext.getResources().getDisplayMetrics().density;
    }

    // Sizes the dialog to the given share of the screen width, capped at 320dp.
    private void resizeDialog(Context paramContext, double paramDouble) {
        if (getDialog() == null)
            return;
        final Window localWindow = getDialog().getWindow();
        if (localWindow != null) {
            final WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
            if (localLayoutParams != null) {
                final int i = (int) (localWindow.getWindowManager().getDefaultDisplay().getWidth() * paramDouble);
                if (i < getDensity(paramContext) * 320.0F)
                    localLayoutParams.width = i;
                else
                    localLayoutParams.width = (int) (getDensity(paramContext) * 320.0F);
                localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                localWindow.setAttributes(localLayoutParams);
            }
        }
    }

    private DialogInterface.OnDismissListener dismissListener;

    private DialogInterface.OnDismissListener internalDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            ProgressDialogFragment.this.dismissAllowingStateLoss();
            if (dismissListener != null) {
                dismissListener.onDismiss(dialogInterface);
            }
        }
    };

    public void setOnDismissListener2(DialogInterface.OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
    }

    private TextView messageView;

    private View contentView;

    private int messageResId;

    public void setMessageResId(int paramInt) {
        messageResId = paramInt;
    }

    public void setMessage(int paramInt) {
        if (messageView != null) {
            messageView.setText(paramInt);
        } else {
            if (null == this.getArguments()) {
                this.setArguments(new Bundle());
            }
            this.getArguments().putInt("DIALOG_MESSAGE", paramInt);
        }
    }

    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        getDialog().setOnDismissListener(internalDismissListener);
        if (getArguments() == null)
            return;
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
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setStyle(1, R.style.KanKanDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle paramBundle) {
        contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_progress, null);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        resizeDialog(getActivity(), 0.5D);
    }

    @Override
    public void onViewCreated(View paramView, Bundle paramBundle) {
        messageView = ((TextView) this.contentView.findViewById(R.id.progress_text));
    }
}
