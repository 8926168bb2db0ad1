/*
 * Shows the first stored account (avatar, id and nickname) and the app names it carries, and lets
 * the user confirm authorization, switch account or log in another way. Confirm sends the
 * account's tokens through AuthorizationClient; on success the accountInfo goes to AccountStore
 * under the listener id and the activity closes. Error -1001 removes the account and then either
 * replaces this screen with AccountListFragment, if accounts remain, or cancels and closes.
 * Switching pushes an AccountListFragment onto the back stack with the same listener id. All
 * wiring happens in onActivityCreated, after onCreateView has built contentView.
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
import com.bravovio.account.view.TvStationAuthorizeView;
import com.bravovio.image.ImageLoader;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

import java.util.List;

public class AuthorizeFragment2 extends Fragment {

    private TvStationAuthorizeView contentView;

    /**
     * Set in onAttach and null after onDetach; the authorization callback checks it.
     */
    private QxTvAuthorizeActivity activity;

    private List<Account> accounts;

    /**
     * Taken from currentAccount; a null list makes the adapter empty.
     */
    private List<String> appNames;

    /**
     * The first stored account, or null when there is none, in which case Confirm does nothing.
     */
    private Account currentAccount;
    private int listenerId;

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null != currentAccount) {
                activity.showDialogFragment(1);
                AuthorizationClient.requestAuthorization(activity, currentAccount.tokens,new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        // A response that arrives after onDetach is ignored entirely.
                        if (null != activity) {
                            activity.dismissLoading();
                            if (null != response && response.data instanceof ApiUsersAuthorizationResult) {
                                ApiUsersAuthorizationResult result = (ApiUsersAuthorizationResult) response.data;
                                // Success needs both status "success" and a non-null accountInfo.
                                if ("success".equals(result.status) && null != result.accountInfo) {
                                    AccountStore.notifySuccess(listenerId, result.accountInfo);
                                    if (null != activity) {
                                        activity.finish();
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(result.errorMessage)) {
                                        Toast.makeText(activity, result.errorMessage, Toast.LENGTH_SHORT).show();
                                    }
                                    // Only -1001 removes the account; other codes just show the
                                    // error message.
                                    if (result.errorCode == -1001) {
                                        AccountStore.removeAccount(activity, currentAccount);
                                        accounts = AccountStore.getAccounts();
                                        // replaceFragment is used here, not the back stack, so the
                                        // list takes the place of this screen for the remaining
                                        // accounts.
                                        if (null != accounts && accounts.size() >= 1) {
                                            AccountListFragment accountSelectFragment = new AccountListFragment();

                                            Bundle args = new Bundle();
                                            args.putInt("extra_listener_id", listenerId);
                                            accountSelectFragment.setArguments(args);
                                            activity.replaceFragment(accountSelectFragment);
                                        } else {
                                            AccountStore.notifyCancel(listenerId);
                                            if (null != activity) {
                                                activity.finish();
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A null response or data of another type is reported as a network
                                // error.
                                Toast.makeText(activity, AccountResource.StringRes.network_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }
    };


    /**
     * Pushes the list onto the back stack with the same listener id; Back released in that list
     * calls popBackStack and returns here.
     */
    private View.OnClickListener switchAccountClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AccountListFragment accountSelectFragment = new AccountListFragment();
            Bundle args = new Bundle();
            args.putInt("extra_listener_id", listenerId);
            accountSelectFragment.setArguments(args);
            activity.addFragmentToBackStack(accountSelectFragment);
        }
    };

    /**
     * Reports a cancel for the listener and closes the activity, as the list's other-login item
     * does.
     */
    private View.OnClickListener logoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AccountStore.notifyCancel(listenerId);
            getActivity().finish();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments listenerId stays 0.
        Bundle arguments = getArguments();
        if (null != arguments) {
            listenerId = arguments.getInt("extra_listener_id");
        }

        contentView.moreAccountItem.setOnClickListener(switchAccountClickListener);

        accounts = AccountStore.getAccounts();
        if (null != accounts && !accounts.isEmpty()) {
            // Always shows the first stored account.
            currentAccount = AccountStore.getAccounts().get(0);
        }
        if (null != currentAccount) {
            appNames = currentAccount.appNames;
            ImageLoader.loadImage(currentAccount.imageUrl, contentView.avatarImage,
                    AccountResource.DrawableRes.avatar_default);
            contentView.phoneText.setText(getResources().getString(
                    AccountResource.StringRes.qx_id, currentAccount.accountId));
            contentView.nameText.setText(currentAccount.nickname);
        }
        contentView.confirmButton.setOnClickListener(confirmClickListener);
        RecyclerView recyclerView = contentView.agreementView.recyclerView;
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new AppNameAdapter());
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        // Shows the switch item for zero or two or more accounts, and hides it for exactly one
        // account or a null list.
        if (null != accounts && accounts.size() != 1) {
            contentView.moreAccountItem.setVisibility(View.VISIBLE);
        } else {
            contentView.moreAccountItem.setVisibility(View.GONE);
        }

        // The hint is formatted with the app label that AccountStore returns for this activity.
        contentView.agreementView.hintView.setText(getString(AccountResource.StringRes.tv_authorize, AccountStore.getAppLabel(activity)));

        contentView.otherLoginItem.setOnClickListener(logoutClickListener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a QxTvAuthorizeActivity, or the cast throws ClassCastException.
        this.activity = (QxTvAuthorizeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = new TvStationAuthorizeView(getActivity());
        return contentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view has to hold focus, or its dispatchKeyEvent never receives the remote's keys.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
    }

    /**
     * One row per app name, each formatted with the has_authorization string.
     */
    private class AppNameAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return appNames == null ? 0 : appNames.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createAppNameViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((AppNameViewHolder) holder, position);
        }

        public void bindViewHolder(AppNameViewHolder holder, int position) {
            String appName = appNames.get(position);
            holder.appNameView.setText(getResources().getString(
                    AccountResource.StringRes.has_authorization, appName));
        }

        public AppNameViewHolder createAppNameViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed for layout parameters, and false keeps RecyclerView in charge
            // of attaching the row.
            View view = LayoutInflater.from(parent.getContext()).inflate(AccountResource.LayoutRes.item_appnames_layout, parent, false);

            return new AppNameViewHolder(view);
        }
    }

    private class AppNameViewHolder extends RecyclerView.ViewHolder {
        TextView appNameView;

        AppNameViewHolder(View itemView) {
            super(itemView);
            // The row layout must contain a TextView with the tv_appname id.
            appNameView = (TextView) itemView.findViewById(AccountResource.IdRes.tv_appname);
        }
    }
}
