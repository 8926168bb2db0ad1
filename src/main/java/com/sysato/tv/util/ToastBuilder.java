/*
 * Builds and shows styled toasts through one static Toast shared by every builder. A text setter
 * creates the toast, first cancelling the one already held, and the style and size methods then
 * change that toast's view before show. showToast and showResToast run the whole chain for short
 * or long durations. Because the toast is static, a new message from any caller replaces the one
 * on screen.
 */
package com.sysato.tv.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysato.tvboy.R;

public class ToastBuilder {

	/**
	 * Shared across all instances; every method except the text setters reads it, so one of those
	 * must run first or the call throws a NullPointerException.
	 */
	private static Toast currentToast;
	private LinearLayout toastLayout;

	public static ToastBuilder create() {
		return new ToastBuilder();
	}


	public static void showResToast(Context ctx, int msgResId, int length) {
		ToastBuilder builder = new ToastBuilder();
		// Any length other than Toast.LENGTH_SHORT or Toast.LENGTH_LONG shows nothing, since
		// neither branch runs.
		if (length == Toast.LENGTH_SHORT) {
			builder.setResText(ctx, msgResId).applyStyle().show();
		} else if (length == Toast.LENGTH_LONG) {
			builder.setLongResText(ctx, msgResId).applyStyle().show();
		}
	}

	public static void showToast(Context ctx, String msg, int length) {
		ToastBuilder builder = new ToastBuilder();
		if (length == Toast.LENGTH_SHORT) {
			builder.setText(ctx, msg).applyStyle().show();
		} else if (length == Toast.LENGTH_LONG) {
			builder.setLongText(ctx, msg).applyStyle().show();
		}
	}
	
	
	
	
	private ToastBuilder applyStyle() {
		// getView can return null, in which case the toast keeps its default look; otherwise the
		// background becomes constant_toast and the message text is centred in white with a dark
		// shadow.
		View view = currentToast.getView();
		if (view != null) {
			view.setBackgroundResource(R.drawable.constant_toast);
			TextView tv = (TextView) view.findViewById(android.R.id.message);
			if (tv != null) {
				tv.setTextColor(Color.WHITE);
				tv.setShadowLayer(2.75f, 0, 0, Color.parseColor("#BB000000"));
				tv.setGravity(Gravity.CENTER);
			}
		}

		return this;
	}

	public ToastBuilder setTextSize(int size) {
		View view = currentToast.getView();
		if (view != null) {
			TextView tv = (TextView) view.findViewById(android.R.id.message);
			if (tv != null) {
				tv.setTextSize(size);
			}
		}
		return this;
	}
	
	/**
	 * background is a drawable resource id, not a color value, because it goes to
	 * setBackgroundResource.
	 */
	public ToastBuilder setColors(int textColor, int background) {
		View view = currentToast.getView();
		if (view != null) {
			view.setBackgroundResource(background);
			TextView tv = (TextView) view.findViewById(android.R.id.message);
			if (tv != null) {
				tv.setTextColor(textColor);
				tv.setShadowLayer(2.75f, 0, 0, Color.parseColor("#BB000000"));
				tv.setGravity(Gravity.CENTER);
			}
		}
		return this;
	}
	
	public ToastBuilder setGravity(int gravity, int xOffset, int yOffset) {
		currentToast.setGravity(gravity, xOffset, yOffset);
		return this;
	}
	
	public ToastBuilder setResText(Context ctx, int stringId) {
		// When a previous toast exists it is cancelled before the new one is made. The exception
		// is when toastLayout holds more than one child: then the old toast is replaced without a
		// cancel and toastLayout is cleared.
		if (currentToast != null) {
			if (toastLayout != null) {
				if (toastLayout.getChildCount() > 1) {
					currentToast = Toast.makeText(ctx, stringId, Toast.LENGTH_SHORT);
					toastLayout = null;
				} else {
					currentToast.cancel();
					currentToast = Toast.makeText(ctx, stringId, Toast.LENGTH_SHORT);
				}
			} else {
				currentToast.cancel();	
				currentToast = Toast.makeText(ctx, stringId, Toast.LENGTH_SHORT);
			}
		} else {
			currentToast = Toast.makeText(ctx, stringId, Toast.LENGTH_SHORT);
		}
		
		return this;
	}

	public ToastBuilder setText(Context ctx, CharSequence text) {
		if (currentToast != null) {
			if (toastLayout != null) {
				if (toastLayout.getChildCount() > 1) {
					currentToast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
					toastLayout = null;
				} else {
					currentToast.cancel();
					currentToast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
				}
			} else {
				currentToast.cancel();
				currentToast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
			}
		} else {
			currentToast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
		}

		return this;
	}
	
	public ToastBuilder setTextWithDuration(Context ctx, CharSequence text, int length) {
		// Unlike the other text setters, an existing toast is updated in place with setText and
		// setDuration rather than cancelled and rebuilt; length goes straight to the toast.
		if (currentToast != null) {
			if (toastLayout != null) {
				if (toastLayout.getChildCount() > 1) {
					currentToast = Toast.makeText(ctx, text, length);
					toastLayout = null;
				} else {
					currentToast.setText(text);
					currentToast.setDuration(length);
				}
			} else {
				currentToast.setText(text);
				currentToast.setDuration(length);
			}
		} else {
			currentToast = Toast.makeText(ctx, text, length);
		}
		
		return this;
	}
	
	/**
	 * Same replacement rules as setResText, with Toast.LENGTH_LONG.
	 */
	public ToastBuilder setLongResText(Context ctx, int stringId) {
		if (currentToast != null) {
			if (toastLayout != null) {
				if (toastLayout.getChildCount() > 1) {
					currentToast = Toast.makeText(ctx, stringId, Toast.LENGTH_LONG);
					toastLayout = null;
				} else {
					currentToast.cancel();
					currentToast = Toast.makeText(ctx, stringId, Toast.LENGTH_LONG);
				}
			} else {
				currentToast.cancel();
				currentToast = Toast.makeText(ctx, stringId, Toast.LENGTH_LONG);
			}
		} else {			
			currentToast = Toast.makeText(ctx, stringId, Toast.LENGTH_LONG);
		}
		
		return this;
	}

	/**
	 * Same replacement rules as setText, with Toast.LENGTH_LONG.
	 */
	public ToastBuilder setLongText(Context ctx, CharSequence text) {
		if (currentToast != null) {
			if (toastLayout != null) {
				if (toastLayout.getChildCount() > 1) {
					currentToast = Toast.makeText(ctx, text, Toast.LENGTH_LONG);
					toastLayout = null;
				} else {
					currentToast.cancel();
					currentToast = Toast.makeText(ctx, text, Toast.LENGTH_LONG);
				}
			} else {
				currentToast.cancel();
				currentToast = Toast.makeText(ctx, text, Toast.LENGTH_LONG);
			}
		} else {			
			currentToast = Toast.makeText(ctx, text, Toast.LENGTH_LONG);
		}

		return this;
	}

	public void show() {
		currentToast.show();
	}	
	
}
