/*
 * Shows the stored accounts in a vertical RecyclerView, with an extra "other login" item below it.
 * The remote's D-pad moves the selection through handleKeyEvent, which onAttach registers with the
 * host activity. selectedIndex is shared by the key handler, the adapter and the authorization
 * callback: the adapter paints the item at that index as selected and records it in focusedView,
 * and Enter or center clicks focusedView. Clicking an account sends its tokens to
 * AuthorizationClient; on success the result goes to AccountStore under the listener id and the
 * activity closes, while error -1001 removes the account. onViewCreated must take the child views
 * before onActivityCreated wires the adapter to them.
 */
package com.bravovio.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bravovio.account.anim.FocusAnimator;
import com.bravovio.account.listener.KeyEventHandler;
import com.bravovio.account.model.ApiUsersAuthorizationResult;
import com.bravovio.account.view.AccountItemView2;
import com.bravovio.account.view.AccountListView;
import com.bravovio.account.view.TvStationAuthorizeItem;
import com.bravovio.image.ImageLoader;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

import java.util.List;

public class AccountListFragment extends Fragment implements KeyEventHandler {

    /**
     * Built in onCreateView; its child views are copied into the fields below in onViewCreated.
     */
    private AccountListView contentView;
    private RecyclerView accountList;
    private TvStationAuthorizeItem otherLoginItem;
    private AccountAdapter adapter;
    private ImageView leftArrow;
    private ImageView rightArrow;
    /**
     * Snapshot from AccountStore.getAccounts(), reloaded after an account is removed; the adapter
     * reads its size and items.
     */
    private List<Account> accounts;
    /**
     * Read from "extra_listener_id" in the arguments and stays 0 without arguments; every
     * notifySuccess or notifyCancel call is keyed by it.
     */
    private int listenerId;
    /**
     * Set in onAttach and cleared in onDetach, which is why callbacks check it for null.
     */
    private QxTvAuthorizeActivity activity;
    private LinearLayoutManager layoutManager;
    // -1 表示选中了“其他登录”项
    private int selectedIndex = 0;

    // 每页显示的项数
    private final float columnCount = 3.0f;

    /**
     * The view that Enter or center clicks: the selected account view, set while it is bound, or
     * otherLoginItem once the selection moves below the list.
     */
    private View focusedView;

    /**
     * The clicked view's tag is the Account set in bindViewHolder; a view without an Account tag
     * is ignored. Dialog 1 is shown before the request.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object object = view.getTag();
            if (object instanceof Account) {
                activity.showDialogFragment(1);
                final Account account = (Account) object;
                AuthorizationClient.requestAuthorization(activity, account.tokens, new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        // Every response, including a null one, closes the loading dialog opened
                        // before the request. activity is null after onDetach; a late response
                        // then does nothing.
                        if (null == activity) {
                            return;
                        }
                        activity.dismissLoading();
                        if (null != response && response.data instanceof ApiUsersAuthorizationResult) {
                            ApiUsersAuthorizationResult result = (ApiUsersAuthorizationResult) response.data;
                            // Success needs both status "success" and a non-null accountInfo;
                            // anything else takes the error branch.
                            if ("success".equals(result.status) && null != result.accountInfo) {
                                AccountStore.notifySuccess(listenerId, result.accountInfo);
                                if (null != activity) {
                                    activity.finish();
                                }
                            } else {
                                if (!TextUtils.isEmpty(result.errorMessage)) {
                                    Toast.makeText(getActivity(), result.errorMessage, Toast.LENGTH_SHORT).show();
                                }
                                // Only -1001 drops the account; other error codes just show the
                                // message and leave the list unchanged.
                                if (result.errorCode == -1001) {
                                    AccountStore.removeAccount(activity, account);
                                    accounts = AccountStore.getAccounts();
                                    if (AccountStore.hasAccounts()) {
                                        // Keeps the selection in range after a removal: with 3
                                        // accounts, index 2 selected and one removed, size becomes
                                        // 2 and selectedIndex becomes 1. An index of -1 is left as
                                        // it is.
                                        if (selectedIndex >= accounts.size()) {
                                            selectedIndex = accounts.size() - 1;
                                        }
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // Removing the last account leaves nothing to choose, so
                                        // the request is reported as cancelled and the activity
                                        // closes.
                                        Toast.makeText(getActivity(), AccountResource.StringRes.no_account, Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(getActivity(), AccountResource.StringRes.network_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    };

    /**
     * Reports a cancel for the listener and closes the activity, leaving the other login to
     * whoever receives the cancel.
     */
    private View.OnClickListener otherLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AccountStore.notifyCancel(listenerId);
            getActivity().finish();
        }
    };

    /**
     * 处理上下方向键、确认键和返回键
     */
    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is handled. consumed becomes true only when Up or Down moves the
        // selection within the list or back into it; the move onto the other-login item, Enter and
        // Back all return false.
        boolean consumed = false;
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // With 3 accounts, Down moves 0 to 1 to 2 and scrolls to follow; the -1 check
                    // stops it from moving while the other-login item is selected.
                    if (selectedIndex < accounts.size() -1 && selectedIndex != -1) {
                        adapter.notifyItemChanged(selectedIndex);
                        selectedIndex ++;
                        adapter.notifyItemChanged(selectedIndex);
                        layoutManager.smoothScrollToPosition(accountList, null, selectedIndex);
                        consumed = true;
                    } else if (selectedIndex == accounts.size() - 1) {
                        adapter.notifyItemChanged(selectedIndex);
                        selectedIndex = -1;
                        adapter.notifyItemChanged(selectedIndex);
                        otherLoginItem.setSelected(true);
                        focusedView = otherLoginItem;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // At index 0, Up does nothing.
                    if (selectedIndex > 0) {
                        adapter.notifyItemChanged(selectedIndex);
                        selectedIndex --;
                        adapter.notifyItemChanged(selectedIndex);
                        layoutManager.smoothScrollToPosition(accountList, null, selectedIndex);
                        consumed = true;
                    } else if (selectedIndex == -1) {
                        adapter.notifyItemChanged(selectedIndex);
                        selectedIndex = accounts.size() - 1;
                        adapter.notifyItemChanged(selectedIndex);
                        layoutManager.smoothScrollToPosition(accountList, null, selectedIndex);
                        consumed = true;
                        otherLoginItem.setSelected(false);
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Clicks whichever view is selected, so it triggers either an account
                    // authorization or the other-login cancel.
                    focusedView.performClick();
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Back on key down closes the whole activity.
                    getActivity().finish();
                    break;
            }
        }
        return consumed;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Depends on accountList and otherLoginItem, which onViewCreated has already set.
        Bundle arguments = getArguments();
        if (null != arguments) {
            listenerId = arguments.getInt("extra_listener_id");
        }
        accounts = AccountStore.getAccounts();
        adapter = new AccountAdapter();
        layoutManager = new LinearLayoutManager(getActivity());
        accountList.setAdapter(adapter);
        accountList.setLayoutManager(layoutManager);
        accountList.addItemDecoration(new AccountItemDecoration());
        accountList.setOnScrollListener(scrollListener);
        otherLoginItem.setIconAndTitle(AccountResource.DrawableRes.tvstation_authorize_item_other_login_icon,
                getResources().getString(AccountResource.StringRes.another_login));
        otherLoginItem.setOnClickListener(otherLoginClickListener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a QxTvAuthorizeActivity, or the cast throws ClassCastException.
        this.activity = (QxTvAuthorizeActivity) activity;
        // From here on the activity hands its key events to handleKeyEvent.
        this.activity.setKeyEventHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = new AccountListView(getActivity());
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
        // Back on key up pops the back stack and is consumed, so it returns to the previous
        // fragment instead of being passed on.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener( new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){
                        activity.popBackStack();
                        return true;
                    }
                    return false;
                }
            } );
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // contentView was created in onCreateView, so these child views are available before
        // onActivityCreated uses them.
        accountList = contentView.recyclerView;
        otherLoginItem = contentView.otherLoginItem;
        leftArrow = contentView.leftArrow;
        rightArrow = contentView.rightArrow;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The arrows depend on two ratios over columnCount. For example, a last visible position of 2 and 5 items
            // give 3 / 3 = 1 and 5 / 3 ≈ 1.67. The values differ, so the right arrow shows, and
            // the left arrow stays hidden because 1 <= 1.
            float visibleCount = (float) (layoutManager.findLastVisibleItemPosition() + 1) / columnCount;
            float count = layoutManager.getItemCount() / columnCount;
            // The two ratios are equal once the last item is visible, so the right arrow hides;
            // any item left below keeps it shown.
            if (count != visibleCount) {
                rightArrow.setVisibility(View.VISIBLE);
            } else {
                rightArrow.setVisibility(View.INVISIBLE);
            }
            // The left arrow appears once the last visible position lies past the first
            // columnCount items; for example, position 3 gives 4 / 3 ≈ 1.33.
            if (visibleCount <= 1) {
                leftArrow.setVisibility(View.INVISIBLE);
            } else {
                leftArrow.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    /**
     * Only calls super, so items get no extra offsets.
     */
    private class AccountItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    private class AccountViewHolder extends RecyclerView.ViewHolder {

        View itemView;

        public AccountViewHolder(AccountItemView2 itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    /**
     * Binds one AccountItemView2 per account and marks the item at selectedIndex as selected.
     */
    private class AccountAdapter extends RecyclerView.Adapter {

        /**
         * Captured from the parent in createAccountViewHolder and used by FocusAnimator while
         * binding, so it is set before the first bind.
         */
        private Context context;

        @Override
        public int getItemCount() {
            // A null list shows no items.
            return accounts == null ? 0 : accounts.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createAccountViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((AccountViewHolder) holder, position);
        }

        /**
         * Colours, the animation and the selection state are reset on every bind, which is why the
         * key handler notifies both the old and the new position.
         */
        public void bindViewHolder(AccountViewHolder holder, int position) {
            Account account = accounts.get(position);
            AccountItemView2 accountView = (AccountItemView2) holder.itemView;
            accountView.subtitleView.setText(account.accountId);
            accountView.nameView.setText(account.nickname);
            ImageLoader.loadImage(account.imageUrl, accountView.avatarView, AccountResource.DrawableRes.avatar_default);
            holder.itemView.setTag(account);
            holder.itemView.setOnClickListener(itemClickListener);
            // The selected item gets white text, a focus-in animation and the focusedView role;
            // every other item gets black text and a focus-out animation.
            if (selectedIndex == position) {
                accountView.setSelected(true);
                accountView.subtitleView.setTextColor(getResources().getColor(AccountResource.ColorRes.white));
                accountView.nameView.setTextColor(getResources().getColor(AccountResource.ColorRes.white));
                FocusAnimator.focusIn(context, accountView);
                focusedView = accountView;
            } else {
                accountView.setSelected(false);
                accountView.subtitleView.setTextColor(getResources().getColor(AccountResource.ColorRes.black));
                accountView.nameView.setTextColor(getResources().getColor(AccountResource.ColorRes.black));
                FocusAnimator.focusOut(context, accountView);
            }
        }

        public AccountViewHolder createAccountViewHolder(ViewGroup parent, int viewType) {
            context = parent.getContext();
            // The item view is built with the host activity, not the parent's context.
            AccountItemView2 accountItemView = new AccountItemView2(activity);
            return new AccountViewHolder(accountItemView);
        }
    }
}
