/*
 * Builds the symbol keyboard from 39 image keys whose tags hold the text each key types. onMeasure
 * sizes the keys from the view's height and caches them, and onLayout places the keys in four rows
 * from those sizes. Key 0 is fixed and not clickable, and it always shows its selected icon over a
 * separate background. selectKey moves the highlight held in curPos, and pressKey gives a key the
 * pressed look and returns its text.
 */
package com.sysato.tv.wifi.setup;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sysato.tv.util.KeyboardResources;
import com.sysato.tvboy.R;

public class NumberKeyboardView extends ViewGroup {

	private int keyWidth;
	private int keyHeight;
	private int rowGap;
	private int topPadding;
	private int bottomPadding;

	private String[] keysTxts;
	private int[] normalIcons;
	private int[] selectedIcons;

	private ImageView[] keys;
	private int lastWidth;
	private int lastHeight;

	private int leftPadding;

	// The last key Width
	private int lastKeyWidth;
	// The last key Height
	private int lastKeyHeight;

	private int wideKeyWidth;
	private int wideKeyHeight;

	/**
	 * Starts at 0, which selectKey treats as nothing to un-highlight, so the first selection
	 * clears no key.
	 */
	private int curPos;

	public NumberKeyboardView(Context context, OnClickListener listener) {
		super(context);
		// The names, icons and selected icons are indexed by key position, so each array needs at
		// least 39 entries.
		keysTxts = KeyboardResources.symbolNames;

		normalIcons = KeyboardResources.symbolIcons;
		selectedIcons = KeyboardResources.symbolIconsSelected;
		keys = new ImageView[39];
		
		// Key 0 gets no click listener and no id, so clicks on it reach no listener and its look
		// is set only here and in selectKey.
		keys[0] = new ImageView(context);
		keys[0].setBackgroundResource(R.drawable.key_board_no_choice);
		keys[0].setImageResource(selectedIcons[0]);
		keys[0].setTag(keysTxts[0]);
		addView(keys[0]);
		
		for (int i = 1; i < 39; i++) {
			keys[i] = new ImageView(context);
			keys[i].setImageResource(normalIcons[i]);
			keys[i].setBackgroundResource(R.drawable.key_board_default);
			// Ids equal positions, so the shared listener can map a clicked view back to its
			// index.
			keys[i].setOnClickListener(listener);
			keys[i].setId(i);

			keys[i].setTag(keysTxts[i]);

			addView(keys[i]);
		}
		setBackgroundColor(Color.argb(127, 0, 0, 0));
	}

	public String selectKey(int index) {

		// Position 0 is skipped, so key 0 keeps its selected icon after the highlight moves away.
		if(curPos != 0)
		{
			keys[curPos].setImageResource(normalIcons[curPos]);
			keys[curPos].setBackgroundResource(R.drawable.key_board_default);
		}
		
		keys[index].setImageResource(selectedIcons[index]);
		
		// Key 0 keeps its own background even when it is selected.
		if(index == 0)
		{
			keys[index].setBackgroundResource(R.drawable.key_board_no_choice);
		}
		else
			keys[index].setBackgroundResource(R.drawable.key_board_selected);

		curPos = index;
		return (String) keys[index].getTag();
	}	
	
	public void highlightDefaultKey()
	{
		// Highlights key 11 without un-highlighting the key at the previous curPos.
		curPos = 11;
		keys[curPos].setImageResource(selectedIcons[curPos]);
		keys[curPos].setBackgroundResource(R.drawable.key_board_selected);
	}
	
	/**
	 * The pressed state stays set until setBtnUnPress is called with the same index.
	 */
	public String pressKey(int index) {
		String text = (String) keys[index].getTag();
		keys[index].setPressed(true);
		keys[index].setBackgroundResource(R.drawable.key_broad_selector_bg);
		return text;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0, top = 0, right = 0, bottom = 0;

		// first row
		for (int i = 0; i < 11; i++) {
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
			// Rows three and four start one key slot in, so key j of those rows lines up with
			// column j + 1 of the first row.
			left = leftPadding + rowGap;
			left = left + keyWidth;
			left = left + j * (keyWidth + rowGap);
			right = left + keyWidth;
			top = topPadding;
			top = top + (keyHeight + rowGap) * 2;
			bottom = top + keyHeight;
			keys[i].layout(left, top, right, bottom);
		}

		// forth row
		for (int i = 32, j = 0; i < 35; i++, j++) {
			left = leftPadding + rowGap;
			left = left + keyWidth;
			left = left + j * (keyWidth + rowGap);
			right = left + keyWidth;
			top = topPadding;
			top = top + (keyHeight + rowGap) * 3;
			bottom = top + keyHeight;
			keys[i].layout(left, top, right, bottom);
		}

		// wide key, right after the last key of the fourth row
		left = right + rowGap;
		// The wide key starts at column 4 and, at 4 * keyWidth + 3 * rowGap, covers columns 4 to 7
		// exactly.
		right = left + wideKeyWidth;

		keys[35].layout(left, top, right, bottom);

		// Keys 36 and 37 fill columns 8 and 9 of the bottom row.
		for (int i = 36, j = 0; i < 38; i++, j++) {
			left = leftPadding + j * (keyWidth + rowGap);
			left = left + 8 * (keyWidth + rowGap);
			right = left + keyWidth;
			top = topPadding;
			top = top + 3 * (keyHeight + rowGap);
			bottom = top + keyHeight;
			keys[i].layout(left, top, right, bottom);
		}

		// Key 38 starts at column 10 and is 1.5 keys wide, half a key past the first row's right
		// edge.
		left = leftPadding + 10 * (keyWidth + rowGap);
		right = left + lastKeyWidth;

		keys[38].layout(left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
		int width = MeasureSpec.getSize(wMeasureSpec);
		int height = MeasureSpec.getSize(hMeasureSpec);

		// Sizes are recomputed only on a size change. Example: height 1000 gives square keys of
		// 192, padding of 59 above and below and rowGap 28, so the wide key is 4 * 192 + 3 * 28 =
		// 852 wide.
		if (this.lastWidth != width || this.lastHeight != height) {
			this.lastWidth = width;
			this.lastHeight = height;
			keyHeight = (int) (height * 0.19222903f);
			keyWidth = keyHeight;

			for (int i = 0; i < 35; i++) {
				keys[i].measure(
						MeasureSpec.makeMeasureSpec(keyWidth,
								MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(keyHeight,
								MeasureSpec.EXACTLY));
			}

			topPadding = (int) (height * 0.059304703f);
			bottomPadding = (int) (height * 0.059304703f);
			leftPadding = (int) (width * 0.12440476f);
			// Four row pitches of keyHeight + rowGap fill the height left between top and bottom
			// padding, up to integer rounding.
			rowGap = (height - topPadding - bottomPadding) / 4 - keyHeight;

			wideKeyHeight = keyHeight;
			wideKeyWidth = 4 * keyWidth + 3 * rowGap;

			keys[35].measure(MeasureSpec.makeMeasureSpec(wideKeyWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					wideKeyHeight, MeasureSpec.EXACTLY));

			for (int i = 36; i < 38; i++) {
				keys[i].measure(
						MeasureSpec.makeMeasureSpec(keyWidth,
								MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(keyHeight,
								MeasureSpec.EXACTLY));
			}

			this.lastKeyHeight = keyHeight;
			this.lastKeyWidth = (int) (keyWidth * 1.5f);

			keys[38].measure(MeasureSpec.makeMeasureSpec(lastKeyWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					lastKeyHeight, MeasureSpec.EXACTLY));
		}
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
