package com.bravovio.probe;

/**
 * The duration ProbeLogic found; info is null when none was found.
 */
public class VideoDuration {
	public static class Info {
		public double seconds;

		public Info(double seconds) {
			this.seconds = seconds;
		}
	}

	public Info info;

	public VideoDuration(Info info) {
		this.info = info;
	}
}
