/*
 * Wraps a RegisterView in a title-less, transparent, wrap-content dialog and relays its events.
 * The view's return click and the BACK key both call the BackListener and then dismiss the dialog,
 * and the view's complete click is passed on unchanged to the CompleteListener. The listeners are
 * called without null checks, so both need to be set before the dialog is shown.
 */
package com.sysato.tv.tvsdk.truecolor.login2;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class LoginDialog extends Dialog{
    public RegisterView panel;
    private static String TAG=RegisterView.class.getCanonicalName();

    BackListener backListener;
    CompleteListener completeListener;
    /**
     * requestWindowFeature runs before setContentView, because a window feature cannot be
     * requested once content is set.
     */
    LoginDialog(Context context){
        super(context);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        panel=new RegisterView(context);
        setContentView(panel);
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        // Routes the panel's clicks through the inner listeners below, so the dialog can dismiss
        // itself before or alongside calling outward.
        panel.setReturnClick(returnClickListener);
        panel.setCompleteClick(completeClickListener);

    }

    public void setBackListener(BackListener listener){
        backListener=listener;
    }
    public void setCompleteListener(CompleteListener listener){
        completeListener=listener;
    }

    /**
     * Returns true for every event, so no key reaches Dialog's default handling. Only key-down
     * events while showing are forwarded to the panel. BACK calls backListener and dismisses
     * before the panel also receives the event.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isShowing()) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        backListener.onBack();
                        dismiss();
                        break;
                    default:break;
                }
                panel.dispatchKeyEvent(event);

            }
        }

        return true;
    }

    public interface BackListener {
        public void onBack();
    }
    public interface  CompleteListener{
        public void onComplete(RegisterView view, String nick, String username, String password, String confirm);
    }
    private RegisterView.ReturnListener returnClickListener=new RegisterView.ReturnListener() {
        @Override
        public void onReturn() {
            backListener.onBack();
            dismiss();
        }
    };
    private RegisterView.CompleteListener completeClickListener=new RegisterView.CompleteListener() {
        @Override
        public void onComplete(RegisterView view, String nick, String username, String password, String confirm) {
            completeListener.onComplete(view, nick, username, password,confirm);
        }
    };

}
