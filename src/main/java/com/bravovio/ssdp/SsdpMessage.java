package com.bravovio.ssdp;

import org.json.JSONObject;

/**
 * A command body sent from a phone, told apart by its "type" field (see MessageParser).
 */
public abstract class SsdpMessage {
	public final String type;

	protected SsdpMessage(JSONObject json) {
		type = json.optString("type");
	}
}
