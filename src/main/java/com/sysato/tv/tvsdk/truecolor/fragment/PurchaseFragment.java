/*
 * Obtains a PayHandler from PaymentProvider, asks it to pay, and relays the outcome to a
 * ProductResultCallback looked up by the listener id in the arguments. A products-loaded event
 * goes to onItemsLoaded and a failure goes to onFailed; both then dismiss the dialog and finish
 * the host activity. onDestroyView unregisters the listener, then calls notifySuccess on the held
 * PayHandler before clearing it.
 */
package com.sysato.tv.tvsdk.truecolor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysato.tv.tvsdk.truecolor.Product;
import com.sysato.tv.tvsdk.truecolor.listener.ProductResultCallback;
import com.sysato.tv.tvsdk.truecolor.pay.PayHandler;
import com.sysato.tv.tvsdk.truecolor.pay.PaymentListener;
import com.sysato.tv.tvsdk.truecolor.pay.PaymentProvider;

public class PurchaseFragment extends BaseDialogFragment {
    private PayHandler paymentHandler;
    private int listenerId;
    private Activity hostActivity;
    /**
     * onError and onFinished do nothing, so only the products-loaded and failed events end the
     * flow here.
     */
    private PaymentListener paymentCallback = new PaymentListener() {
        @Override
        public void onProductsLoaded(Product[] products) {
            completePay(products);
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

        }

        @Override
        public void onFailed() {

            cancelPay();
        }
    };

    private void cancelPay() {
        ProductResultCallback listener = getListener(listenerId);
        if (listener != null) {
            listener.onFailed();
        }

        dismissDialog();

        if (hostActivity != null) {
            hostActivity.finish();
        }
    }

    /**
     * Passes the loaded products on if the listener is still registered; a missing listener just
     * skips the report before the dialog closes and the activity finishes.
     */
    private void completePay(Product[] products) {
        ProductResultCallback listener = getListener(listenerId);
        if (listener != null) {
            listener.onItemsLoaded(products);
        }
        dismissDialog();

        if (hostActivity != null) {
            hostActivity.finish();
        }
    }

    private ProductResultCallback getListener(int listenerId) {

        // The cast assumes the object stored under this id is a ProductResultCallback.
        return (ProductResultCallback) BaseDialogFragment.getItem(listenerId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = new View(hostActivity);
        view.setBackgroundColor(Color.TRANSPARENT);
        Bundle bundle = getArguments();
        if (bundle != null) {
            listenerId = bundle.getInt("listener_id", -1);

            PaymentProvider.requestHandler(new PaymentProvider.ProviderCallback() {
                @Override
                public void onHandlerReady(PayHandler payHandler) {
                    // A null PayHandler closes the dialog and finishes the activity without
                    // calling the listener.
                    if (payHandler == null) {
                        dismissDialog();
                        if (hostActivity != null) {
                            hostActivity.finish();
                        }
                    } else {
                        paymentHandler = payHandler;
                        paymentHandler.pay(hostActivity, paymentCallback);
                    }
                }
            });

            // With arguments present the method returns null, so the fragment has no view. The
            // transparent view is returned only when the arguments are missing.
            view = null;
        } else if (hostActivity != null) {
            hostActivity.finish();
        }


        return view;
    }


    @Override
    public void onDestroyView() {
        unregister(listenerId);

        if (paymentHandler != null) {
            paymentHandler.notifySuccess();
            paymentHandler = null;
        }

        super.onDestroyView();
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false only when no PayHandler is held. Results the handler does not claim go to
        // the fragment's own onActivityResult and are still reported as handled.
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
