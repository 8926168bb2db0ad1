/*
 * Stand-in for the crash-reporting SDK's kit object (an outside service that can't be had here).
 * Plain: holds nothing and reports nothing.
 */
package com.crashreport.kit;

public class CrashReportKit {
}
