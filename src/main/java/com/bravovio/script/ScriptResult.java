package com.bravovio.script;

/**
 * What a site script gives back (see ScriptUtils and /work/notes/script-contract.md): the
 * segment urls with their durations (ms), backup urls per segment, the request headers
 * (name, value, ...), the container format ("mp4", "flv", "m3u8", ...), segment sizes in bytes,
 * and per-segment flags. stateHandle is the native script state, kept until released.
 */
public class ScriptResult {
	public String[] urls;
	public int[] durations;
	public String[][] backupUrls;
	public String[] headers;
	public String format;
	public int[] segmentSizes;
	public int[] flags;
	public int stateHandle;
	public boolean inUse;

	public ScriptResult() {
	}

	public ScriptResult(int segmentCount) {
		urls = new String[segmentCount];
		durations = new int[segmentCount];
	}
}
