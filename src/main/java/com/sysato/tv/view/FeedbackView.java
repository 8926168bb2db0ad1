/*
 * Builds a fixed-proportion feedback dialog for a remote-controlled screen: a title, four mutually
 * exclusive options in one row, submit and cancel buttons, and a prompt. The view group's hooks
 * split the work: initViews creates the children, initData the rectangles, initChildViews adds
 * them, bindData sets the starting look, updateContent sizes the dialog and fits text to it,
 * layoutChildren computes each rectangle and onLayout places the children in them. Focus is either
 * on the option row or on the button row. The direction keys move the single chosen option bit or
 * swap between the two buttons, and onConfirm reports the choice through the listener.
 */
package com.sysato.tv.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sysato.tvboy.R;

public class FeedbackView extends ResizableViewGroup {
	private TextView titleView, submitButton, cancelButton, promptView;
	private FeedbackTitleView optionCannotWatch, optionInstability, optionContentError, optionOther;
	private FeedbackListener listener;
	private Rect rectTitle, rectOption1, rectOption2, rectOption3, rectOption4, rectSubmit, rectCancel, rectPrompt;
	/**
	 * Always holds exactly one bit, 1, 2, 4 or 8, for the four options from left to right.
	 * onOptionSelected receives this bit value.
	 */
	private int selectedOption = 1;
	/**
	 * Button that has focus in the button row: 1 is submit, 2 is cancel; no other value is ever
	 * assigned.
	 */
	private int selectedButton = 1;
	private int focusRow = 1;//list is 1 button is 2
	/**
	 * Also cast to Activity in updateContent to reach the window manager, so the constructor must
	 * be given an Activity.
	 */
	private Context context;
	private int titleLeft, titleTop;//根据规则动态变化的布局参数
	
	public FeedbackView(Context context) {
		super(context);
		this.context = context;
		setBackgroundResource(R.drawable.feedback_bg);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void updateContent() {
		// Dialog width is 805/1028 of the display width and height keeps a 1920:1080 ratio; e.g. a
		// 1920-pixel display gives width 1503 and height 845. Later sizes are fractions of these,
		// over 805 for width and 406 for height.
		width = (((Activity) context).getWindowManager().getDefaultDisplay().getWidth()) * 805 / 1028; 
		height = width * 1080 / 1920;
		
		// With width 1503 and height 845, the title sits at left 128 (1503*69/805) and top 91
		// (845*44/406).
		titleLeft = width * 69 / 805;
		titleTop = height * 44 / 406;
		
		titleView.setText(R.string.feedback_dialog_title);
		titleView.setIncludeFontPadding(false);
		// Target height for the title text is 33/406 of the dialog height, 68 pixels when height
		// is 845.
		fitTextSize(titleView, height * 33 / 406);
		
		
		optionCannotWatch.setTitleText(R.string.feedback_dialog_cannot_watch);
		optionCannotWatch.setIncludeFontPadding(false);
		// Each option's inner title text is grown until it is 22/406 of the height tall, 45 pixels
		// at height 845.
		fitOptionTextSize(optionCannotWatch, height * 22 / 406);
		
		optionInstability.setTitleText(R.string.feedback_dialog_movie_instability);
		optionInstability.setIncludeFontPadding(false);
		fitOptionTextSize(optionInstability, height * 22 / 406);
		
		optionContentError.setTitleText(R.string.feedback_dialog_content_error);
		optionContentError.setIncludeFontPadding(false);
		fitOptionTextSize(optionContentError, height * 22 / 406);
		
		optionOther.setTitleText(R.string.feedback_dialog_other);
		optionOther.setIncludeFontPadding(false);
		fitOptionTextSize(optionOther, height * 22 / 406);
		
		submitButton.setText(R.string.feedback_dialog_submit);
		submitButton.setIncludeFontPadding(false);
		// At height 845 the text target is 45, topBottom is 14 and the extra padding 45, so each
		// button is measured to exactly 2*14+45+45 = 118 pixels tall; side padding is 64/805 of
		// the width.
		fitTextSize(submitButton, height * 22 / 406, width * 64 / 805, height * 7 / 406, height * 22 / 406);
		
		cancelButton.setText(R.string.feedback_dialog_cancel);
		cancelButton.setIncludeFontPadding(false);
		fitTextSize(cancelButton, height * 22 / 406, width * 64 / 805, height * 7 / 406, height * 22 / 406);
		
		promptView.setText(R.string.feedback_dialog_prompt);
		promptView.setIncludeFontPadding(false);
		
		// The prompt uses the same 22/406 target; the second call repeats the fitting and logs the
		// size it returns.
		fitTextSize(promptView, height * 22 / 406);
		Log.i("test", "" + fitTextSize(promptView, height * 22 / 406));
		
	}
	
	/**
	 * TextView字体大小自适应,并且设定了上下padding值,尽可能让字填充满整个padding区域
	 * 
	 * */
	public float fitTextSize(TextView view, int contentHeight, int leftRight, int topBottom, int bottomPadding) {
		// Each pass sets the size, applies the padding and remeasures; the loop ends once the
		// measured height reaches the padded target, so the text itself is at least contentHeight
		// tall. Starting from 5 the sizes tried are 6, 8, 10 and so on, and fontSize - 1 is the
		// last size set, e.g. 6 if the first pass already fits.
		float fontSize = 5;
		do {
			fontSize++;
			// text size grows by two per step
			view.setTextSize(fontSize++);
			// Vertical padding is topBottom plus half of bottomPadding on each side, which for an
			// even bottomPadding totals 2*topBottom+bottomPadding, the same amount the loop
			// condition adds to contentHeight.
			view.setPadding(leftRight, topBottom + bottomPadding / 2, leftRight, topBottom + bottomPadding / 2);
			measureUnspecified(view);
		} while (view.getMeasuredHeight() < 2 * topBottom + contentHeight + bottomPadding);
		view.setGravity(Gravity.CENTER);
		// Remeasured with the height fixed at exactly the target and the text centred in it, so
		// the two-step growth cannot make the view taller than the target; width stays free.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(2 * topBottom + contentHeight + bottomPadding, View.MeasureSpec.EXACTLY));
		return fontSize - 1;
	}
	
	/**
	 * Grows only the inner title text of a FeedbackTitleView until that text view is at least
	 * height tall, remeasuring the whole option on each pass so its measured size is current for
	 * layoutChildren; returns the last size set.
	 */
	public float fitOptionTextSize(FeedbackTitleView titleView, int height) {
		float fontSize = 5;
		do {
			fontSize++;
			// text size grows by two per step
			titleView.getTitleView().setTextSize(fontSize++);
			measureUnspecified(titleView);
		} while (titleView.getTitleView().getMeasuredHeight() < height);
		return fontSize - 1;
	}

	@Override
	public void initViews(Context context) {
		// Only creates the children; text, sizes and colours come later from bindData and
		// updateContent.
		titleView = new TextView(context);
		optionCannotWatch = new FeedbackTitleView(context);
		optionInstability = new FeedbackTitleView(context);
		optionContentError = new FeedbackTitleView(context);
		optionOther = new FeedbackTitleView(context);
		submitButton = new TextView(context);
		cancelButton = new TextView(context);
		promptView = new TextView(context);
	}

	@Override
	public void layoutChildren(boolean relayoutInResize, int left, int top, int right, int bottom) {
		
		// Reads the children's measured sizes, so the fitting in updateContent must have run
		// first; the rectangles are only stored here and applied in onLayout.
		rectTitle.left = titleLeft;
		rectTitle.right = rectTitle.left + titleView.getMeasuredWidth();
		rectTitle.top = titleTop;
		rectTitle.bottom = rectTitle.top + titleView.getMeasuredHeight();
		
		rectOption1.left = rectTitle.left;
		rectOption1.right = rectOption1.left + optionCannotWatch.getMeasuredWidth();
		// Options share one row 65/406 of the height below the title and are spaced 32/805 of the
		// width apart, each as wide as it measured; at 1503 by 845 the row starts 135 pixels below
		// the title with 59-pixel gaps.
		rectOption1.top = rectTitle.bottom + height * 65 / 406; 
		rectOption1.bottom = rectOption1.top + optionCannotWatch.getMeasuredHeight();
		rectOption2.left = rectOption1.right + width * 32 / 805;
		rectOption2.right = rectOption2.left + optionInstability.getMeasuredWidth();
		rectOption2.top = rectTitle.bottom + height * 65 / 406;
		rectOption2.bottom = rectOption2.top + optionInstability.getMeasuredHeight();
		rectOption3.left = rectOption2.right + width * 32 / 805;
		rectOption3.right = rectOption3.left + optionContentError.getMeasuredWidth();
		rectOption3.top = rectTitle.bottom + height * 65 / 406;
		rectOption3.bottom = rectOption3.top + optionContentError.getMeasuredHeight();
		rectOption4.left = rectOption3.right + width * 32 / 805;
		rectOption4.right = rectOption4.left + optionOther.getMeasuredWidth();
		rectOption4.top = rectTitle.bottom + height * 65 / 406;
		rectOption4.bottom = rectOption4.top + optionOther.getMeasuredHeight();
		
		
		// Submit is inset 128/805 of the width from the left and cancel the same from the right;
		// both tops sit 84/406 of the height below the fourth option's bottom, less half of
		// 22/406, the extra padding each button carries.
		rectSubmit.left = width * 128 / 805;
		rectSubmit.right = rectSubmit.left + submitButton.getMeasuredWidth();
		rectSubmit.top = rectOption4.bottom + height * 84 / 406 - height * 22 / 406 / 2;
		rectSubmit.bottom = rectSubmit.top + submitButton.getMeasuredHeight();
		
		rectCancel.right = width - width * 128 / 805;
		rectCancel.left = rectCancel.right - cancelButton.getMeasuredWidth();
		rectCancel.top = rectOption4.bottom + height * 84 / 406 - height * 22 / 406 / 2;
		rectCancel.bottom = rectCancel.top + cancelButton.getMeasuredHeight();
		
		// Prompt is anchored at the bottom-right corner with margins of 22/805 of the width and
		// 22/406 of the height.
		rectPrompt.right = width - width * 22 / 805;
		rectPrompt.left = rectPrompt.right - promptView.getMeasuredWidth();
		rectPrompt.bottom = height - height * 22 / 406;
		rectPrompt.top = rectPrompt.bottom - promptView.getMeasuredHeight();
		
	}

	@Override
	public void initData() {
		// All eight rectangles must exist before layoutChildren writes into them.
		rectTitle = new Rect();
		rectOption1 = new Rect();
		rectOption2 = new Rect();
		rectOption3 = new Rect();
		rectOption4 = new Rect();
		rectSubmit = new Rect();
		rectCancel = new Rect();
		rectPrompt = new Rect();
	}

	@Override
	public void bindData(Context context) {
		
		titleView.setTextColor(context.getResources().getColor(R.color.white));
		
		// Starting look matches the initial fields: focus on the option row with the first option
		// chosen, so it alone gets (true, true) and the rest (false, false).
		optionCannotWatch.setFeedbackState(true, true);
		optionInstability.setFeedbackState(false, false);
		optionContentError.setFeedbackState(false, false);
		optionOther.setFeedbackState(false, false);
		
		submitButton.setTextColor(context.getResources().getColor(R.color.feedback_button_color));
		submitButton.setBackgroundResource(R.drawable.feedback_button_bg);
		
		cancelButton.setTextColor(context.getResources().getColor(R.color.black));
		cancelButton.setBackgroundResource(R.drawable.feedback_button_bg);
		
		promptView.setTextColor(context.getResources().getColor(R.color.feedback_prompt_color));
		promptView.setBackgroundResource(R.drawable.feedback_prompt);
		
		// Neither button is selected while focus starts on the option row.
		submitButton.setSelected(false);
		cancelButton.setSelected(false);
		
	}

	@Override
	public void initChildViews() {
		addView(titleView);
		addView(optionCannotWatch);
		addView(optionInstability);
		addView(optionContentError);
		addView(optionOther);
		addView(submitButton);
		addView(cancelButton);
		addView(promptView);
	}
	
	@Override
	public boolean KeyBottom() {
		// Down toggles between the two rows. Moving to the options re-applies the chosen option
		// and unselects the button that had focus; moving to the buttons selects the focused
		// button and gives the chosen option the state (false, true), unlike the (false, false) of
		// the unchosen ones.
		focusRow = focusRow == 1 ? 2 : 1;
		if(focusRow == 1){
			selectOption(selectedOption);
			switch (selectedButton) {
			case 1:
				submitButton.setSelected(false);
				submitButton.setTextColor(context.getResources().getColor(R.color.feedback_button_color));
				break;
			case 2:
				cancelButton.setSelected(false);
				cancelButton.setTextColor(context.getResources().getColor(R.color.feedback_button_color));
				break;

			}
		}else{
			selectButton(selectedButton);
			switch (selectedOption) {
			case 1:
				optionCannotWatch.setFeedbackState(false, true);
				break;
			case 2:
				optionInstability.setFeedbackState(false, true);
				break;
			case 4:
				optionContentError.setFeedbackState(false, true);
				break;
			case 8:
				optionOther.setFeedbackState(false, true);
				break;

			}
		}
		return true;
	}

	@Override
	public boolean KeyLeft() {
		// Options wrap around: from bit 1 it goes to 8, otherwise the bit shifts right, e.g. 4
		// becomes 2.
		if(focusRow == 1){
			if(selectedOption == 1){
				selectedOption = 0x8; 
				selectOption(selectedOption);
			}else{
				selectedOption = selectedOption >> 1;
				selectOption(selectedOption);
			}
		}else{
			// With only two buttons, left and right both just swap between them.
			if(selectedButton == 1){
				selectedButton = 2;
			}else{
				selectedButton = 1;
			}
			selectButton(selectedButton);
		}
		return true;
	}

	@Override
	public boolean KeyRight() {
		if(focusRow == 1){
			// Mirror of KeyLeft: 8 wraps to 1, otherwise the bit shifts left, e.g. 2 becomes 4.
			if(selectedOption == 0x8){
				selectedOption = 1; 
				selectOption(selectedOption);
			}else{
				selectedOption = selectedOption << 1;
				selectOption(selectedOption);
			}
		}else{
			if(selectedButton == 1){
				selectedButton = 2;
			}else{
				selectedButton = 1;
			}
			selectButton(selectedButton);
		}
		return true;
	}

	@Override
	public boolean KeyTop() {
		// Same toggle as KeyBottom; with two rows, up and down have the same effect.
		focusRow = focusRow == 1 ? 2 : 1;
		if(focusRow == 1){
			selectOption(selectedOption);
			switch (selectedButton) {
			case 1:
				submitButton.setSelected(false);
				submitButton.setTextColor(context.getResources().getColor(R.color.feedback_button_color));
				break;
			case 2:
				cancelButton.setSelected(false);
				cancelButton.setTextColor(context.getResources().getColor(R.color.feedback_button_color));
				break;

			}
		}else{
			selectButton(selectedButton);
			switch (selectedOption) {
			case 1:
				optionCannotWatch.setFeedbackState(false, true);
				break;
			case 2:
				optionInstability.setFeedbackState(false, true);
				break;
			case 4:
				optionContentError.setFeedbackState(false, true);
				break;
			case 8:
				optionOther.setFeedbackState(false, true);
				break;

			}
		}
		return true;
	}

	/**
	 * Confirm acts only in the button row: submit reports the chosen option bit, cancel calls
	 * onClose, and in the option row the key is consumed with no effect. The listener must be set
	 * before confirm reaches the button row.
	 */
	public boolean onConfirm() {
		if(focusRow == 2){
			if(selectedButton == 1){
				listener.onOptionSelected(selectedOption);
			}else{
				listener.onClose();
			}
		}
		return true;
	}

	/**
	 * The feedback view has no menu: the key is left to the caller.
	 */
	public boolean onMenu() {
		return false;
	}

	public void setListener(FeedbackListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Marks the given option with state (true, false) and resets every other option to (false,
	 * false); values other than 1, 2, 4 and 8 change nothing.
	 */
	private void selectOption(int option){
		switch (option) {
		case 1:
			optionCannotWatch.setFeedbackState(true, false);
			setOtherRadioButtonBg(option);
			break;
		case 2:
			optionInstability.setFeedbackState(true, false);
			setOtherRadioButtonBg(option);
			break;
		case 4:
			optionContentError.setFeedbackState(true, false);
			setOtherRadioButtonBg(option);
			break;
		case 8:
			optionOther.setFeedbackState(true, false);
			setOtherRadioButtonBg(option);
			break;
		}
	}
	
	/**
	 * The focused button is selected with the button colour and the other is unselected with black
	 * text; other values change nothing.
	 */
	private void selectButton(int button){
		switch (button) {
		case 1:
			submitButton.setSelected(true);
			submitButton.setTextColor(context.getResources().getColor(R.color.feedback_button_color));
			cancelButton.setSelected(false);
			cancelButton.setTextColor(context.getResources().getColor(R.color.black));
			break;
		case 2:
			cancelButton.setSelected(true);
			cancelButton.setTextColor(context.getResources().getColor(R.color.feedback_button_color));
			submitButton.setSelected(false);
			submitButton.setTextColor(context.getResources().getColor(R.color.black));
			break;

		}
	}
	
	/**
	 * Clears each option whose bit is not set in option, leaving the chosen one as selectOption
	 * set it; e.g. option 4 clears the options for bits 1, 2 and 8.
	 */
	private void setOtherRadioButtonBg(int option){
		
		if((option & 0x1) == 0 ){
			optionCannotWatch.setFeedbackState(false, false);
		}
		
		if((option & 0x2)== 0){
			optionInstability.setFeedbackState(false, false);
		}
		
		if((option & 0x4) == 0){
			optionContentError.setFeedbackState(false, false);
		}
		
		if((option & 0x8) == 0){
			optionOther.setFeedbackState(false, false);
		}
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Each child is placed in the rectangle layoutChildren stored for it.
		titleView.layout(rectTitle.left, rectTitle.top, rectTitle.right, rectTitle.bottom);
		optionCannotWatch.layout(rectOption1.left, rectOption1.top, rectOption1.right, rectOption1.bottom);
		optionInstability.layout(rectOption2.left, rectOption2.top, rectOption2.right, rectOption2.bottom);
		optionContentError.layout(rectOption3.left, rectOption3.top, rectOption3.right, rectOption3.bottom);
		optionOther.layout(rectOption4.left, rectOption4.top, rectOption4.right, rectOption4.bottom);
		
		submitButton.layout(rectSubmit.left, rectSubmit.top, rectSubmit.right, rectSubmit.bottom);
		cancelButton.layout(rectCancel.left, rectCancel.top, rectCancel.right, rectCancel.bottom);
		promptView.layout(rectPrompt.left, rectPrompt.top, rectPrompt.right, rectPrompt.bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Reports the width and height computed in updateContent, replacing whatever size the
		// superclass measured from the parent's specs.
		setMeasuredDimension(width, height);
	}
}
