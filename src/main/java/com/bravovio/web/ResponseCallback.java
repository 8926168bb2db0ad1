package com.bravovio.web;

/**
 * Receives the answer of an asynchronous HttpClient.send on the main thread.
 */
public interface ResponseCallback {
	/**
	 * response is never null; response.data holds the parsed model, or null when the request
	 * failed or its answer could not be parsed.
	 */
	void onResponse(ApiResponse response);
}
