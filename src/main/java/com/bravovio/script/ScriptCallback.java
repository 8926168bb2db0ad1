package com.bravovio.script;

import android.os.Bundle;

/**
 * Receives the result of ScriptUtils.loadScriptInBackground (null when the script gave no url).
 * Returning true keeps the result: the receiver must call ScriptUtils.releaseScriptInfo later.
 */
public interface ScriptCallback {
	boolean onScriptLoaded(ScriptResult result, Bundle misc);
}
