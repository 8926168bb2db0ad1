package com.bravovio.web;

/**
 * The raw answer of HttpConnectUtils.connect.
 */
public class HttpResponse {
	public int code;
	/** The body as text (UTF-8). */
	public String content;
	private final String[] headers;

	public HttpResponse(int code, String content, String[] headers) {
		this.code = code;
		this.content = content;
		this.headers = headers;
	}

	public boolean isSuccess() {
		return code >= 200 && code < 300;
	}

	/** The response headers as name, value, name, value, ... */
	public String[] getHeaders() {
		return headers;
	}
}
