/*
 * Drives a payment without a visible view of its own. It loads the product list and picks the item
 * whose id matches the product_id argument. If a user token is stored, it fetches the user's VIP
 * time. It then builds and signs a PayRequest and asks the server for a trade URL. Each stage runs
 * in the previous stage's callback, and the single loading dialog opened in onCreateView stays up
 * across them until notifyError or finishWithResult dismisses it. A trade URL goes to the
 * listener's onPaySuccess inside PayParams. Failures go to onPayFailed with a reason text. Both
 * outcomes end the host activity.
 */
package com.sysato.tv.tvsdk.truecolor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sysato.tv.tvsdk.pay.PayEnvironment;
import com.sysato.tv.tvsdk.truecolor.api.ApiRequests;
import com.sysato.tv.tvsdk.truecolor.assets.AppConfig;
import com.sysato.tv.tvsdk.truecolor.assets.AssetLoader;
import com.sysato.tv.tvsdk.truecolor.listener.PayListener;
import com.sysato.tv.tvsdk.truecolor.modules.ApiPayInfo;
import com.sysato.tv.tvsdk.truecolor.modules.ApiPaymentProducts;
import com.sysato.tv.tvsdk.truecolor.modules.ApiThirdPartyVip;
import com.sysato.tv.tvsdk.truecolor.modules.PayParams;
import com.sysato.tv.tvsdk.truecolor.modules.PayRequest;
import com.bravovio.util.LocalStore;
import com.bravovio.util.MessageDigestUtils;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

public class PayFragment extends BaseDialogFragment {
    private static final String TAG = PayFragment.class.getSimpleName();

    private int listenerId;

    private int productId;

    private Activity activity;

    /**
     * Copied from the arguments in onCreateView. Each is null when its key is absent.
     */
    private String extraData = null;
    private String orderName = null;
    private String orderPrice = null;
    private String callbackUrl = null;

    private boolean loading = false;

    /**
     * Price text for the branch without an app key, computed in startPayment before each use.
     */
    String amount = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // This transparent view is returned only when arguments are missing.
        View root = new View(activity);
        root.setBackgroundColor(Color.TRANSPARENT);

        Bundle bundle = getArguments();
        if (bundle != null) {
            productId = bundle.getInt("product_id", -1);
            listenerId = bundle.getInt("listener_id", -1);
            orderName = bundle.getString("orderName");
            orderPrice = bundle.getString("orderPrice");
            extraData = bundle.getString("extra_data");
            callbackUrl = bundle.getString("callBack_url");

            // Non-cancelable, so the querying dialog stays up until a later stage calls
            // dismissDialog.
            showLoading(AssetLoader.loadString(activity,"querying"), false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    PayListener listener = getListener(listenerId);
                    if (listener != null) {
                        listener.onPayFailed("cancel check product!!!");
                    }
                    activity.finish();
                }
            });

            ApiRequests.fetchProducts(activity, new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse apiResponse) {
                    // Only status "success" with at least one product continues. Every other
                    // outcome, including a null response, reports the same failure text.
                    if (apiResponse != null && apiResponse.data instanceof ApiPaymentProducts) {
                        ApiPaymentProducts response = (ApiPaymentProducts) apiResponse.data;
                        if ("success".equals(response.status)) {
                            if (response.products != null && response.products.length > 0) {
                                // Handle products
                                handleProducts(response);
                            } else
                                notifyError("get product list error !!!");
                        } else {
                            notifyError("get product list error !!!");

                        }
                    } else {
                        notifyError("get product list error !!!");
                    }
                }
            });
            // With arguments present, no view is returned, so the user sees only the loading
            // dialog.
            root = null;
        } else {
            activity.finish();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        unregister(listenerId);
        super.onDestroyView();
    }

    /**
     * Linear search for the first item whose productId equals the requested id. With no match, the
     * method returns before any payment step.
     */
    private void handleProducts(ApiPaymentProducts products) {
        ApiPaymentProducts.ProductItem temp = null;
        for (ApiPaymentProducts.ProductItem item : products.products) {
            if (item.productId == productId) {
                temp = item;
                break;
            }
        }

        if (temp == null) {
            return;
        }

        final ApiPaymentProducts.ProductItem item = temp;
        String user_token = LocalStore.getString(activity, "user_token", null);

        // With no stored user token, the VIP lookup is skipped and vipTime is null, which the
        // price rules in startPayment treat like an empty VIP time.
        if (TextUtils.isEmpty(user_token)) {
            startPayment(activity, item, null);
        } else {
            queryVip(user_token, item);
        }
    }

    /**
     * Builds the PayRequest and PayParams along one of two branches chosen by AppConfig.hasAppKey,
     * signs the request and hands both to submitOrder. It returns with no further call only when
     * orderName and orderPrice are both null; with just one of them set it continues.
     */
    private void startPayment(Context context, ApiPaymentProducts.ProductItem item, String vipTime) {
        if (orderName == null && orderPrice == null) {
            return;
        }

        PayParams params = new PayParams();
        String user_token = "";
        PayRequest request = new PayRequest();

        // App-key branch: uses the item's plain title and price. It requires a non-empty
        // AppConfig.appName and reports an error otherwise.
        if (AppConfig.hasAppKey) {
            PayRequest message = new PayRequest();

            user_token = LocalStore.getString(context, "game_user_token", null);
            String local_token = LocalStore.getString(context, "user_token", null);
            String game_key = AppConfig.getGameAppKey(context);
            String packageName = AppConfig.packageName;
            message.productId = String.valueOf(item.productId);
            message.userToken = local_token;
            message.gameUserToken = user_token;
            message.gameKey = game_key;
            message.packageName = packageName;
            message.extraData = extraData;
            message.businessType = "game_sdk";
            message.appName = AppConfig.appName;
            message.payKey = AppConfig.getAppPayKey(context);
            message.referrer = AppConfig.referrer;

            String real_user_token = local_token;
            if (!TextUtils.isEmpty(AppConfig.appName)) {
                PayEnvironment.init(context);

                request.payKey = AppConfig.getAppPayKey(context);
                request.userToken = real_user_token;
                request.code = item.code;
                request.count = item.count;
                request.subject = item.title;
                request.callbackUrl = callbackUrl;
                request.reservedText = null;
                request.reservedValue = 0;
                request.extraData = extraData;
                // Signed last because signOrder reads userToken, subject, payKey, callbackUrl,
                // count, extraData and code. Changing any of them after this line would leave a
                // signature that no longer matches.
                request.sign = signOrder(request);

                params.orderName = orderName;
                params.orderPrice = orderPrice;
                params.amount = String.valueOf(item.price);
                params.count = item.count;

                submitOrder(context, request, params);
            } else {
                notifyError(" game name is empty !!!");
            }

        } else {
            PayRequest message = new PayRequest();

            user_token = LocalStore.getString(context, "user_token", null);
            String packageName = AppConfig.packageName;
            message.productId = String.valueOf(item.productId);
            message.userToken = user_token;
            message.packageName = packageName;
            message.payKey = AppConfig.getAppPayKey(context);
            message.extraData = extraData;
            message.callbackUrl = callbackUrl;
            message.title = String.valueOf(item.vipTitle);
            message.count = item.count;
            // If vipDiscount is "0", vipPrice is charged. Otherwise vipPrice is charged only when
            // vipTime is non-empty, and price is charged when it is not. For example, discount
            // "10" with no VIP time charges price, and with a VIP time charges vipPrice.
            if (!item.vipDiscount.equals("0")) {
                if (!TextUtils.isEmpty(vipTime)) {
                    amount = String.valueOf(item.vipPrice);
                } else {
                    amount = String.valueOf(item.price);
                }
            } else {
                amount = String.valueOf(item.vipPrice);
            }

            message.amount = amount;
            message.remark = item.remark;
            message.businessType = "sysato";
            message.appName = AppConfig.appName;
            message.referrer = AppConfig.referrer;

            // This branch requires a non-empty pay key instead of an app name.
            if (!TextUtils.isEmpty(AppConfig.getAppPayKey(context))) {
                PayEnvironment.init(context);

                String subject;
                // The subject follows the same rule as the amount: the VIP title whenever vipPrice
                // is charged, the plain title otherwise.
                if (item.vipDiscount.equals("0")) {
                    subject = String.valueOf(item.vipTitle);
                } else {
                    if (!TextUtils.isEmpty(vipTime)) {
                        subject = String.valueOf(item.vipTitle);
                    } else {
                        subject = String.valueOf(item.title);
                    }
                }

                request.payKey = AppConfig.getAppPayKey(context);
                request.userToken = user_token;
                request.code = item.code;
                request.count = item.count;
                request.subject = subject;
                request.callbackUrl = callbackUrl;
                request.reservedText = null;
                request.reservedValue = 0;
                request.extraData = extraData;
                request.sign = signOrder(request);

                // Recomputed with the same rule as above, so params.amount matches message.amount.
                amount = "";
                if (!item.vipDiscount.equals("0")) {
                    if (!TextUtils.isEmpty(vipTime)) {
                        amount = String.valueOf(item.vipPrice);
                    } else {
                        amount = String.valueOf(item.price);
                    }
                } else {
                    amount = String.valueOf(item.vipPrice);
                }

                params.orderName = orderName;
                params.orderPrice = orderPrice;
                params.amount = amount;
                params.count = item.count;

                submitOrder(context, request, params);
            } else {
                notifyError("Pay key is empty !!!");
            }
        }
    }

    /**
     * Requests a trade URL for the signed request. On success, the URL is placed in params, the
     * listener receives params and extraData, and the activity finishes. The URL is stored under
     * qr_pay_url only after that. When detectTablet returns false, only a toast shows.
     */
    private void submitOrder(Context context, PayRequest request, final PayParams params) {
        if (AppConfig.detectTablet(activity)) {
            ApiRequests.requestTradeUrl(request, new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse apiResponse) {
                    dismissDialog();

                    String reason = null;
                    if (apiResponse != null && apiResponse.data instanceof ApiPayInfo) {
                        ApiPayInfo response = (ApiPayInfo) apiResponse.data;
                        if (response.isSuccess() && response.data != null) {
                            String url = response.data.url;
                            params.url = url;
                            notifyPaySuccess(params, extraData);

                            LocalStore.putString("qr_pay_url", url);
                        } else {
                            if (!TextUtils.isEmpty(response.message)) {
                                reason = response.message;
                            }
                            // A non-empty server message is appended to the reason. Otherwise
                            // reason is still null and the text ends in "null".
                            notifyError("get payInfo is null !!! -- request msg:" + reason);
                        }
                    } else {
                        notifyError("get payInfo is null !!! -- request msg:" + reason);
                    }
                }
            });
        } else {
            Toast.makeText(activity, AssetLoader.loadString(activity,"not_net_connected"), Toast.LENGTH_SHORT).show();
        }
    }

    private void notifyPaySuccess(PayParams params, String extraData1) {
        finishWithResult(params, extraData1);
    }

    /**
     * Notifies the listener first, then dismisses the dialog and finishes. getActivity() is
     * checked because it returns null once the fragment is detached.
     */
    private void notifyError(String reason) {
        PayListener listener = getListener(listenerId);
        if (listener != null) {
            listener.onPayFailed(reason);
        }
        dismissDialog();
        if (getActivity() != null)
            getActivity().finish();

    }

    /**
     * Fetches the profile with the user token. A null response, null data or data of another type
     * fails. Otherwise the VIP time, which may be empty, is passed to startPayment.
     */
    private void queryVip(String user_token, final ApiPaymentProducts.ProductItem item) {
        ApiRequests.fetchProfile(user_token, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                if (apiResponse == null || apiResponse.data == null) {
                    notifyError("get vip error !!!");
                    return;
                }

                if (apiResponse.data instanceof ApiThirdPartyVip) {
                    ApiThirdPartyVip response = (ApiThirdPartyVip) apiResponse.data;
                    startPayment(activity, item, response.data.vipTime);
                } else {
                    notifyError("get vip error !!!");
                }
            }
        });
    }

    /**
     * Same order as notifyError, but calls onPaySuccess with the trade URL in params.
     */
    private void finishWithResult(PayParams params, String extraData) {
        PayListener listener = getListener(listenerId);
        if (listener != null) {
            listener.onPaySuccess(params, extraData);
        }
        dismissDialog();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private PayListener getListener(int listenerId) {
        return (PayListener) getItem(listenerId);
    }

    /**
     * Concatenates seven request fields in a fixed order with no separators, appends the app
     * secret key and returns the SHA-1 digest from MessageDigestUtils. A null field appears as
     * "null" in the string; for example, a request with no callbackUrl hashes "null" in that slot.
     * Reordering the appends changes every signature.
     */
    public String signOrder(PayRequest request) {
        String signString = "";
        signString += request.userToken;
        signString += request.subject;
        signString += request.payKey;
        signString += request.callbackUrl;
        signString += request.count;
        signString += request.extraData;
        signString += request.code;
        signString += AppConfig.getAppSecretKey(activity);
        return MessageDigestUtils.sha1(signString);
    }
}
