/*
 * Base class for the SDK's screen fragments. It keeps one reusable loading dialog per fragment and
 * a process-wide registry that maps int keys to listener objects. Subclasses read a key from their
 * arguments, look up the listener with getItem, and remove it with unregister when their view is
 * destroyed.
 */
package com.sysato.tv.tvsdk.truecolor.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseArray;

import com.sysato.tv.tvsdk.truecolor.login2.MessageDialog;

public class BaseDialogFragment extends Fragment {

    /**
     * Only ever assigned a MessageDialog here, which is why showLoading can cast it. It is set
     * back to null only after a dismiss that succeeds.
     */
    private Dialog dialog;

    public void showLoading(String msg, boolean isCancelable,
                            DialogInterface.OnCancelListener onCancelListener) {
        // The first call creates the dialog. Later calls reuse it and only update the message,
        // cancelability and cancel listener. A cancel listener is attached only when the dialog is
        // cancelable.
        if (dialog == null) {
            dialog = new MessageDialog(getActivity());
            ((MessageDialog) dialog).setMessage(msg);
            dialog.setCancelable(isCancelable);
            if (isCancelable) {
                dialog.setOnCancelListener(onCancelListener);
            }
        } else {
            dialog.setCancelable(isCancelable);
            if (isCancelable) {
                dialog.setOnCancelListener(onCancelListener);
            }
            ((MessageDialog) dialog).setMessage(msg);
        }
        if (dialog != null)
            dialog.show();

    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Static, so every fragment in the process shares these entries. Keys come from a counter that
     * counts up from 0.
     */
    private static SparseArray<Object> map = new SparseArray<>();

    private static int index = 0;

    public static Object getItem(int key) {
        return map.get(key);
    }

    public static int register(Object item) {
        int key = index++;
        map.put(key, item);
        return key;
    }

    protected static void unregister(int key) {
        map.remove(key);
    }

    public void dismissDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
