package com.bravovio.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler that hands every message to its callback.
 */
public class MessageDispatcher extends Handler {
	public MessageDispatcher(Handler.Callback callback) {
		super(callback);
	}

	public MessageDispatcher(Looper looper, Handler.Callback callback) {
		super(looper, callback);
	}
}
