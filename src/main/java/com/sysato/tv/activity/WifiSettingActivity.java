/*
 * Drives an on-screen keyboard for the chosen network with the remote's D-pad. onCreate reads the
 * ScanResult passed as extra_scan_result, shows its SSID and capabilities in a WifiSetupLayout,
 * and finishes when the extra is missing. The layout has a number keyboard and a sign keyboard,
 * each with four rows; numberPosition and signPosition hold the highlighted key of each, while
 * rowGroup, shared by both, holds the current row. On every key-down the position is first
 * resynced from the view's click position, then moved with wrap-around rules and written back, so
 * the view and these fields stay in step.
 */
package com.sysato.tv.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.KeyEvent;

import com.sysato.tv.wifi.setup.WifiSetupLayout;

public class WifiSettingActivity extends Activity {

	private WifiSetupLayout keyboardView;
	/**
	 * Highlighted key on each keyboard: number keys run from 0 to 40 and sign keys from 1 to 38,
	 * following the row bounds used by the move methods.
	 */
	private int numberPosition, signPosition;

	/**
	 * Shared by both keyboards, so after a switch it is correct only once dispatchKeyEvent has
	 * recomputed it from the click position.
	 */
	private int rowGroup; // [0,1,2,3]

	/**
	 * Number rows span 0-10, 11-21, 22-31 and 32-40; moving up from the top row wraps to the
	 * bottom row, e.g. key 3 goes to 34 and key 8 to 38, while key 0 stays put.
	 */
	private void moveNumberUp() {

		switch (rowGroup) {

		case SCOPE_A:
			if (numberPosition == 0)
				return;

			if (numberPosition < 6)
				numberPosition = numberPosition + 31;
			else
				numberPosition = numberPosition + 30;

			rowGroup = SCOPE_D;
			keyboardView.setKeyBroadSelected(numberPosition);
			break;

		case SCOPE_B:
			numberPosition = numberPosition - 11;
			rowGroup -= 1;
			keyboardView.setKeyBroadSelected(numberPosition);
			break;

		case SCOPE_C:
			numberPosition = numberPosition - 10;
			rowGroup -= 1;
			keyboardView.setKeyBroadSelected(numberPosition);
			break;

		case SCOPE_D:
			// The bottom row is offset against row C, e.g. 33 moves up to 23 and 38 to 29.
			if (numberPosition < 37)
				numberPosition = numberPosition - 10;
			else
				numberPosition = numberPosition - 9;

			rowGroup -= 1;
			keyboardView.setKeyBroadSelected(numberPosition);
			break;
		}
	}

	/**
	 * Down from row D wraps to row A, e.g. 34 goes to 3 and 38 to 8, the inverse of moveNumberUp.
	 */
	private void moveNumberDown() {

		switch (rowGroup) {

		case SCOPE_A:
			numberPosition = numberPosition + 11;
			keyboardView.setKeyBroadSelected(numberPosition);
			rowGroup += 1;
			break;

		case SCOPE_B:
			// Key 11 does not move down; every other row B key falls through to row C's
			// arithmetic, e.g. 15 goes to 25.
			if (numberPosition == 11)
				return;

		case SCOPE_C:
			// From row C, keys 22 to 26 add 10 and keys 27 to 31 add 9, e.g. 28 goes to 37.
			if (numberPosition <= 26)
				numberPosition = numberPosition + 10;
			else
				numberPosition = numberPosition + 9;

			keyboardView.setKeyBroadSelected(numberPosition);
			rowGroup += 1;
			break;

		case SCOPE_D:
			if (numberPosition < 37)
				numberPosition = numberPosition - 31;
			else
				numberPosition = numberPosition - 30;

			keyboardView.setKeyBroadSelected(numberPosition);
			rowGroup = SCOPE_A;
			break;
		}
	}

	private void moveNumberLeft() {

		// Left and right wrap within the current row through retreatNumber and advanceNumber,
		// using the same bounds as indexForScope.
		switch (rowGroup) {

		case SCOPE_A:
			retreatNumber(0, 11);
			break;

		case SCOPE_B:
			retreatNumber(11, 22);
			break;

		case SCOPE_C:
			retreatNumber(22, 32);
			break;

		case SCOPE_D:
			retreatNumber(32, 41);
			break;
		}
	}

	private void moveNumberRight() {

		switch (rowGroup) {

		case SCOPE_A:
			advanceNumber(11);
			break;

		case SCOPE_B:
			advanceNumber(22);
			break;

		case SCOPE_C:
			advanceNumber(32);
			break;

		case SCOPE_D:
			advanceNumber(41);
			break;
		}
	}

	// *********************sign move************************
	private void moveSignUp() {

		// Sign rows span 1-10, 11-21, 22-31 and 32-38; up from the top row wraps to row D, e.g. 2
		// goes to 33, 5 to 35 and 9 to 37.
		switch (rowGroup) {

		case SCOPE_A:
			if (signPosition == 0)
				return;

			if (signPosition < 5)
				signPosition = signPosition + 31;
			else if (signPosition < 6)
				signPosition = signPosition + 30;
			else
				signPosition = signPosition + 28;

			rowGroup = SCOPE_D;
			keyboardView.setSignKeyBroadSelected(signPosition);
			break;

		case SCOPE_B:
			// Unlike on the number keyboard, sign key 11 does not move up.
			if (signPosition == 11)
				return;

			signPosition = signPosition - 11;
			rowGroup -= 1;
			keyboardView.setSignKeyBroadSelected(signPosition);
			break;

		case SCOPE_C:
			signPosition = signPosition - 10;
			rowGroup -= 1;
			keyboardView.setSignKeyBroadSelected(signPosition);
			break;

		case SCOPE_D:
			// e.g. 34 moves up to 24 and 37 to 30.
			if (signPosition < 36)
				signPosition = signPosition - 10;
			else
				signPosition = signPosition - 7;

			rowGroup -= 1;
			keyboardView.setSignKeyBroadSelected(signPosition);
			break;
		}
	}

	private void moveSignDown() {

		switch (rowGroup) {

		case SCOPE_A:
			signPosition = signPosition + 11;
			keyboardView.setSignKeyBroadSelected(signPosition);
			rowGroup += 1;
			break;

		case SCOPE_B:
			// Key 11 does not move down; every other row B key falls through into row C's rules,
			// e.g. 14 goes to 24.
			if (signPosition == 11)
				return;

		case SCOPE_C:
			// e.g. 25, 26 and 27 all go to 35 and 30 goes to 37, so several keys of row C meet on
			// one key of the shorter row D.
			if (signPosition <= 25)
				signPosition = signPosition + 10;
			else if (signPosition < 27)
				signPosition = signPosition + 9;
			else if (signPosition < 28)
				signPosition = signPosition + 8;
			else
				signPosition = signPosition + 7;

			keyboardView.setSignKeyBroadSelected(signPosition);
			rowGroup += 1;
			break;

		case SCOPE_D:
			// e.g. 33 goes to 2 and 37 to 9.
			if (signPosition < 36)
				signPosition = signPosition - 31;
			else
				signPosition = signPosition - 28;

			keyboardView.setSignKeyBroadSelected(signPosition);
			rowGroup = SCOPE_A;
			break;
		}
	}

	/**
	 * Sign row A starts at 1, so moving left from 1 wraps to 10.
	 */
	private void moveSignLeft() {

		switch (rowGroup) {

		case SCOPE_A:
			retreatSign(1, 11);
			break;

		case SCOPE_B:
			retreatSign(11, 22);
			break;

		case SCOPE_C:
			retreatSign(22, 32);
			break;

		case SCOPE_D:
			retreatSign(32, 39);
			break;
		}
	}

	private void moveSignRight() {

		switch (rowGroup) {

		case SCOPE_A:
			advanceSign(11);
			break;

		case SCOPE_B:
			advanceSign(22);
			break;

		case SCOPE_C:
			advanceSign(32);
			break;

		case SCOPE_D:
			advanceSign(39);
			break;
		}
	}

	// *********************** key move***************************

	private int indexForScope(int position) {
		// Maps a position to its row with the bounds 11, 22 and 32; anything from 32 up, and any
		// negative value, counts as row D.
		if (position >= 0 && position < SCOPE_A_PART_WIDTH)
			return SCOPE_A;
		else if (position >= SCOPE_A_PART_WIDTH && position < SCOPE_A_PART_WIDTH * 2)
			return SCOPE_B;
		else if (position >= SCOPE_A_PART_WIDTH * 2 && position < 32)
			return SCOPE_C;
		else
			return SCOPE_D;
	}

	/**
	 * When the key just pressed sits at position 11, the other keyboard's position becomes 11 and
	 * rowGroup becomes row B; any other key leaves that position unchanged.
	 */
	private int fixSignPosition(int fromPosition, int currentPosition) {
		if (fromPosition == SCOPE_A_PART_WIDTH) {
			// when move between keyboard special judged
			rowGroup = SCOPE_B;
			return SCOPE_A_PART_WIDTH;
		} else {
			return currentPosition;
		}
	}

	private void resetNumberPosition() {
		// A click position of 0 or less counts as none and leaves the tracked position and row
		// unchanged; otherwise the row is derived from the position.
		int clickPosition = keyboardView.getNumClickPosition();
		if (clickPosition > 0) {
			numberPosition = clickPosition;
			rowGroup = indexForScope(numberPosition);
		}
	}

	private void resetSignPosition() {
		int clickPosition = keyboardView.getSignClickPosition();
		if (clickPosition > 0) {
			signPosition = clickPosition;
			rowGroup = indexForScope(signPosition);
		}
	}

	/**
	 * Called when moving right past a row's last key; puts the position on that row's first key.
	 */
	private void resetNumRowStart() {
		switch (rowGroup) {
		case SCOPE_A:
			numberPosition = 0;
			break;

		case SCOPE_B:
			numberPosition = SCOPE_A_PART_WIDTH;
			break;

		case SCOPE_C:
			numberPosition = SCOPE_A_PART_WIDTH * 2;
			break;

		case SCOPE_D:
			numberPosition = 32;
			break;
		}
	}

	private void resetSignRowStart() {
		switch (rowGroup) {
		case SCOPE_A:
			signPosition = 1;
			break;

		case SCOPE_B:
			signPosition = SCOPE_A_PART_WIDTH;
			break;

		case SCOPE_C:
			signPosition = SCOPE_A_PART_WIDTH * 2;
			break;

		case SCOPE_D:
			signPosition = 32;
			break;
		}
	}

	/**
	 * e.g. in row A, 10 advances to 11, which exceeds rowEnd - 1 and wraps to 0.
	 */
	private void advanceNumber(int rowEnd) {
		++numberPosition;
		if (numberPosition > (rowEnd - 1)) {
			resetNumRowStart();
		}
		keyboardView.setKeyBroadSelected(numberPosition);
	}

	private void advanceSign(int rowEnd) {
		++signPosition;
		if (signPosition > (rowEnd - 1)) {
			resetSignRowStart();
		}
		keyboardView.setSignKeyBroadSelected(signPosition);
	}

	/**
	 * Last key of each number row; row D ends at 40.
	 */
	private void resetNumRowEnd() {
		switch (rowGroup) {
		case SCOPE_A:
			numberPosition = 10;
			break;

		case SCOPE_B:
			numberPosition = 21;
			break;

		case SCOPE_C:
			numberPosition = 31;
			break;

		case SCOPE_D:
			numberPosition = 40;
			break;
		}
	}

	/**
	 * e.g. in row B, 11 retreats to 10, which is below rowStart and wraps to 21.
	 */
	private void retreatNumber(int rowStart, int rowEnd) {
		--numberPosition;
		if (numberPosition < rowStart) {
			resetNumRowEnd();
		}
		keyboardView.setKeyBroadSelected(numberPosition);
	}

	/**
	 * Sign row D is shorter and ends at 38.
	 */
	private void resetSignRowEnd() {
		switch (rowGroup) {
		case SCOPE_A:
			signPosition = 10;
			break;

		case SCOPE_B:
			signPosition = 21;
			break;

		case SCOPE_C:
			signPosition = 31;
			break;

		case SCOPE_D:
			signPosition = 38;
			break;
		}
	}

	private void retreatSign(int rowStart, int rowEnd) {
		--signPosition;
		if (signPosition < rowStart) {
			resetSignRowEnd();
		}
		keyboardView.setSignKeyBroadSelected(signPosition);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		int action = event.getAction();
		int keyCode = event.getKeyCode();
		if (action == KeyEvent.ACTION_DOWN) {

			// Resyncs from the view before moving, since its click position may have changed since
			// the last key; each move below writes the new position back.
			if (!keyboardView.isSignKeyboardVisible()) {
				resetNumberPosition();
			} else {
				resetSignPosition();
			}

			switch (keyCode) {

			case KeyEvent.KEYCODE_DPAD_UP:
				if (keyboardView.isSignKeyboardVisible()) {
					moveSignUp();
					keyboardView.setSignClickPosition(signPosition);
				} else {
					moveNumberUp();
					keyboardView.setNumClickPosition(numberPosition);
				}
				return true;

			case KeyEvent.KEYCODE_DPAD_DOWN:

				if (keyboardView.isSignKeyboardVisible()) {
					moveSignDown();
					keyboardView.setSignClickPosition(signPosition);
				} else {
					moveNumberDown();
					keyboardView.setNumClickPosition(numberPosition);
				}
				return true;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (keyboardView.isSignKeyboardVisible()) {
					moveSignLeft();
					keyboardView.setSignClickPosition(signPosition);
				} else {
					moveNumberLeft();
					keyboardView.setNumClickPosition(numberPosition);
				}

				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (keyboardView.isSignKeyboardVisible()) {
					moveSignRight();
					keyboardView.setSignClickPosition(signPosition);
				} else {
					moveNumberRight();
					keyboardView.setNumClickPosition(numberPosition);
				}
				return true;

			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

				// On key-down, Enter passes the highlighted index to the view; the matching key-up
				// below calls the unpress method for the same index.
				if (keyboardView.isSignKeyboardVisible()) {
					keyboardView.setSignContentByIndex(signPosition);
					numberPosition = fixSignPosition(signPosition,
							numberPosition);
				} else {
					keyboardView.setNumContentByIndex(numberPosition);
					signPosition = fixSignPosition(numberPosition, signPosition);
				}

				return true;

			// Volume keys are consumed; every other key, Back included, goes to the default
			// handling.
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				return true;
			}

		} else if (action == KeyEvent.ACTION_UP) {

			switch (keyCode) {

			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

				if (keyboardView.isSignKeyboardVisible()) {
					keyboardView.setSignBtnUnPress(signPosition);
				} else {
					keyboardView.setNumBtnUnPress(numberPosition);
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		// Without a ScanResult extra the activity finishes at once, which is what happens when
		// WifiActivity passes a null result.
		if (intent != null) {
			ScanResult sr = (ScanResult) intent.getParcelableExtra("extra_scan_result");

			if (sr == null) {
				finish();
				return;
			}

			keyboardView = new WifiSetupLayout(this, this);
			keyboardView.setEditTitle(sr.SSID);
			keyboardView.setWifiType(sr.capabilities);

			setContentView(keyboardView);
			// The initial highlight is key 0, which matches the default numberPosition of 0 and
			// rowGroup of row A.
			this.keyboardView.setKeyBroadSelected(0);

		} else {
			finish();
		}
	}

	/**
	 * Row identifiers held in rowGroup, from top to bottom.
	 */
	private static final int SCOPE_A = 0;
	private static final int SCOPE_B = 1;
	private static final int SCOPE_C = 2;
	private static final int SCOPE_D = 3;

	/**
	 * Width of number rows A and B; rows B and C start at one and two times this value.
	 */
	private static final int SCOPE_A_PART_WIDTH = 11;

}
