package com.sysato.tv.tvsdk.truecolor.pay;

/**
 * Hands out the PayHandler the SDK pays with: the web pay page.
 */
public class PaymentProvider {

    public interface ProviderCallback {
        void onHandlerReady(PayHandler payHandler);
    }

    public static void requestHandler(ProviderCallback callback) {
        callback.onHandlerReady(new WebPayHandler());
    }
}
