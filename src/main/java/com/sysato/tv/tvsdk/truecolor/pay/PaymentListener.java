package com.sysato.tv.tvsdk.truecolor.pay;

import com.sysato.tv.tvsdk.truecolor.Product;

/**
 * What a PayHandler tells the fragment that started it.
 */
public interface PaymentListener {

    void onProductsLoaded(Product[] products);

    /**
     * The pay page reported that it is done.
     */
    void onFinished();

    /**
     * The pay page is on screen, so the fragment's waiting dialog can go.
     */
    void onDismissLoading();

    void onError(String orderId);

    void onFailed();
}
