package com.bravovio.web;

/**
 * The answer handed to a ResponseCallback.
 */
public class ApiResponse {
	/** The parsed model (an instance of the result class), or null on failure. */
	public Object data;
	/** The request id and tag given to HttpClient.send. */
	public int requestId;
	public Object tag;

	public ApiResponse(Object data, int requestId, Object tag) {
		this.data = data;
		this.requestId = requestId;
		this.tag = tag;
	}
}
