/*
 * Builds an on-screen letter keyboard of 41 image keys, where each key's tag holds the text it
 * types and the tags switch between a lower-case and an upper-case string array. onMeasure sizes
 * every key from the view's height and caches the sizes for each view size. onLayout places the
 * keys in four rows from those cached values, so it depends on a prior measure. selectKey moves
 * the highlight held in curPos, and pressKey, toggleCase and resetShift change the pressed look
 * and the shift state.
 */
package com.sysato.tv.wifi.setup;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sysato.tv.util.KeyboardResources;
import com.sysato.tvboy.R;

public class LetterKeyboardView extends ViewGroup {

	private int keyWidth;
	private int keyHeight;

	/**
	 * Each key's index in this array is also its view id, so a click listener gets the key
	 * position from the clicked view's id.
	 */
	private ImageView[] keys;

	private int spaceWidth;
	private int spaceHeight;

	private String[] lowerTxts;

	private int wideKeyWidth;
	private int wideKeyHeight;

	private String[] upTxts;

	private int rowGap;
	private int topPadding;
	private int bottomPadding;
	private int leftPadding;

	private int[] normalIcons;
	private int[] selectedIcons;

	private int lastWidth;
	private int lastHeight;

	/**
	 * Shift state; key 0 is the shift key, and its pressed look is kept in step with this flag.
	 */
	private boolean upperCase = false;
	/**
	 * Index of the key currently drawn as selected; it starts at 0.
	 */
	private int curPos;

	public LetterKeyboardView(Context context, OnClickListener listener) {
		super(context);
		lowerTxts = context.getResources().getStringArray(R.array.number_small_alphabet);
		upTxts = context.getResources().getStringArray(R.array.number_big_alphabet);
		normalIcons = KeyboardResources.letterIcons;
		selectedIcons = KeyboardResources.letterIconsSelected;

		// The key count is fixed at 41, so both string arrays and both icon arrays need at least
		// 41 entries.
		keys = new ImageView[41];
		for (int i = 0; i < 41; i++) {
			keys[i] = new ImageView(context);
			keys[i].setImageResource(normalIcons[i]);
			keys[i].setBackgroundResource(R.drawable.key_board_default);
			keys[i].setOnClickListener(listener);
			keys[i].setId(i);

			// Keys start in lower case; the tag is the text that selectKey and pressKey return.
			keys[i].setTag(lowerTxts[i]);

			addView(keys[i]);
		}
		setBackgroundColor(Color.argb(127, 0, 0, 0));
	}

	private void applyUpperCaseTags() {
		for (int i = 0; i < 41; i++) {
			keys[i].setTag(upTxts[i]);
		}
	}

	private void applyLowerCaseTags() {
		for (int i = 0; i < 41; i++) {
			keys[i].setTag(lowerTxts[i]);
		}
	}

	public String selectKey(int index) {
		// The previous key is un-highlighted first, so when index equals curPos the same key is
		// simply highlighted again below.
		keys[curPos].setImageResource(normalIcons[curPos]);
		keys[curPos].setBackgroundResource(R.drawable.key_board_default);

		keys[index].setImageResource(selectedIcons[index]);
		keys[index].setBackgroundResource(R.drawable.key_board_selected);
		curPos = index;
		// Restores the shift key's pressed look, which the un-highlight above clears when curPos
		// was 0.
		if (upperCase) {
			keys[0].setImageResource(selectedIcons[0]);
			keys[0].setBackgroundResource(R.drawable.key_board_pressed);
		}

		return (String) keys[index].getTag();
	}

	public void toggleCase() {
		if (!upperCase) {
			applyUpperCaseTags();
		} else {
			applyLowerCaseTags();
		}

		// Key 0 gets the selected icon and the pressed background in both directions, so this call
		// alone never returns the shift key to its normal look.
		keys[0].setImageResource(selectedIcons[0]);
		keys[0].setBackgroundResource(R.drawable.key_board_pressed);
		upperCase = !upperCase;
	}

	/**
	 * Returns the current tag, so after toggleCase the same key gives its upper-case text; the
	 * pressed state stays on until setBtnUnPress clears it.
	 */
	public String pressKey(int index) {
		String text = (String) keys[index].getTag();
		keys[index].setPressed(true);
		keys[index].setBackgroundResource(R.drawable.key_broad_selector_bg);
		return text;
	}

	/**
	 * Makes shift one-shot: after a typed character the keyboard falls back to lower case and the
	 * shift key to its default look; it does nothing in lower case.
	 */
	public void resetShift() {
		if (upperCase) {
			applyLowerCaseTags();
			upperCase = !upperCase;

			keys[0].setImageResource(normalIcons[0]);
			keys[0].setBackgroundResource(R.drawable.key_board_default);

		}
	}

	/**
	 * Highlights key 11 without un-highlighting the key at the previous curPos.
	 */
	public void selectDefaultKey()
	{
		curPos = 11;
		keys[curPos].setImageResource(selectedIcons[curPos]);
		keys[curPos].setBackgroundResource(R.drawable.key_board_selected);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0, top = 0, right = 0, bottom = 0;

		// first row
		for (int i = 0; i < 11; i++) {
			// Each column and each row steps by keyWidth + rowGap, so rowGap is both the
			// horizontal and the vertical spacing.
			left = leftPadding + i * (keyWidth + rowGap);
			right = left + keyWidth;
			top = topPadding;
			bottom = top + keyHeight;
			keys[i].layout(left, top, right, bottom);
		}

		// second row
		for (int i = 11, j = 0; i < 22; i++, j++) {
			left = leftPadding + j * (keyWidth + rowGap);
			right = left + keyWidth;
			top = topPadding + keyHeight;
			top = top + rowGap;
			bottom = top + keyHeight;
			keys[i].layout(left, top, right, bottom);
		}

		// third row
		for (int i = 22, j = 0; i < 32; i++, j++) {
			// The third and fourth rows are shifted right by one key slot, so key j of those rows
			// lines up with column j + 1 of the first row.
			left = leftPadding + rowGap;
			left = left + keyWidth;
			left = left + j * (keyWidth + rowGap);
			right = left + keyWidth;
			top = topPadding;
			top = top + (keyHeight + rowGap) * 2;
			bottom = top + keyHeight;
			keys[i].layout(left, top, right, bottom);
		}

		// fourth row
		for (int i = 32, j = 0; i < 36; i++, j++) {
			left = leftPadding + rowGap;
			left = left + keyWidth;
			left = left + j * (keyWidth + rowGap);
			right = left + keyWidth;
			top = topPadding;
			top = top + (keyHeight + rowGap) * 3;
			bottom = top + keyHeight;
			keys[i].layout(left, top, right, bottom);
		}

		// space key, right after the last key of the fourth row
		left = right + rowGap;
		// The space key spans columns 5 and 6: key 35 ends one keyWidth after column 4 starts, and
		// a width of 2 * keyWidth + rowGap ends one rowGap before column 7.
		right = left + spaceWidth;

		keys[36].layout(left, top, right, bottom);

		// Keys 37 to 39 take columns 7, 8 and 9 of the bottom row.
		for (int i = 37, j = 0; i < 40; i++, j++) {
			left = leftPadding + j * (keyWidth + rowGap);
			left = left + 7 * (keyWidth + rowGap);
			right = left + keyWidth;
			top = topPadding;
			top = top + 3 * (keyHeight + rowGap);
			bottom = top + keyHeight;
			keys[i].layout(left, top, right, bottom);
		}

		// Key 40 starts at column 10 and is 1.5 keys wide, so it reaches half a key past the first
		// row's right edge.
		left = leftPadding + 10 * (keyWidth + rowGap);
		right = left + wideKeyWidth;

		keys[40].layout(left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Sizes are recomputed only when the measured size changes; otherwise the cached sizes are
		// reused.
		if (lastWidth != width || lastHeight != height) {
			lastWidth = width;
			lastHeight = height;
			// Keys are square and scale with height only. Example: height 1000 gives keyHeight
			// 192, padding of 59 above and below, and rowGap (1000 - 118) / 4 - 192 = 28, so four
			// rows of 220 fill the padded height.
			keyHeight = (int) (lastHeight * 0.19222903f);
			keyWidth = keyHeight;
			for (int i = 0; i < 36; i++) {
				keys[i].measure(
						MeasureSpec.makeMeasureSpec(keyWidth,
								MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(keyHeight,
								MeasureSpec.EXACTLY));
			}

			topPadding = (int) (height * 0.059304703f);
			bottomPadding = (int) (height * 0.059304703f);
			leftPadding = (int) (width * 0.12440476f);
			rowGap = (height - topPadding - bottomPadding) / 4 - keyHeight;

			spaceHeight = keyHeight;
			spaceWidth = 2 * keyWidth + rowGap;
			keys[36].measure(MeasureSpec.makeMeasureSpec(spaceWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					spaceHeight, MeasureSpec.EXACTLY));

			for (int i = 37; i < 40; i++) {
				keys[i].measure(MeasureSpec.makeMeasureSpec(keyWidth,
						MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
						keyHeight, MeasureSpec.EXACTLY));
			}

			wideKeyHeight = keyHeight;
			wideKeyWidth = (int) (keyWidth * 1.5f);
			keys[40].measure(MeasureSpec.makeMeasureSpec(wideKeyWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					wideKeyHeight, MeasureSpec.EXACTLY));
		}
		// Set measured width and height
		setMeasuredDimension(lastWidth, lastHeight);
	}

	public void setBtnUnPress(int index) {
		keys[index].setPressed(false);
	}

	public void setKeyBroadCurPos(int curClickPosition) {
		curPos = curClickPosition;
	}

	public void setUnSelected(int index) {
		keys[index].setImageResource(normalIcons[index]);
		keys[index].setBackgroundResource(R.drawable.key_board_default);
	}
}
