/*
 * Shows the first stored account, the app names it has already authorized, and a title naming the
 * requesting app, with a button to authorize. The host must be a QxAuthorizeActivity: onAttach
 * stores it, onCreateView builds an AuthorizeView, and onActivityCreated fills that view.
 * Authorize sends the selected account's tokens to AuthorizationClient. On success it notifies
 * AccountStore and finishes. On error code -1001 it removes the account and swaps in
 * AccountChooserFragment, or cancels if no accounts are left. The choose button pushes the chooser
 * onto the back stack, carrying the same listener id.
 */
package com.bravovio.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bravovio.account.model.ApiUsersAuthorizationResult;
import com.bravovio.account.view.AuthorizeView;
import com.bravovio.image.ImageLoader;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

import java.util.List;

public class AuthorizeFragment extends Fragment {

    private int listenerId;
    private QxAuthorizeActivity activity;
    private List<Account> accounts;
    private AuthorizeView contentView;
    /**
     * Always the first account in the store, or null when there are none. With null the authorize
     * button does nothing.
     */
    private Account selectedAccount;

    /**
     * The selected account's appNames. AppNameAdapter lists them and shows no rows while this is
     * null.
     */
    private List<String> scopes;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            listenerId = args.getInt("extra_listener_id");
        }
        contentView.chooseAccountButton.setOnClickListener(chooseAccountClickListener);
        accounts = AccountStore.getAccounts();
        if (accounts != null && !accounts.isEmpty()) {
            // Only the first account is preselected. Picking another goes through
            // AccountChooserFragment.
            selectedAccount = AccountStore.getAccounts().get(0);
        }
        if (selectedAccount != null) {
            scopes = selectedAccount.appNames;
            ImageLoader.loadImage(selectedAccount.imageUrl, contentView.accountItem.avatarView, R.drawable.avatar_default);
            contentView.accountItem.idView.setText(getResources().getString(R.string.qx_id, selectedAccount.accountId));
            contentView.accountItem.nameView.setText(selectedAccount.nickname);
        }
        contentView.authorizeButton.setOnClickListener(authorizeClickListener);
        RecyclerView appNameList = contentView.appNameList;
        appNameList.setHasFixedSize(true);
        appNameList.setLayoutManager(new LinearLayoutManager(activity));
        appNameList.setAdapter(new AppNameAdapter());
        appNameList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The choose button is hidden when the list is null or holds exactly one account.
        if (accounts == null || accounts.size() == 1) {
            contentView.chooseAccountButton.setVisibility(View.GONE);
        } else {
            contentView.chooseAccountButton.setVisibility(View.VISIBLE);
        }
        // The title is formatted with the app label that AccountStore returns for the host
        // activity.
        contentView.titleView.setText(getString(R.string.tv_authorize, AccountStore.getAppLabel(activity)));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (QxAuthorizeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code rather than inflated. onActivityCreated reaches its child
        // views through these fields.
        contentView = new AuthorizeView(getActivity());
        return contentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    private View.OnClickListener authorizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (selectedAccount != null) {
                activity.showDialogFragment(1);
                AuthorizationClient.requestAuthorization(activity, selectedAccount.tokens, new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse apiResponse) {
                        // activity is null after onDetach, so a response that arrives late is
                        // dropped whole.
                        if (activity != null) {
                            activity.dismissLoading();
                            if (apiResponse != null
                                    && apiResponse.data instanceof ApiUsersAuthorizationResult) {
                                ApiUsersAuthorizationResult result = (ApiUsersAuthorizationResult) apiResponse.data;
                                // Success needs both the status "success" and a non-null
                                // accountInfo. The listener then gets the account info and the
                                // activity finishes.
                                if ("success".equals(result.status) && result.accountInfo != null) {
                                    AccountStore.notifySuccess(listenerId, result.accountInfo);
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(result.errorMessage)) {
                                        Toast.makeText(activity, result.errorMessage, Toast.LENGTH_SHORT).show();
                                    }
                                    // On -1001 the selected account is deleted. If any remain,
                                    // this screen is replaced by the chooser under the same
                                    // listener id; if none remain, the listener is cancelled and
                                    // the activity finishes.
                                    if (result.errorCode == -1001) {
                                        AccountStore.removeAccount(activity, selectedAccount);
                                        accounts = AccountStore.getAccounts();
                                        if (accounts != null && accounts.size() >= 1) {
                                            AccountChooserFragment chooser = new AccountChooserFragment();
                                            Bundle args = new Bundle();
                                            args.putInt("extra_listener_id", listenerId);
                                            chooser.setArguments(args);
                                            activity.replaceFragment(chooser);
                                        } else {
                                            AccountStore.notifyCancel(listenerId);
                                            if (activity != null) {
                                                activity.finish();
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A null response, or data of any other type, is shown as a
                                // network error and the screen stays.
                                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }
    };

    private View.OnClickListener chooseAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The chooser gets the same listener id, so its result reaches the same caller. Being
            // on the back stack, its back-key handling returns here.
            AccountChooserFragment chooser = new AccountChooserFragment();
            Bundle args = new Bundle();
            args.putInt("extra_listener_id", listenerId);
            chooser.setArguments(args);
            activity.addFragmentToBackStack(chooser);
        }
    };

    private class AppNameViewHolder extends RecyclerView.ViewHolder {

        TextView appNameView;

        AppNameViewHolder(View itemView) {
            super(itemView);
            appNameView = (TextView) itemView.findViewById(R.id.tv_appname);
        }
    }

    private class AppNameAdapter extends RecyclerView.Adapter<AppNameViewHolder> {

        @Override
        public int getItemCount() {
            return scopes == null ? 0 : scopes.size();
        }

        @Override
        public void onBindViewHolder(AppNameViewHolder h, int position) {
            String appName = scopes.get(position);
            // Each row is the has_authorization string filled with one app name.
            h.appNameView.setText(getResources().getString(R.string.has_authorization, appName));
        }

        @Override
        public AppNameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.item_appnames_layout, parent, false);
            return new AppNameViewHolder(itemView);
        }
    }
}
