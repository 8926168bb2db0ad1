/*
 * Stand-in for the crash-reporting SDK's entry point (an outside service that can't be had here).
 * Plain: start() only records the kits it was given; nothing is collected or sent.
 */
package crashreport.sdk.android.core;

import android.content.Context;

import com.crashreport.kit.CrashReportKit;

public class CrashReporter {
	private static CrashReportKit[] kits;

	public static void start(Context context, CrashReportKit... startKits) {
		kits = startKits;
	}
}
