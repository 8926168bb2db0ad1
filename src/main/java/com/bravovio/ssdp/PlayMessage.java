package com.bravovio.ssdp;

import org.json.JSONObject;

/**
 * "Play this video here": {"type":"play","video_id":..,"episode_id":..,"site_type":..,
 * "position":seconds,"source_type":..}. A missing video id gives -1, which receivers ignore.
 */
public class PlayMessage extends SsdpMessage {
	public final int videoId;
	public final int episodeId;
	public final String siteType;
	public final int position;
	public final int sourceType;

	public PlayMessage(JSONObject json) {
		super(json);
		videoId = json.optInt("video_id", -1);
		episodeId = json.optInt("episode_id", -1);
		siteType = json.optString("site_type", null);
		position = json.optInt("position");
		sourceType = json.optInt("source_type");
	}
}
