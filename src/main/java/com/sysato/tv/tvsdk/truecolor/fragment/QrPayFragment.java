/*
 * Displays a payment QR code with the order name and price, and polls the server every 1.5 s for
 * the check code taken from the QR data until the order is paid, failed, or 120 s have passed.
 * onCreateView reads the arguments, fills QrPayViews and calls startOrderCheck. Each pending or
 * unreadable reply queues a message on pollHandler, which runs queryOrder again on the main
 * looper. The pay button instead hands the check code to TrueColorSdk.startCodeCheck. Results go
 * to the CodeListener registered under listener_id. onPause parks a queued poll and onResume
 * restarts it.
 */
package com.sysato.tv.tvsdk.truecolor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sysato.tv.tvsdk.remote.RemoteController;
import com.sysato.tv.tvsdk.util.ImageLoader;
import com.sysato.tv.tvsdk.truecolor.TrueColorSdk;
import com.sysato.tv.tvsdk.truecolor.api.ApiRequests;
import com.sysato.tv.tvsdk.truecolor.api.EventLogger;
import com.sysato.tv.tvsdk.truecolor.assets.AppConfig;
import com.sysato.tv.tvsdk.truecolor.assets.AssetLoader;
import com.sysato.tv.tvsdk.truecolor.listener.CodeListener;
import com.sysato.tv.tvsdk.truecolor.login2.QrPayViews;
import com.sysato.tv.tvsdk.truecolor.modules.ApiCheckDataReset;
import com.bravovio.util.LocalStore;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

public class QrPayFragment extends BaseDialogFragment {
    private static final String logTag = QrPayFragment.class.getSimpleName();

    /**
     * Static, so this id and the two timing fields are shared by every instance, and a newer
     * instance overwrites them.
     */
    private static int payListenerId;
    private AlertDialog.Builder timeoutDialog;
    private CodeListener payListener;
    private String qrData;
    private String checkCode;
    private int productId;
    private String extraData;
    /**
     * 0 means the clock is not running. startOrderCheck sets it, and isTimedOut resets it to 0
     * after firing.
     */
    private static long startTime = 0;
    private static long lastCheckTime;
    private Activity hostActivity;
    /**
     * Set in onPause when a poll message was queued, so onResume knows to restart polling.
     */
    private boolean resumePolling;


    /**
     * Bound to the main looper, so poll steps run on the UI thread. A missing check code or
     * listener stops polling by clearing the queue.
     */
    private Handler pollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (TextUtils.isEmpty(checkCode) || payListener == null) {
                pollHandler.removeCallbacksAndMessages(null);
                return;
            }
            queryOrder(checkCode, payListener);
        }
    };

    /**
     * Its only button reports failure to the given listener, then finishes the activity through
     * getActivity().
     */
    private void showTimeoutDialog(final CodeListener payListener) {
        timeoutDialog = new AlertDialog.Builder(hostActivity);
        timeoutDialog.setMessage(AssetLoader.loadString(hostActivity, "pay_timeout"));
        timeoutDialog.setPositiveButton(AssetLoader.loadString(hostActivity, "positive"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                payListener.onPayFailed(productId,extraData);
                dialog.dismiss();
                getActivity().finish();
            }
        });
        timeoutDialog.create().show();

    }

    private void queryOrder(String checkCode, final CodeListener listener) {
        // When AppConfig.detectTablet returns false, a toast is shown and nothing is queued, so
        // polling stops.
        if (!AppConfig.detectTablet(hostActivity)) {
            Toast.makeText(hostActivity, AssetLoader.loadString(hostActivity, "not_net_connected"), Toast.LENGTH_SHORT).show();
        } else {
            ApiRequests.checkOrder(checkCode, new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse apiResponse) {

                    if (apiResponse != null && apiResponse.data instanceof ApiCheckDataReset) {
                        ApiCheckDataReset checkDataReset = (ApiCheckDataReset) apiResponse.data;

                        if (checkDataReset.isSuccess()) {
                            if (checkDataReset.status.equals("1")) {//支付成功
                                // On paid, the activity is finished before the listener is told,
                                // and polling stops because nothing more is queued.
                                if (hostActivity != null) {
                                    hostActivity.finish();
                                }
                                listener.onPaySuccess(productId, extraData);
                                Log.e(logTag, "Order is Success");
                            } else if (checkDataReset.status.equals("-1")) {
                                // A failed status reports failure and stops polling. A status
                                // other than "1", "-1" or "0" ends polling without any report.
                                listener.onPayFailed(productId,extraData);
                                Log.e(logTag, "Order is not Success");
                            } else if (checkDataReset.status.equals("0")) {
                                // The timeout is tested when a pending or failed reply arrives, so
                                // it fires on the first such reply after 120 s.
                                if (isTimedOut()) {
                                    Log.e(logTag, "onPayFailed.......");
                                    showTimeoutDialog(listener);
                                } else {
                                    Log.e(logTag, "Order is Pending");
                                    pollHandler.sendEmptyMessageDelayed(0, 1500);
                                }
                            }
                        } else {
                            retryOrCheckTimeout(listener);
                        }
                    } else {
                        retryOrCheckTimeout(listener);
                    }
                }
            });
        }
    }

    /**
     * Re-reads the listener and check code and restarts the 120 s clock. With no check code, no
     * query is sent and polling never starts.
     */
    private void startOrderCheck() {
        payListener = (CodeListener) getItem(payListenerId);
        checkCode = parseCheckCode();
        startTime = System.currentTimeMillis();

        if (!TextUtils.isEmpty(checkCode)) {
            queryOrder(checkCode, payListener);
        }
    }

    /**
     * Returns true once, when more than 120 000 ms have passed since startTime, then sets
     * startTime to 0 so later calls return false. For example, a start at 5 000 and a check at 125
     * 001 give 120 001 > 120 000.
     */
    private boolean isTimedOut() {
        lastCheckTime = System.currentTimeMillis();
        if (startTime != 0 && (lastCheckTime - startTime) > 120 * 1000) {
            startTime = 0L;
            return true;
        }
        return false;
    }

    /**
     * Used for unsuccessful or unreadable replies: shows the timeout dialog once the limit has
     * passed, and otherwise queues the next poll 1500 ms later.
     */
    private void retryOrCheckTimeout(CodeListener listener) {
        if (isTimedOut()) {
            showTimeoutDialog(listener);
        } else {
            pollHandler.sendEmptyMessageDelayed(0, 1500);
        }
    }

    // The check code is the part of the QR data after "check_code="
    public String parseCheckCode() {

        String code = qrData;

        // For example, "pay?id=7&check_code=ab12" splits into ["pay?id=7&", "ab12"] and yields
        // "ab12". "pay?check_code=" splits into one element because trailing empty strings are
        // dropped, so null is returned. If the marker appears twice, only the text between the two
        // markers is returned.
        String[] segments = code.split("check_code=");

        if (segments.length < 2) {
            return null;
        }

        String checkCode = segments[1];

        return checkCode;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
    }

    /**
     * Logs the event, then either starts TrueColorSdk.startCodeCheck with a wrapper that forwards
     * each result to the registered listener and finishes the activity, or reports failure when
     * there is no check code.
     */
    View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventLogger.logEvent(hostActivity.getApplicationContext(), "pay_tv_web");
            final CodeListener listener = (CodeListener) getItem(payListenerId);

            if (checkCode != null) {
                TrueColorSdk.startCodeCheck(hostActivity, productId, checkCode, extraData, new CodeListener() {
                    @Override
                    public void onPaySuccess(int product, String extra) {
                        listener.onPaySuccess(product, extra);
                        if (hostActivity != null) {
                            hostActivity.finish();
                        }
                    }

                    @Override
                    public void onPayError(int product, String extra) {
                        listener.onPayError(product, extra);
                        if (hostActivity != null) {
                            hostActivity.finish();
                        }
                    }

                    @Override
                    public void onPayFailed(int product, String extra) {
                        listener.onPayFailed(product, extra);
                        if (hostActivity != null) {
                            hostActivity.finish();
                        }
                    }
                });

            } else {
                listener.onPayFailed(productId, extraData);
            }
            // Runs on both paths right after the call returns, without waiting for the code check
            // to report.
            hostActivity.finish();

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final QrPayViews views = new QrPayViews(hostActivity);

        EventLogger.logEvent(hostActivity.getApplicationContext(), "open_qr_code_action");

        Bundle bundle = getArguments();

        qrData = bundle.getString("qrData");
        // getInt returns 0 when product_id or listener_id is missing.
        productId = bundle.getInt("product_id");
        extraData = bundle.getString("extra_data");
        String orderName = bundle.getString("orderName");
        String orderPrice = bundle.getString("orderPrice");
        bundle.getString("orderAmount");
        String orderCurrency = bundle.getString("orderCurrency");
        payListenerId = bundle.getInt("listener_id");


        // Render the QR code for the payment data
        ImageLoader.loadImage(hostActivity, qrData, new ImageLoader.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                views.qrCodeImage.setImageBitmap(bitmap);

            }
        });
        if (orderName != null) {
            // order_text is used as a format string with one argument, the order name. price_text
            // takes two arguments, the price and then the currency.
            String strOrderName = String.format(AssetLoader.loadString(hostActivity.getApplicationContext(), "order_text"), orderName);
            views.orderNameText.setText(strOrderName);
        }

        if (orderPrice != null) {
            String strPrice = String.format(AssetLoader.loadString(hostActivity.getApplicationContext(), "price_text"), orderPrice, orderCurrency);
            views.orderPriceText.setText(strPrice);
        }
        // Any remote controller event finishes the host activity, which ends this screen.
        RemoteController.setCallback(new RemoteController.MessageCallback() {
            @Override
            public void onEvent() {
                if (hostActivity != null) {
                    hostActivity.finish();
                }
            }
        });

        views.payButton.setOnClickListener(payClickListener);

        // Polling starts as soon as the view is built, before it is shown.
        startOrderCheck();
        return views;
    }


    @Override
    public void onPause() {
        super.onPause();

        // Records whether a poll step was waiting before clearing the queue.
        resumePolling = pollHandler.hasMessages(0);
        pollHandler.removeCallbacksAndMessages(null);
        Log.e(logTag, "QRCodeFragment .....  onPause: ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the stored qr_pay_url value as the view goes away.
        LocalStore.putString("qr_pay_url",null);
        pollHandler.removeCallbacksAndMessages(null);
        Log.e(logTag, "onDestroyView: " );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onStop() {
        super.onStop();
        Log.e(logTag, "onStop: " );
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts with an immediate poll instead of waiting out the remaining delay.
        if (resumePolling) {
            resumePolling = false;
            pollHandler.sendEmptyMessage(0);
        }
    }


}
