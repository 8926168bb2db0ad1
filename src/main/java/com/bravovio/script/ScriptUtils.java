/*
 * Runs a script string through a native engine and turns the resulting native state handle into a
 * ScriptResult holding URLs, millisecond durations, backup URLs, a format suffix, headers and
 * segment byte sizes. Loading happens directly through getScript or as a queued task on the
 * "script" queue that hands the result to a callback. The handle stays open so segment URLs can be
 * resolved later, and is given up through releaseScriptInfo. That method and resolveSegmentUrl
 * share the class lock and the result's inUse flag to decide who closes the handle.
 */
package com.bravovio.script;

import android.os.Bundle;
import android.text.TextUtils;

import com.bravovio.task.QueuedTask;
import com.bravovio.task.TaskManager;

public class ScriptUtils {

	/**
	 * Read on every load and passed to nativeGetUrls. setOptions changes this and the next flag
	 * without locking.
	 */
	private static boolean sslEnabled = false;
	private static boolean cacheEnabled = false;

	/**
	 * Stays false until System.loadLibrary succeeds, so a failed load is retried on the next
	 * loadScript call.
	 */
	private static boolean nativeLoaded = false;

	private native static int nativeDoString(String script, boolean verbose);
	private native static String nativeGetErrorMessage();
	private native static String nativeGetSuffix(int stateHandle);
	private native static String[] nativeGetHeaders(int stateHandle);
	private native static String[] nativeGetUrls(int stateHandle,
			boolean shuffled, boolean allowSsl, boolean allowCache);
	private native static String nativeGetSegmentUrl(int stateHandle, int index);
	private native static void nativeCloseState(int stateHandle);
	private native static String[][] nativeGetBackupUrls(int stateHandle);
	private native static int[] nativeGetBytes(int stateHandle);
	
	/**
	 * Closes a native state on the "script" queue, where releaseScriptInfo submits it.
	 */
	public static class StateCloser extends QueuedTask {
		private int stateHandle;
		public StateCloser(int stateHandle) {
			this.stateHandle = stateHandle;
		}
		@Override
		public void onStart() {
			nativeCloseState(stateHandle);
		}
	}

	public static class ScriptLoadTask extends QueuedTask {

		private String script;
		private boolean shuffle;
		private ScriptCallback callback;
		private Bundle misc;

		public ScriptLoadTask(String script, boolean shuffle,
				ScriptCallback callback, Bundle misc) {
			this.script = script;
			this.shuffle = shuffle;
			this.callback = callback;
			this.misc = misc;
		}

		@Override
		public void onStart() {
			ScriptResult result = loadScript(script, shuffle);

			// A result with no URLs counts as a failure and becomes null.
			if (result != null && result.urls != null && result.urls.length > 0) {

			} else {
				result = null;
			}

			synchronized (this) {
				// A callback that returns true keeps the result and must release it later. With no
				// callback, or a false return, the result is released here; a null result is
				// ignored by releaseScriptInfo.
				if (callback == null || callback.onScriptLoaded(result, misc) == false) {
					releaseScriptInfo(result);
				}
			}
		}
	}

	/**
	 * Returns 0.0 for null or unparseable text: "abc" gives 0.0, while "2.5" gives 2.5.
	 */
	private static double parseDoubleOrZero(String value) {
		double parsed = 0.0;
		if (value != null) {
			try {
				parsed = Double.parseDouble(value);
			} catch (NumberFormatException e) {
			}
		}
		return parsed;
	}

	public static ScriptResult getScript(String script, boolean shuffle) {
		return loadScript(script, shuffle);
	}

	private static ScriptResult getScriptInfo(String script, boolean shuffle,
			boolean verbose) {
		ScriptResult result = null;
		if (!TextUtils.isEmpty(script)) {
			try {
				int stateHandle = nativeDoString(script, verbose);
				if (stateHandle != 0) {
					String[] data = nativeGetUrls(stateHandle, shuffle, sslEnabled,
							cacheEnabled);
					if (data != null && data.length > 0) {
						// first half holds the urls, second half their durations in seconds
						int lengthOfUrls = data.length / 2;
						result = new ScriptResult(lengthOfUrls);
						result.stateHandle = stateHandle;
						for (int i = 0; i < lengthOfUrls; ++i) {
							result.urls[i] = data[i];
							// Seconds become milliseconds, truncated: "2.5" gives 2500.
							result.durations[i] = (int) (parseDoubleOrZero(data[i
									+ lengthOfUrls]) * 1000);
						}
						
						result.backupUrls = nativeGetBackupUrls(stateHandle);
						
						result.format = nativeGetSuffix(stateHandle);
						result.headers = nativeGetHeaders(stateHandle);
						result.segmentSizes = nativeGetBytes(stateHandle);
					} else {
						// No result will own this state, so it is closed at once.
						nativeCloseState(stateHandle);
					}
				}
			} catch (Exception e) {
			} catch (Error e) {
			}
		}
		return result;
	}
	
	public static String getErrorMessage() {
		return nativeGetErrorMessage();
	}

	public static String getSegmentUrl(ScriptResult result, int index) {
		return resolveSegmentUrl(result, index);
	}

	public static synchronized void releaseScriptInfo(ScriptResult result) {
		if (result != null) {
			// A result in use by resolveSegmentUrl is not closed here; that call closes it once its
			// native call returns.
			if (result.inUse == false && result.stateHandle != 0) {
				TaskManager.submit("script",
						new StateCloser(result.stateHandle));
			}
			// Zeroing the handle makes a second call submit nothing.
			result.stateHandle = 0;
		}

	}

	public static void loadScriptInBackground(String script, boolean shuffle,
			ScriptCallback callback, Bundle bundle) {
		TaskManager.submit("script",
				new ScriptLoadTask(script, shuffle, callback, bundle));
	}
	
	public static void setOptions(boolean ssl, boolean cache) {
		sslEnabled = ssl;
		cacheEnabled = cache;
	}

	private static synchronized String resolveSegmentUrl(ScriptResult result,
			int index) {
		String url = null;
		if (!nativeLoaded || result == null || result.stateHandle == 0 || result.urls == null
				|| index < 0 || index >= result.urls.length) {
		} else {
			result.inUse = true;
			// Kept locally so the close below can still use the handle after stateHandle has been
			// zeroed.
			int stateHandle = result.stateHandle;
			url = nativeGetSegmentUrl(stateHandle, index);
			if (url == null) {
			} else {
				// The resolved URL overwrites the stored one, so later reads of urls see it.
				result.urls[index] = url;
			}
			result.inUse = false;
			// released while in use: the state is closed here instead
			if (result.stateHandle == 0) {
				nativeCloseState(stateHandle);
			}
		}
		return url;
	}

	
	private static void loadNativeLibrary() {
		if (!nativeLoaded) {
			try {
				// On Android this loads libsite.so.
				System.loadLibrary("site");
				nativeLoaded = true;
			} catch (UnsatisfiedLinkError e) {
				nativeLoaded = false;
			}
		}
	}

	private static ScriptResult loadScript(String script, boolean shuffle) {
		loadNativeLibrary();
		if (!nativeLoaded) {
			return null;
		} else {
			ScriptResult result = getScriptInfo(script, shuffle, false);
			if (result == null) {
				// A null first result makes the script run natively a second time with verbose
				// set.
				result = getScriptInfo(script, shuffle, true);
			}
			return result;
		}
	}
}
