package com.bravovio.probe;

/**
 * The container ProbeLogic recognised; container is null when none was recognised. Names:
 * "hls", "mp4", "flv", "mpegts".
 */
public class VideoFormat {
	public static class Container {
		public String name;

		public Container(String name) {
			this.name = name;
		}
	}

	public Container container;

	public VideoFormat(Container container) {
		this.container = container;
	}
}
