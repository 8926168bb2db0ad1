/*
 * Shows a tip over a half-black window after an ad ends, with a replay button, a next button and a
 * seconds countdown. A handler ticks once per second, lowering secondsLeft and rescheduling itself
 * until the count passes zero; it then broadcasts "ad_next" and closes, as pressing next would.
 * Both buttons and the back key cancel the pending tick before finishing, and onDestroy clears it
 * too. D-pad keys move one selected state between the two buttons, and Enter clicks whichever
 * button holds it.
 */
package com.sysato.tv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysato.tv.view.layout.AdFinishTipLayout;
import com.sysato.tvboy.R;

import java.lang.ref.WeakReference;

public class AdFinishTipActivity extends Activity {
	private int screenWidth;
	private int screenHeight;
	private TextView tipText;
	private TextView countdownText;
	private ImageView nextButton;
	private ImageView replayButton;
	/**
	 * Starts at 5 and is shown as "5". Ticks then show 4, 3, 2, 1 and 0, and the sixth tick drops
	 * it to -1 and triggers the automatic next, about six seconds in all.
	 */
	private int secondsLeft = 5;

	private final CountdownHandler timerHandler = new CountdownHandler(this);

	private static class CountdownHandler extends Handler {
		/**
		 * Held weakly so a queued delayed message does not keep a closed activity reachable; if
		 * the activity has been collected, the tick is dropped.
		 */
		WeakReference<AdFinishTipActivity> activityRef;

		private CountdownHandler(AdFinishTipActivity activity) {
			activityRef = new WeakReference<AdFinishTipActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AdFinishTipActivity activity = activityRef.get();
			if (activity != null) {
				--activity.secondsLeft;
				if (activity.secondsLeft < 0) {
					activity.countdownText.setVisibility(View.GONE);
					activity.sendAdBroadcast("ad_next");
					activity.finish();
				} else {
					activity.countdownText.setVisibility(View.VISIBLE);
					activity.countdownText.setText(String.valueOf(activity.secondsLeft));
					activity.scheduleTick();
				}
			}
		}
	}

	private View.OnClickListener replayListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancel the pending tick first so it cannot fire before onDestroy and broadcast
			// "ad_next" as well.
			timerHandler.removeCallbacksAndMessages(null);
			sendAdBroadcast("ad_replay");
			finish();
		}
	};

	private View.OnClickListener nextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			timerHandler.removeCallbacksAndMessages(null);
			sendAdBroadcast("ad_next");
			finish();
		}
	};

	private void setupViews() {
		countdownText.setText(String.valueOf(secondsLeft));
		// Replay starts selected, so pressing Enter without moving the D-pad replays.
		replayButton.setSelected(true);
		replayButton.setOnClickListener(replayListener);
		nextButton.setOnClickListener(nextListener);
		tipText.setText(getString(R.string.ad_video_finish_tip));

		// The first tick fires one second from now; each later tick is scheduled from
		// handleMessage.
		scheduleTick();
	}

	private void sendAdBroadcast(String action) {
		Intent intent = new Intent();
		// The broadcast carries only the action, so any receiver registered for "ad_replay" or
		// "ad_next" gets it.
		intent.setAction(action);
		sendBroadcast(intent);
	}

	private void scheduleTick() {
		timerHandler.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int action = event.getAction();
		final int key = event.getKeyCode();

		if (action == KeyEvent.ACTION_DOWN) {
			switch (key) {
				case KeyEvent.KEYCODE_BACK:
					setResult(RESULT_OK);
					timerHandler.removeCallbacksAndMessages(null);
					finish();
					return true;

				case KeyEvent.KEYCODE_DPAD_RIGHT:
					// Right moves the selection to next and left moves it back; pressing either
					// again at the edge changes nothing.
					if (replayButton.isSelected()) {
						replayButton.setSelected(false);
						nextButton.setSelected(true);
					}
					break;

				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (nextButton.isSelected()) {
						nextButton.setSelected(false);
						replayButton.setSelected(true);
					}
					break;

				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					if (replayButton.isSelected()) {
						replayButton.callOnClick();
					} else if (nextButton.isSelected()) {
						nextButton.callOnClick();
					}
					break;

				default:
					break;
			}
		}

		// Every key except BACK, including the D-pad keys handled above, still goes through the
		// default dispatch.
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(R.color.half_black);

		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		screenHeight = this.getResources().getDisplayMetrics().heightPixels;

		AdFinishTipLayout layout = new AdFinishTipLayout(this);
		this.setContentView(layout);
		layout.resize(screenWidth, screenHeight);

		tipText = layout.adTip;
		countdownText = layout.timerAd;
		replayButton = layout.adReplay;
		nextButton = layout.adNext;
		setupViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timerHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
