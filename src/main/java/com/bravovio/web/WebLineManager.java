package com.bravovio.web;

import com.bravovio.util.LocalStore;

/**
 * The network "lines": each line is a list of host pairs (origin, mirror). Requests of
 * HttpConnectUtils go to the mirror host of the line the user chose (LocalStore "user_line",
 * written by AppPrefs.setUserLine; 1 when none was saved).
 */
public class WebLineManager {
	private static String[][] linePairs;

	/** names label the lines (line i is names[i]); pairs[i] holds origin, mirror, origin, mirror, ... */
	public static synchronized void setWebLines(String[] names, String[][] pairs) {
		linePairs = pairs;
	}

	/** The url with its host replaced by the mirror of the chosen line, or the url unchanged. */
	public static synchronized String rewrite(String url) {
		if (url == null || linePairs == null) {
			return url;
		}
		int line = LocalStore.getInt("user_line", 1);
		if (line < 0 || line >= linePairs.length || linePairs[line] == null) {
			return url;
		}
		int schemeEnd = url.indexOf("://");
		if (schemeEnd < 0) {
			return url;
		}
		int hostStart = schemeEnd + 3;
		int hostEnd = hostStart;
		while (hostEnd < url.length() && "/?#:".indexOf(url.charAt(hostEnd)) < 0) {
			hostEnd++;
		}
		String host = url.substring(hostStart, hostEnd);
		String[] pairs = linePairs[line];
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (host.equalsIgnoreCase(pairs[i])) {
				return url.substring(0, hostStart) + pairs[i + 1] + url.substring(hostEnd);
			}
		}
		return url;
	}
}
