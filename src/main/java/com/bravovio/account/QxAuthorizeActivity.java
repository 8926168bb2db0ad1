/*
 * Sets a bare FrameLayout as the content and swaps authorize fragments into it, giving each the
 * listener id through which AccountStore answers. The public methods let a fragment change
 * screens, go back, and show or hide the loading dialog. onDestroy reports a failure to a caller
 * that is still waiting.
 */
package com.bravovio.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;

import com.bravovio.account.model.ApiUsersAuthorizationResult;

import java.util.List;

/**
 * Hosts the authorize screens. Started by AccountManager.authorize with the id of the waiting
 * caller, or by another app's ACTION_AUTHORIZE request, which gets the chosen account back as
 * this activity's result.
 */
public class QxAuthorizeActivity extends FragmentActivity {
    public static final String EXTRA_LISTENER_ID = "extra_listener_id";
    /**
     * This is the only id showDialogFragment acts on; any other id shows nothing.
     */
    public static final int DIALOG_LOADING = 1;

    /**
     * The id whose callback gets the answer. It is the caller's id from the intent, or, when the
     * intent carries none, the id just registered for resultCallback.
     */
    protected int listenerId;
    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountStore.init(this);
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        setContentView(container);

        // A missing extra reads as 0. addListener counts up from 1, so 0 never names a registered
        // caller and marks a start by another app.
        listenerId = getIntent().getIntExtra(EXTRA_LISTENER_ID, 0);
        if (listenerId == 0) {
            listenerId = AccountStore.addListener(resultCallback);
            // A recreated instance registers a new resultCallback under a new id, but the restored
            // fragments still hold the old id. Rewriting their arguments points them at the new
            // one.
            if (savedInstanceState != null) {
                rebindRestoredFragments();
            }
        }
        // Only a fresh start adds the first fragment; after recreation the fragment manager
        // restores the shown screens.
        if (savedInstanceState == null) {
            Fragment fragment = createAuthorizeFragment();
            Bundle args = new Bundle();
            args.putInt(EXTRA_LISTENER_ID, listenerId);
            fragment.setArguments(args);
            replaceFragment(fragment);
        }
    }

    protected Fragment createAuthorizeFragment() {
        return new AuthorizeFragment();
    }

    private void rebindRestoredFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            Bundle args = fragment == null ? null : fragment.getArguments();
            if (args != null && args.containsKey(EXTRA_LISTENER_ID)) {
                args.putInt(EXTRA_LISTENER_ID, listenerId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The caller from AccountManager.authorize hears onFailure only when the activity
        // finishes, so a recreation keeps it waiting. This instance's own resultCallback is always
        // taken, because the next instance registers a fresh one. A listener that was already
        // answered is gone, so nothing happens.
        if (isFinishing() || getIntent().getIntExtra(EXTRA_LISTENER_ID, 0) == 0) {
            AccountStore.notifyFailure(listenerId);
        }
        super.onDestroy();
    }

    public void showDialogFragment(int id) {
        if (id == DIALOG_LOADING) {
            ProgressDialogFragment dialog = new ProgressDialogFragment();
            dialog.setMessage(R.string.loading);
            dialog.show(getSupportFragmentManager(), ProgressDialogFragment.TAG);
        }
    }

    public void dismissLoading() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
        // This is also false when no dialog is shown.
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    /**
     * Returns to the previous screen, or closes when there is none.
     */
    public void popBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            finish();
        }
    }

    public void replaceFragment(Fragment fragment) {
        // Adds no back-stack entry, so popBackStack then finishes instead of returning.
        // commitAllowingStateLoss lets this run after the state was saved.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment)
                .commitAllowingStateLoss();
    }

    public void addFragmentToBackStack(Fragment fragment) {
        // The back-stack entry lets popBackStack return to the fragment replaced here.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Answers another app's request: the account on success, RESULT_CANCELED otherwise.
     */
    private final AccountManager.AuthorizeCallback resultCallback = new AccountManager.AuthorizeCallback() {
        @Override
        public void onSuccess(ApiUsersAuthorizationResult.AccountInfo account) {
            Intent data = new Intent();
            data.putExtra("user_id", account.userId);
            data.putExtra("token", account.token);
            data.putExtra("nickname", account.nickname);
            data.putExtra("avatar", account.avatar);
            setResult(Activity.RESULT_OK, data);
        }

        @Override
        public void onCancel() {
            setResult(Activity.RESULT_CANCELED);
        }

        // Reached only from onDestroy, so the result set by onSuccess or onCancel, or else the
        // default RESULT_CANCELED, stands.
        @Override
        public void onFailure() {
        }
    };
}
