/*
 * Runs a one-shot five-minute timer for an ad loop and relays loaded ads to one listener. start
 * clears pending work and posts loopRunnable, which sends message 1 that LoopHandler turns into
 * onLoopTimeout. Nothing re-arms the timer, so start must be called again to loop.
 */
package com.sysato.tv.util;

import android.os.Handler;
import android.os.Message;

import com.sysato.tv.models.api.AdLoopModel;

public class AdLoopScheduler {

	private LoopHandler handler;
	private AdLoopListener listener;
	private Runnable loopRunnable = new Runnable() {

		@Override
		public void run() {
			handler.obtainMessage(1).sendToTarget();
		}

	};

	public AdLoopScheduler(AdLoopListener l) {
		this.listener = l;
		// The no-argument Handler binds to the looper of the thread running this constructor, so
		// onLoopTimeout runs on that thread.
		this.handler = new LoopHandler();
	}

	public void cancel() {
		handler.removeCallbacksAndMessages(null);
	}

	public void dispatchAd(AdLoopModel adContent) {
		listener.onAdLoaded(adContent);
	}

	private class LoopHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				listener.onLoopTimeout();
				break;
			default:
				break;
			}
		}

	}

	public void start() {
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(loopRunnable, 5 * 60 * 1000);
	}

	public interface AdLoopListener {
		public void onLoopTimeout();

		public void onAdLoaded(AdLoopModel adContent);
	}

}
