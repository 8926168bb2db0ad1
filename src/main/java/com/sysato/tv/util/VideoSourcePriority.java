/*
 * Keeps an ordered, comma-separated list of video source names in LocalStore under
 * source_priority, falling back to a built-in default list, and lets a source be promoted to the
 * front.
 */
package com.sysato.tv.util;

import android.content.Context;
import android.text.TextUtils;

import com.bravovio.util.LocalStore;

public class VideoSourcePriority {

	private static int indexOfSource(String[] sources, String source) {
		int result = -1;
		for (int i = 0, n = sources.length; i < n; i++) {
			if (source.equals(sources[i])) {
				result = i;
				break;
			}
		}
		return result;
	}
	
	public static String getTopSource(Context context) {
		return loadSources(context)[0];
	}

	public static void moveSourceToFront(Context context, String source) {
		if (!TextUtils.isEmpty(source)) {
			String[] sources = loadSources(context);
			int index = indexOfSource(sources, source);
			// Index 0 needs no change. Otherwise the source is written first and the rest keep
			// their order: for a,b,c,d, moving c gives c,a,b,d, and moving d gives d,a,b,c with
			// the trailing comma trimmed.
			if (index > 0) {
				StringBuilder sb = new StringBuilder();
				int len = sources.length;
				sb.append(source).append(',');
				for (int i = 0; i < len - 1; i++) {
					if (i == index) {
						continue;
					}
					sb.append(sources[i]).append(',');
				}
				if (index == len - 1) {
					// the moved source was the last one; drop the trailing separator
					sb.setLength(sb.length() - 1);
				} else {
					sb.append(sources[len - 1]);
				}
				LocalStore.putString(context, "source_priority",
						sb.toString());
			} else if (index < 0) {
				appendSource(context, source);
			}
		}
	}

	private static String[] splitSources(String sources) {
		String[] splits = null;
		if (sources != null) {
			splits = sources.split(",");
		}
		return splits;
	}

	private static void appendSource(Context context, String source) {
		// Writes source followed by the stored or default list, so the new name becomes the first
		// entry.
		LocalStore.putString(context, "source_priority", source + ','
				+ LocalStore.getString(context,
								"source_priority",
						"qiyi,letv,pptv,m1905,pps,sohu,funshion,sina,ku6,56,mtudou,cntv,wasu,youku,bestv,bilibili,qqlive"));
	}

	private static String[] loadSources(Context context) {
		return splitSources(LocalStore.getString(context,
				"source_priority",
				"qiyi,letv,pptv,m1905,pps,sohu,funshion,sina,ku6,56,mtudou,cntv,wasu,youku,bestv,bilibili,qqlive"));
	}
}
