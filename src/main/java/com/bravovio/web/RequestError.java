package com.bravovio.web;

/**
 * Posted on an EventBus when a request or a load made for that bus fails.
 */
public class RequestError {
	public int errorCode;
	public Object tag;

	public RequestError(int errorCode, Object tag) {
		this.errorCode = errorCode;
		this.tag = tag;
	}

	@Override
	public String toString() {
		return "RequestError(" + errorCode + ")";
	}
}
