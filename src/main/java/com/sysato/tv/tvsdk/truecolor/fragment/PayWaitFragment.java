/*
 * Shows a loading dialog while a payment runs through a PayHandler and, alongside it, polls the
 * server for the order named by a check code until it is paid, failed, or 30 seconds have passed.
 * onCreateView reads the listener id, item id, extra data and check code from the arguments,
 * starts the PayHandler flow and the first order query. Each pending reply queues a message on
 * handler, which calls checkPayStatus 1.5 s later. Outcomes go to a CodeListener looked up by id
 * through BaseDialogFragment.getItem, and most end paths dismiss the dialog and finish the host
 * activity.
 */
package com.sysato.tv.tvsdk.truecolor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sysato.tv.tvsdk.truecolor.Product;
import com.sysato.tv.tvsdk.truecolor.api.ApiRequests;
import com.sysato.tv.tvsdk.truecolor.assets.AppConfig;
import com.sysato.tv.tvsdk.truecolor.assets.AssetLoader;
import com.sysato.tv.tvsdk.truecolor.listener.CodeListener;
import com.sysato.tv.tvsdk.truecolor.pay.PayHandler;
import com.sysato.tv.tvsdk.truecolor.pay.PaymentListener;
import com.sysato.tv.tvsdk.truecolor.pay.PaymentProvider;
import com.sysato.tv.tvsdk.truecolor.modules.ApiCheckDataReset;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

public class PayWaitFragment extends BaseDialogFragment {
    private PayHandler paymentHandler;
    /**
     * Millisecond time the polling clock started. 0 means it has not started or has already timed
     * out, and isTimedOut then returns false.
     */
    private long startTime;
    private long currentTime;
    /**
     * Key of the CodeListener held by BaseDialogFragment. It is -1 when the argument is missing.
     */
    private int listenerId;
    private int payItemId;
    /**
     * Passed back unchanged to the listener, and replaced by "" when the argument is absent.
     */
    private String extraData;
    private String checkCode;
    private Activity hostActivity;
    private AlertDialog.Builder timeoutDialog;
    private String logTag = PayWaitFragment.class.getSimpleName();

    /**
     * Any message triggers one poll step. Only what 0 is sent, and
     * removeCallbacksAndMessages(null) cancels pending steps.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkPayStatus();
        }
    };

    /**
     * Each poll step either ends with the timeout dialog or sends one more order query, and that
     * query's reply decides whether another step is queued.
     */
    private void checkPayStatus() {
        if (isTimedOut()) {
            showTimeoutDialog();

        } else {
            queryOrder(checkCode, getPayListener(listenerId));
        }
    }

    /**
     * Receives PayHandler results: onError and onFailed both report failure through finishPay,
     * while product and finish events are ignored.
     */
    private PaymentListener payCallback = new PaymentListener() {
        @Override
        public void onProductsLoaded(Product[] products) {

        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onDismissLoading() {
            dismissDialog();
        }

        @Override
        public void onError(String s) {
            finishPay(s);
        }

        @Override
        public void onFailed() {
            finishPay(null);
        }
    };

    /**
     * Reports failure to the listener if it is still registered, then closes the loading dialog
     * and finishes the host activity.
     */
    private void finishPay(String payCode) {
        CodeListener payListener = getPayListener(listenerId);
        if (payListener != null) {
            payListener.onPayFailed(payItemId, extraData);
        }

        dismissDialog();

        if (hostActivity != null) {
            hostActivity.finish();
        }
    }

    /**
     * When AppConfig.detectTablet returns false, a toast is shown and no request is sent, so
     * nothing re-queues a step and polling stops.
     */
    private void queryOrder(String checkCode, final CodeListener listener) {
        if (!AppConfig.detectTablet(hostActivity)) {
            Toast.makeText(hostActivity, AssetLoader.loadString(hostActivity, "not_net_connected"), Toast.LENGTH_SHORT).show();
        } else {
            ApiRequests.checkOrder(checkCode, new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse apiResponse) {

                    if (apiResponse != null && apiResponse.data instanceof ApiCheckDataReset) {
                        ApiCheckDataReset checkDataReset = (ApiCheckDataReset) apiResponse.data;

                        if (checkDataReset.isSuccess()) {
                            // "1" is paid, "-1" failed and "0" pending. Any other status queues
                            // nothing, so polling ends; a reply that is not a successful
                            // ApiCheckDataReset is polled again.
                            if (checkDataReset.status.equals("1")) {//支付成功
                                listener.onPaySuccess(payItemId, extraData);
                            } else if (checkDataReset.status.equals("-1")) {
                                listener.onPayFailed(payItemId, extraData);
                            } else if (checkDataReset.status.equals("0")) {
                                // With a 1500 ms delay and a 30 s limit, at most about 20 polls
                                // run before the timeout dialog.
                                handler.sendEmptyMessageDelayed(0, 1500);
                            }
                        } else {
                            handler.sendEmptyMessageDelayed(0, 1500);
                        }
                    } else {
                        handler.sendEmptyMessageDelayed(0, 1500);
                    }
                }
            });
        }
    }

    /**
     * Returns true once, on the first call more than 30 000 ms after startTime, and resets
     * startTime to 0 so later calls return false. For example, a start at 1 000 and a check at 31
     * 001 give 30 001 > 30 000, so it times out.
     */
    private boolean isTimedOut() {
        boolean isTimeout = false;
        currentTime = System.currentTimeMillis();
        if (startTime != 0 && (currentTime - startTime) > 30 * 1000) {
            startTime = 0L;
            isTimeout = true;
        }

        return isTimeout;
    }

    /**
     * The cast assumes that whatever was stored under this id is a CodeListener.
     */
    private CodeListener getPayListener(int listenerId) {

        return (CodeListener) BaseDialogFragment.getItem(listenerId);
    }

    /**
     * The dialog is shown only while the fragment is attached. Its button reports failure through
     * finishPay, which also dismisses the loading dialog and finishes the activity.
     */
    private void showTimeoutDialog() {
        timeoutDialog = new AlertDialog.Builder(hostActivity);
        timeoutDialog.setMessage(AssetLoader.loadString(hostActivity,"pay_timeout"));
        timeoutDialog.setPositiveButton(AssetLoader.loadString(hostActivity, "positive"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishPay(null);
                dialog.dismiss();
                hostActivity.finish();
            }
        });

        if (getActivity() != null)
            timeoutDialog.create().show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored so later callbacks can build toasts and dialogs and finish the activity.
        hostActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A blank transparent view, since all visible UI comes from the loading and timeout
        // dialogs.
        View view = new View(hostActivity);
        view.setBackgroundColor(Color.TRANSPARENT);
        Bundle bundle = getArguments();
        if (bundle != null) {
            listenerId = bundle.getInt("listener_id", -1);
            payItemId = bundle.getInt("pay_item_id", -1);
            extraData = bundle.getString("extra_data");
            checkCode = bundle.getString("check_code");

            if (extraData == null) {
                extraData = "";
            }

            // Cancelling the loading dialog reports failure, finishes the activity and cancels
            // queued poll steps.
            showLoading(AssetLoader.loadString(hostActivity, "paying"), false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CodeListener payListener = getPayListener(listenerId);
                    if (payListener != null) {
                        payListener.onPayFailed(payItemId, extraData);
                    }

                    hostActivity.finish();

                    handler.removeCallbacksAndMessages(null);
                }
            });
            // A null PayHandler ends the flow without calling the listener. Otherwise the payment
            // result arrives through payCallback.
            PaymentProvider.requestHandler(new PaymentProvider.ProviderCallback() {
                @Override
                public void onHandlerReady(PayHandler payHandler) {
                    if (payHandler == null) {
                        dismissDialog();
                        hostActivity.finish();
                    } else {
                        paymentHandler = payHandler;
                        paymentHandler.payForResult(hostActivity, payItemId, extraData, payCallback);
                    }
                }
            });


            // This first check runs while startTime is still 0, so it cannot time out; the 30 s
            // clock starts right after it.
            checkPayStatus();
            startTime = System.currentTimeMillis();

        } else {
            // Without arguments there is nothing to pay, so the host activity is finished at once.
            hostActivity.finish();
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        // Unregisters listenerId, then calls notifySuccess on the pay handler and clears it, so
        // handleActivityResult returns false from then on.
        unregister(listenerId);

        if (paymentHandler != null) {
            paymentHandler.notifySuccess();
            paymentHandler = null;
        }

        // Cancels any queued poll step.
        handler.removeCallbacksAndMessages(null);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (paymentHandler == null) {
            return false;
        } else if (paymentHandler.onActivityResult(requestCode, resultCode, data)) {
            return true;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            return true;
        }
    }
}
