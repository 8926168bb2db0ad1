/*
 * Drives a child-lock code flow built from chained dialogs and keeps the code and an unlocked flag
 * in LocalStore. requestUnlock asks for the stored code, or, when none exists, offers to set one
 * or to skip. requestModify checks the old code before a new one is set. Each step opens the next
 * dialog from a button click. showMessageDialog and showInputDialog each keep at most one dialog
 * of their kind alive by dismissing the previous one. The listener, the pending new code and both
 * dialogs live in static fields, so a second flow started before the first ends replaces the first
 * one's listener and dialogs.
 */
package com.sysato.tv.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.sysato.tv.dialog.LockDialog;
import com.sysato.tv.dialog.TipsDialog;
import com.sysato.tvboy.R;
import com.bravovio.util.LocalStore;

public class ChildrenLock {

    /**
     * Within this class only true is ever written here, either on a correct code or on skipping
     * set-up; clearing it is left to outside callers of setUnlocked.
     */
    private static String unlockedKey = "pre_children_lock_has_unlock";
    private static String alwaysUnlockedKey = "pre_children_lock_always_has_unlock";
    /**
     * Set by requestUnlock and requestModify. The correct-code path clears it after one call; the
     * skip path leaves it set.
     */
    private static UnlockListener unlockListener;
    // cache of password
    private static String pendingPassword = null;

    /**
     * The current message dialog; showMessageDialog dismisses it before creating a replacement.
     */
    static TipsDialog messageDialog = null;
    private static LockDialog inputDialog = null;

    public interface UnlockListener {
        void onUnlocked();
    }

    /**
     * Whether a code is stored picks the path. With a code, the enter-code dialog opens. Without
     * one, a set-up prompt opens whose skip button unlocks at once.
     */
    public static void requestUnlock(Activity activity, UnlockListener listener) {
        unlockListener = listener;

        if (hasCode(activity)) {
            showEnterCodeDialog(activity);
        } else {
            showSetUpWithSkip(activity);
        }
    }

    /**
     * With a code stored, the user must confirm the reset and pass the old code first. Without
     * one, the flow goes straight to the set-up prompt, which offers no skip.
     */
    public static void requestModify(Activity activity, UnlockListener listener) {
        unlockListener = listener;

        if (hasCode(activity)) {
            showResetConfirm(activity);
        } else {
            showSetUpDialog(activity);
        }
    }

    public static boolean isUnlocked(Context context) {
        return LocalStore.getBoolean(context, unlockedKey, false);
    }

    public static void setUnlocked(Context context, boolean value) {
        LocalStore.putBoolean(context, unlockedKey, value);
    }

    private static void saveCode(Context context, String content) {
        LocalStore.putString(context, "pre_children_lock_code", content);
    }

    /**
     * A missing key and an empty stored value both count as no code.
     */
    private static boolean hasCode(Context context) {
        String code = LocalStore.getString(context, "pre_children_lock_code", "");
        return !TextUtils.isEmpty(code);
    }

    private static String loadCode(Context context) {
        return LocalStore.getString(context, "pre_children_lock_code", "");
    }

    /**
     * Dismisses the previous message dialog before showing the new one, so message dialogs do not
     * stack; a null builder only dismisses.
     */
    private static void showMessageDialog(TipsDialog.Builder builder) {
        if (messageDialog != null) {
            messageDialog.dismiss();
        }

        if (builder != null) {
            messageDialog = builder.create();
            messageDialog.show();
        }
    }

    /**
     * Only dismisses; the field keeps its reference until the next showMessageDialog replaces it.
     */
    private static void dismissMessageDialog() {
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
    }

    /**
     * Applies the same one-at-a-time rule as showMessageDialog, but for the code-entry LockDialog.
     */
    private static void showInputDialog(LockDialog.Builder builder) {
        if (inputDialog != null) {
            inputDialog.dismiss();
        }

        if (builder != null) {
            inputDialog = builder.create();
            inputDialog.show();
        }
    }

    private static void dismissInputDialog() {
        if (inputDialog != null) {
            inputDialog.dismiss();
        }
    }

    private static String getString(Activity activity, int stringId) {
        return activity.getResources().getString(stringId);
    }

    /**
     * Set-up prompt without a skip button, shown by requestModify when no code exists. Cancel
     * closes it and no listener runs; the positive button opens new-code entry.
     */
    public static void showSetUpDialog(final Activity activity) {
        TipsDialog.Builder builder = new TipsDialog.Builder(activity);
        builder.setTitle(getString(activity, R.string.dia_children_lock));
        builder.setMessage(getString(activity, R.string.dia_set_up_child_lock));
        builder.setNegativeButton(
                getString(activity, R.string.dia_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissMessageDialog();
                    }
                });
        builder.setPositiveButton(
                getString(activity, R.string.dia_determine),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The input dialog opens first. dialog.dismiss() then closes this message
                        // dialog, which showInputDialog does not touch because it tracks only
                        // input dialogs.
                        showSetNewPassword(activity);

                        dialog.dismiss();
                    }
                });

        showMessageDialog(builder);
    }

    /**
     * Set-up prompt shown by requestUnlock when no code exists; its skip button marks the lock
     * unlocked and fires the listener without setting any code.
     */
    public static void showSetUpWithSkip(final Activity activity) {
        TipsDialog.Builder builder = new TipsDialog.Builder(activity);
        builder.setTitle(getString(activity, R.string.dia_children_lock));
        builder.setMessage(getString(activity, R.string.dia_set_up_child_lock));
        builder.setNegativeButton(
                getString(activity, R.string.dia_jump_over),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissMessageDialog();
                        // Without a listener, the skip only closes the dialog and the unlocked
                        // flag stays unchanged.
                        if (unlockListener != null) {
                            setUnlocked(activity, true);
                            unlockListener.onUnlocked();
                        }
                    }
                });
        builder.setPositiveButton(
                getString(activity, R.string.dia_determine),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSetNewPassword(activity);

                        dialog.dismiss();
                    }
                });

        showMessageDialog(builder);
    }


    /**
     * First of two entries for a new code. It is reached from both set-up prompts, from
     * showPrompt's positive button and after the old code has been checked.
     */
    private static void showSetNewPassword(final Activity activity) {
        // 修改密码

        LockDialog.Builder builder = new LockDialog.Builder(activity);
        builder.setTitle(getString(activity, R.string.dia_children_lock));
        builder.setMessage(getString(activity, R.string.dia_please_set_children_lock));
        builder.setNegativeButton(
                getString(activity, R.string.dia_cancel),
                new LockDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int which, String text) {
                        dismissInputDialog();
                    }
                });
        builder.setPositiveButton(
                getString(activity, R.string.dia_next_step),
                new LockDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int which, String text) {
                        // "0000" is refused: the entry dialog closes and showPrompt offers to
                        // start over. Any other text, including an empty one, is kept in
                        // pendingPassword. On that branch the confirm dialog replaces this one
                        // through showInputDialog, so no explicit dismiss is needed.
                        if (text.equals("0000")) {
                            dismissInputDialog();
                            showPrompt(activity, getString(activity, R.string.dia_can_not_set_default_password));
                        } else {
                            pendingPassword = text;

                            showConfirmPassword(activity);
                        }
                    }
                });

        showInputDialog(builder);
    }

    /**
     * Second entry of a new code. A match with pendingPassword saves it and shows success. A
     * mismatch shows showPrompt, whose positive button restarts from the first entry, not from
     * this one.
     */
    public static void showConfirmPassword(final Activity activity) {
        // 确认密码

        LockDialog.Builder builder = new LockDialog.Builder(activity);
        builder.setTitle(getString(activity, R.string.dia_children_lock));
        builder.setMessage(getString(activity, R.string.dia_please_confirm_password_again));
        builder.setNegativeButton(
                getString(activity, R.string.dia_cancel),
                new LockDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int which, String text) {
                        dismissInputDialog();
                    }
                });
        builder.setPositiveButton(
                getString(activity, R.string.dia_determine),
                new LockDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int which, String text) {
                        dismissInputDialog();
                        // Saving here overwrites any old code. The unlocked flag and the listener
                        // are left untouched, so set-up and modify flows end at the success
                        // message without calling onUnlocked.
                        if (pendingPassword.equals(text)) {
                            saveCode(activity, text);

                            showSetSuccess(activity);
                        } else {
                            showPrompt(activity, getString(activity, R.string.dia_please_re_enter));
                        }
                    }
                });

        showInputDialog(builder);
    }

    /**
     * Sets no buttons here, only a title and a message; it is the last dialog of both set-up and
     * reset.
     */
    public static void showSetSuccess(Activity activity) {
        TipsDialog.Builder builder = new TipsDialog.Builder(activity);
        builder.setTitle(getString(activity, R.string.dia_children_lock));
        builder.setMessage(getString(activity, R.string.dia_lock_set_up_successfully));

        showMessageDialog(builder);
    }

    /**
     * Notice reused after a refused or mismatched code; its positive button always restarts
     * new-code entry, whatever message it showed.
     */
    public static void showPrompt(Activity activity, String message) {
        TipsDialog.Builder builder = new TipsDialog.Builder(activity);
        builder.setTitle(getString(activity, R.string.dia_children_lock));
        builder.setMessage(message);
        builder.setNegativeButton(
                getString(activity, R.string.dia_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissMessageDialog();
                    }
                });
        builder.setPositiveButton(
                getString(activity, R.string.dia_determine),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSetNewPassword(activity);
                        dialog.dismiss();
                    }
                });

        showMessageDialog(builder);
    }

    /**
     * Code check for requestUnlock. The stored code is read at click time, so it is the current
     * stored value that gets compared.
     */
    public static void showEnterCodeDialog(final Activity activity) {
        LockDialog.Builder builder = new LockDialog.Builder(activity);
        builder.setTitle(getString(activity, R.string.dia_children_lock));
        builder.setMessage(getString(activity, R.string.dia_please_set_children_lock_code));
        builder.setNegativeButton(
                getString(activity, R.string.dia_cancel),
                new LockDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int which, String text) {
                        dismissInputDialog();
                    }
                });
        builder.setPositiveButton(
                getString(activity, R.string.dia_determine),
                new LockDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int which, String text) {
                        String code = loadCode(activity);
                        dismissInputDialog();

                        // On a match, the flag is set before the listener runs, and the listener
                        // is then cleared so it runs once per request. A wrong code leads to a
                        // retry prompt that reopens this dialog.
                        if (code.equals(text)) {
                            setUnlocked(activity, true);
                            if (unlockListener != null) {
                                unlockListener.onUnlocked();

                                unlockListener = null;
                            }
                        } else {
                            showWrongPassword(activity);
                        }
                    }
                });

        showInputDialog(builder);
    }

    /**
     * Retry prompt after a wrong unlock code. Its re-enter button reopens showEnterCodeDialog with
     * the same listener still set.
     */
    public static void showWrongPassword(final Activity activity) {
        showRetryPrompt(activity, R.string.dia_lock_password_input_incorrect, new Runnable() {
            @Override
            public void run() {
                showEnterCodeDialog(activity);
            }
        });
    }

    /** A wrong-code prompt: Cancel closes it; Re-enter runs retry, then closes it. */
    private static void showRetryPrompt(Activity activity, int messageId, final Runnable retry) {
        TipsDialog.Builder builder = new TipsDialog.Builder(activity);
        builder.setTitle(getString(activity, R.string.dia_children_lock));
        builder.setMessage(getString(activity, messageId));
        builder.setNegativeButton(
                getString(activity, R.string.dia_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissMessageDialog();
                    }
                });
        builder.setPositiveButton(
                getString(activity, R.string.dia_re_enter),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // retry opens an input dialog, which does not replace this message dialog,
                        // so this one is dismissed explicitly afterwards.
                        retry.run();
                        dialog.dismiss();
                    }
                });
        showMessageDialog(builder);
    }

    /**
     * First step of requestModify when a code is stored; confirming moves on to checking the old
     * code.
     */
    public static void showResetConfirm(final Activity activity) {
        TipsDialog.Builder builder = new TipsDialog.Builder(activity);
        builder.setTitle(getString(activity, R.string.dia_children_lock));
        builder.setMessage(getString(activity, R.string.dia_sure_reset_lock_password));
        builder.setNegativeButton(
                getString(activity, R.string.dia_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissMessageDialog();
                    }
                });
        builder.setPositiveButton(
                getString(activity, R.string.dia_determine),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showVerifyOldPassword(activity);
                        dialog.dismiss();
                    }
                });
        showMessageDialog(builder);
    }

    /**
     * Same retry prompt as showWrongPassword but with its own message, and it loops back to
     * old-code entry.
     */
    private static void showWrongOldPassword(final Activity activity) {
        showRetryPrompt(activity, R.string.dia_password_input_incorrect, new Runnable() {
            @Override
            public void run() {
                showVerifyOldPassword(activity);
            }
        });
    }

    /**
     * Checks the current code before a new one may be set. A match goes straight to new-code
     * entry, which replaces this dialog through showInputDialog. A mismatch closes this dialog and
     * offers a retry.
     */
    public static void showVerifyOldPassword(final Activity activity) {
        LockDialog.Builder builder = new LockDialog.Builder(activity);
        builder.setTitle(getString(activity, R.string.dia_children_lock));
        builder.setMessage(getString(activity, R.string.dia_please_enter_old_password));
        builder.setNegativeButton(
                getString(activity, R.string.dia_cancel),
                new LockDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int which, String text) {
                        dismissInputDialog();
                    }
                });
        builder.setPositiveButton(
                getString(activity, R.string.dia_next_step),
                new LockDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int which, String text) {
                        String password = loadCode(activity);
                        if (!text.equals(password)) { // 错误
                            dismissInputDialog();

                            showWrongOldPassword(activity);
                        } else {
                            showSetNewPassword(activity);
                        }
                    }
                });

        showInputDialog(builder);
    }

}
