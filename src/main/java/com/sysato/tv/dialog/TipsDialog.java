/*
 * Builds a tips dialog from the tips_content_view layout with an optional title, a message and up
 * to two buttons. The Builder collects texts and listeners through chained setters; create
 * inflates the layout, hides the title when it is empty and hides each button that has no text.
 * Button clicks call the given listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE.
 * The dialog does not dismiss itself, so a listener must do so.
 */
package com.sysato.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.tvboy.R;

/**
 * Dailog类,用于弹出窗口提示
 * 
 */
public class TipsDialog extends Dialog {

	/**
	 * Private, so instances come only from Builder.create.
	 */
	private TipsDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Every setter returns the Builder, so calls can be chained before create.
	 */
	public static class Builder {
		private Context context;
		private String positiveText, negativeText;
		private View contentView;
		private OnClickListener positiveListener, negativeListener;
		private String message;
		private String title;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}


		/**
		 * A null text hides the button in create. A text with a null listener shows the button
		 * with no click action.
		 */
		public Builder setPositiveButton(String positiveText,
				OnClickListener listener) {
			this.positiveText = positiveText;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Inflates a fresh layout on each call, so one Builder can create several dialogs. When
		 * both a message and a content view are present, the message takes precedence.
		 */
		public TipsDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// instantiate the dialog with the custom Theme
			final TipsDialog dialog = new TipsDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.tips_content_view, null);
			dialog.addContentView(layout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			TextView t=(TextView)layout.findViewById(R.id.title);
			// A null or empty title hides the title view entirely.
			if(TextUtils.isEmpty(title)){
				t.setVisibility(View.GONE);
			}else{
				t.setVisibility(View.VISIBLE);
				t.setText(this.title);

			}
			
			// set the confirm button
			Button positiveButton = ((Button) layout
					.findViewById(R.id.lock_confirm));
			if (positiveText != null) {
				positiveButton.setText(positiveText);
				if (positiveListener != null) {
					positiveButton
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The dialog captured here is the one this call returns, so
									// the listener can dismiss it.
									positiveListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				positiveButton.setVisibility(View.GONE);
			}
			// set the cancel button
			Button negativeButton = ((Button) layout
					.findViewById(R.id.lock_cancel));
			if (negativeText != null) {
				negativeButton.setText(negativeText);
				if (negativeListener != null) {
					negativeButton
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				negativeButton.setVisibility(View.GONE);
			}
			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				((FrameLayout) layout.findViewById(R.id.content))
						.removeAllViews();
				((FrameLayout) layout.findViewById(R.id.content)).addView(
						contentView, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
			}


			dialog.setContentView(layout);
			return dialog;
		}


		/**
		 * Applied only to dialogs created after this call.
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set the negative button text and listener
		 */
		public Builder setNegativeButton(String negativeText,
				android.content.DialogInterface.OnClickListener listener) {
			// Same rules as the positive button: null text hides the button in create.
			this.negativeText = negativeText;
			this.negativeListener = listener;
			return this;
		}
	}

}
