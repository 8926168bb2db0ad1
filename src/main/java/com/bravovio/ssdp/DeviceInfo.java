package com.bravovio.ssdp;

import org.json.JSONObject;

/**
 * A device on the LAN, as its "broadcast-response" describes it.
 */
class DeviceInfo {
	String udid;
	String ip;
	int port;
	String version;
	int lastUpdate;
	boolean active;

	DeviceInfo(JSONObject json) {
		udid = json.optString("udid", null);
		ip = json.optString("ip", null);
		port = json.optInt("port");
		version = json.optString("version", null);
		lastUpdate = (int) (System.currentTimeMillis() / 1000);
	}
}
