/*
 * Told how a product list load ends; empty defaults let callers override either outcome.
 */
package com.sysato.tv.tvsdk.truecolor.listener;

import com.sysato.tv.tvsdk.truecolor.Product;

public abstract class ProductResultCallback {

    public void onItemsLoaded(Product[] products) {
    }

    public void onFailed() {
    }
}
