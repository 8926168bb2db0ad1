package com.bravovio.ssdp;

/**
 * Events of SsdpService. They arrive on its network threads, not on the main thread.
 */
public interface SsdpListener {
	/**
	 * A device joined or left the list of devices found on the LAN.
	 */
	void OnDeviceListChanged();

	/**
	 * A new command addressed to this device arrived from sender.
	 */
	void OnCommandReceived(String sender, String accessToken, String command);

	/**
	 * The device with this udid acknowledged a command sent to it.
	 */
	void OnCommandResponse(String udid);

	/**
	 * The device with this udid never acknowledged a command sent to it.
	 */
	void OnCommandTimeout(String udid);
}
