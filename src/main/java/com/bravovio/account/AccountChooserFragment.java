/*
 * Lists the accounts held by AccountStore in a RecyclerView below a header row, and asks for
 * authorization with whichever account the user taps. The host must be a QxAuthorizeActivity.
 * onAttach stores it, onViewCreated finds the list, and onActivityCreated runs after both, so it
 * can read the listener id and attach the adapter. A tap shows a loading dialog and sends the
 * account's tokens to AuthorizationClient. The callback reports success to AccountStore under the
 * listener id and finishes the activity; on error code -1001 it removes the account and either
 * redraws the list or cancels when none are left.
 */
package com.bravovio.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bravovio.account.model.ApiUsersAuthorizationResult;
import com.bravovio.account.view.AccountItemView;
import com.bravovio.image.ImageLoader;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AccountChooserFragment extends Fragment {

    /**
     * Read from the "extra_listener_id" argument and passed to every AccountStore notify call, so
     * the result reaches the listener that opened this screen. It stays 0 when the fragment has no
     * arguments.
     */
    private int listenerId;
    /**
     * Snapshot of AccountStore's list that the adapter reads. It is reloaded after an account is
     * removed, and the adapter is then told to redraw.
     */
    private List<Account> accounts;
    /**
     * Set in onAttach and cleared in onDetach. The network callback checks it for null, so a
     * response that arrives after detach is ignored.
     */
    private QxAuthorizeActivity activity;
    private RecyclerView recyclerView;
    private AccountAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            listenerId = args.getInt("extra_listener_id");
        }
        // Runs after onViewCreated, so recyclerView is already found when the adapter and layout
        // manager are attached here.
        accounts = AccountStore.getAccounts();
        adapter = new AccountAdapter();
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a QxAuthorizeActivity.
        // The click handlers rely on its showDialogFragment, dismissLoading and popBackStack
        // methods.
        this.activity = (QxAuthorizeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.recycler, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // The root view must be focusable and hold focus, or its key listener never receives
            // the back key.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // Only the release of the back key pops the stack, so one press acts once. The
                    // matching ACTION_DOWN returns false.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        activity.popBackStack();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
    }

    /**
     * One listener is shared by every account row. It finds the tapped account through the view
     * tag that onBindViewHolder sets.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof Account) {
                // Shows the loading dialog before the request starts. The callback's
                // dismissLoading closes it on every outcome.
                activity.showDialogFragment(1);
                final Account account = (Account) tag;
                AuthorizationClient.requestAuthorization(activity, account.tokens, new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse apiResponse) {
                        // activity is null after onDetach; a late response then does nothing.
                        if (activity == null) {
                            return;
                        }
                        activity.dismissLoading();
                        if (apiResponse != null && apiResponse.data instanceof ApiUsersAuthorizationResult) {
                            ApiUsersAuthorizationResult result = (ApiUsersAuthorizationResult) apiResponse.data;
                            // Success needs both the status "success" and a non-null accountInfo.
                            // Anything else falls to the error branch.
                            if ("success".equals(result.status) && result.accountInfo != null) {
                                AccountStore.notifySuccess(listenerId, result.accountInfo);
                                if (activity != null) {
                                    activity.finish();
                                }
                            } else {
                                if (!TextUtils.isEmpty(result.errorMessage)) {
                                    Toast.makeText(getActivity(), result.errorMessage, Toast.LENGTH_SHORT).show();
                                }
                                // On -1001 the tapped account is deleted from the store and the
                                // list reloaded. If no accounts remain, the user sees no_account,
                                // the listener is cancelled and the activity finishes; otherwise
                                // the list redraws without that row.
                                if (result.errorCode == -1001) {
                                    AccountStore.removeAccount(activity, account);
                                    accounts = AccountStore.getAccounts();
                                    if (!AccountStore.hasAccounts()) {
                                        Toast.makeText(getActivity(), R.string.no_account, Toast.LENGTH_SHORT).show();
                                        AccountStore.notifyCancel(listenerId);
                                        if (activity != null) {
                                            activity.finish();
                                        }
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } else {
                            // A null response, or data of any other type, is shown as a network
                            // error and leaves the list unchanged.
                            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    };

    /**
     * Header rows use the plain View constructor, which leaves all three fields null.
     * onBindViewHolder only touches them for account rows.
     */
    private class AccountViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatarView;
        TextView nameView;
        TagFlowLayout tagLayout;

        public AccountViewHolder(View itemView) {
            super(itemView);
        }

        public AccountViewHolder(AccountItemView itemView) {
            super(itemView);
            avatarView = itemView.avatarView;
            nameView = itemView.nameView;
            tagLayout = itemView.tagLayout;
        }
    }

    private class AccountAdapter extends RecyclerView.Adapter<AccountViewHolder> {

        private Context context;

        @Override
        public int getItemCount() {
            // one extra row for the header
            return (accounts == null ? 0 : accounts.size()) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header (type 5) and every later position is an account row (type
            // 2). onCreateViewHolder builds a different view for each type.
            return position == 0 ? 5 : 2;
        }

        @Override
        public void onBindViewHolder(AccountViewHolder h, int position) {
            // Only account rows are bound. The header keeps whatever item_text_layout inflates.
            switch (h.getItemViewType()) {
                case 2:
                    // Subtracting 1 skips the header, so position 1 shows accounts[0] and position
                    // 3 shows accounts[2].
                    Account account = accounts.get(position - 1);
                    // The label is the account id followed by the nickname in parentheses, e.g.
                    // "id(nickname)".
                    h.nameView.setText(account.accountId + "(" + account.nickname + ")");
                    ImageLoader.loadImage(account.imageUrl, h.avatarView, R.drawable.avatar_default);
                    // Each bind gives the row a new TagAdapter, which inflates one tag_iv
                    // ImageView per drawable in account.icons.
                    h.tagLayout.setAdapter(new TagAdapter<Drawable>(account.icons) {
                        @Override
                        public View getView(FlowLayout parent, int i, Drawable drawable) {
                            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                            ImageView imageView = (ImageView) inflater.inflate(R.layout.tag_iv, parent, false);
                            imageView.setImageDrawable(drawable);
                            return imageView;
                        }
                    });
                    // The tag is how the shared itemClickListener knows which account was tapped.
                    h.itemView.setTag(account);
                    h.itemView.setOnClickListener(itemClickListener);
                    break;
            }
        }

        @Override
        public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            context = parent.getContext();
            AccountViewHolder h = null;
            switch (viewType) {
                case 5:
                    View header = LayoutInflater.from(context).inflate(R.layout.item_text_layout, parent, false);
                    h = new AccountViewHolder(header);
                    break;
                case 2:
                    // Account rows are built in code as AccountItemView, whose avatar, name and
                    // tag views the holder copies.
                    h = new AccountViewHolder(new AccountItemView(context));
                    break;
                default:
                    break;
            }
            return h;
        }
    }
}
