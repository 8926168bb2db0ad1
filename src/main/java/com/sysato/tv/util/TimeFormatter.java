/*
 * Formats the current time and date with patterns taken from string resources and the default
 * locale.
 */
package com.sysato.tv.util;

import android.content.Context;

import com.sysato.tvboy.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

	private static SimpleDateFormat formatter;
	private static String timeStyle = null;

	public static String getCurrentTime(Context ctx) {
		// Pattern and formatter are cached statically on the first call, so later changes to the
		// resource or locale are not picked up for the life of the process.
		if (null == timeStyle) {
			timeStyle = ctx.getResources().getString(R.string.time_style);
		}
		if (null == formatter) {
			formatter = new SimpleDateFormat(timeStyle, Locale.getDefault());
		}
		long millis = System.currentTimeMillis();
		Date date = new Date(millis);
		return formatter.format(date);
	}

	public static String getCurrentDate(Context ctx) {
		// Unlike getCurrentTime, the date pattern and formatter are rebuilt on every call.
		String pattern = ctx.getResources().getString(R.string.date_style);
		SimpleDateFormat dateFormatter = new SimpleDateFormat(pattern, Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		return dateFormatter.format(date);
	}
}
