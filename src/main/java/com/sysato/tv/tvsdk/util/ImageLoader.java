/*
 * Renders non-empty text as a square QR code bitmap on an AsyncTask worker and hands the bitmap to
 * BitmapCallback on the main thread. Null or empty text shows a fixed toast instead.
 */
package com.sysato.tv.tvsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.sysato.tv.tvsdk.message.QRCodeEncoder;

public class ImageLoader {
	public static interface BitmapCallback {
		void onBitmapLoaded(Bitmap image);
	}
	
	public static void loadImage(final Context context, final String text, BitmapCallback callback) {	
		if (!TextUtils.isEmpty(text)) {
			final BitmapCallback cb = callback;
			
			// square image sized to the shorter screen side
			int w = context.getResources().getDisplayMetrics().widthPixels;
			// The side length is the shorter screen dimension; for example, 1920x1080 gives a
			// 1080x1080 image.
			int h = context.getResources().getDisplayMetrics().heightPixels;
			if (w >= h) {
				w = h;
			}
			// Alpha 0 gives a transparent background behind opaque black modules, with no margin.
			final QRCodeEncoder encoder = new QRCodeEncoder.Builder()
						.setBackgroundColor(0x00FFFFFF)
						.setColor(0xFF000000)
						.setMargin(0)
						.setWidth(w)
						.setHeight(w).build();
			AsyncTask<String, Void, Object> task = new AsyncTask<String, Void, Object>() {
				Bitmap bitmap;
				protected String decodeBitmap(String... args) {
					// The bitmap is kept in a field because doInBackground returns null;
					// onPostExecute runs after it, on the main thread.
					bitmap = encoder.encode(args[0]);
					return null;
				}
				
			    @Override
			    protected Object doInBackground(String... args) {
			        return decodeBitmap(args);
			    }
			    
                @Override
                protected void onPostExecute(Object result) {
                    cb.onBitmapLoaded(bitmap);
                }
			};
		    // AsyncTask requires execute to be called from the main thread.
		    task.execute(text);
		} else {
			// The callback is never invoked on this branch.
			Toast.makeText(context, "\u4fe1\u606f\u6709\u8bef \u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
		}
	}
}
