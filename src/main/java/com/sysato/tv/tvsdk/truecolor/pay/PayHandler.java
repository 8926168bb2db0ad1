/*
 * Base for payment flows: pay sets query mode and payForResult sets pay mode, each storing the
 * listener before calling the subclass hook, so the hook sees the current mode. Subclasses report
 * through the final notify methods, which map each event to a listener call by mode and drop it
 * when no listener is set.
 */
package com.sysato.tv.tvsdk.truecolor.pay;

import android.app.Activity;
import android.content.Intent;

import com.sysato.tv.tvsdk.truecolor.Product;

public abstract class PayHandler {

	protected static final int TYPE_QUERY_ONLY = 1;
	protected static final int TYPE_QUERY_AND_PAY = 2;

	private PaymentListener callback;
	protected int payType;

	public void notifySuccess() {

	}

	protected final void notifyFailure() {
		notifyResult(null);
	}

	protected final void notifyStart() {
		if (callback != null) {
			callback.onDismissLoading();
		}
	}

	protected final void notifyEnd() {
		if (callback != null) {
			callback.onFinished();
		}
	}

	/**
	 * Query mode gets onFailed and ignores orderId, while pay mode gets onError(orderId);
	 * notifyFailure passes null.
	 */
	protected final void notifyResult(String orderId) {
		if (callback != null) {
			if (payType == TYPE_QUERY_ONLY) {
				callback.onFailed();
			} else if (payType == TYPE_QUERY_AND_PAY) {
				callback.onError(orderId);
			}
		}
	}

	protected final void notifyProducts(Product[] product) {
		if (callback != null && payType == TYPE_QUERY_ONLY) {
			callback.onProductsLoaded(product);
		}
	}

	protected abstract void doPay(Activity activity);

	protected abstract void doPayWithParams(Activity activity, int repay, String orderId);

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public final void payForResult(Activity activity, int repay, String orderId, PaymentListener listener) {
		payType = TYPE_QUERY_AND_PAY;
		callback = listener;
		doPayWithParams(activity, repay, orderId);
	}

	public final void pay(Activity activity, PaymentListener listener) {
		payType = TYPE_QUERY_ONLY;
		callback = listener;
		doPay(activity);
	}
}
