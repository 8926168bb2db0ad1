/*
 * Converts between date strings and epoch milliseconds with SimpleDateFormat, building a new
 * formatter on every call.
 */
package com.sysato.tv.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateParser {
	/**
	 * parse a datetime with formart yyyy-MM-dd HH:mm:ss
	 */
	public static long parseDateTime(String datetime) throws ParseException {
		// Uses the default locale and throws ParseException on bad input rather than returning a
		// sentinel.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date time = sdf.parse(datetime);
		return time.getTime();
	}

	/**
	 * Returns 0 when parsing fails, so a failed parse cannot be told apart from the epoch itself.
	 */
	public static long getTimeMillis(String str, String format) {
		Date time = parseDate(str, format);
		return (time == null ? 0 : toMillis(time));
	}
	
	public static long toMillis(Date date) {
		return date.getTime();
	}
	
	public static String formatMillis(long millis, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		return sdf.format(new Date(millis));
	}

	/**
	 * 用来得到相应时间格式的时间
	 * 
	 * @param pattern
	 *            :用来表示时间格式的String
	 * @param str
	 *            :输入的String时间
	 * @return :时间
	 */
	public static Date parseDate(String str, String pattern) {
		// Unlike parseDateTime, a failure is printed and yields null instead of throwing; parse
		// reads from the start of str and ignores any trailing text.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
		Date date = null;
		try {
			date = sdf.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
}
