package com.bravovio.web;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP request: method, url, query parameters, headers and an optional body. The setters
 * return the request so that calls can be chained.
 */
public class HttpRequest {
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";

	private final String url;
	private String method = METHOD_GET;
	private final List<String> queries = new ArrayList<String>();
	private final List<String> headers = new ArrayList<String>();
	private byte[] body;
	private boolean refresh = false;
	private boolean supportHttps = false;
	private boolean redirect = true;
	private boolean getMore = false;

	public HttpRequest(String url) {
		this.url = url;
	}

	public static HttpRequest get(String url) {
		return new HttpRequest(url);
	}

	public static HttpRequest post(String url) {
		HttpRequest request = new HttpRequest(url);
		request.method = METHOD_POST;
		return request;
	}

	public HttpRequest addQuery(String name, String value) {
		queries.add(name);
		queries.add(value == null ? "" : value);
		return this;
	}

	public HttpRequest addQuery(String name, int value) {
		return addQuery(name, String.valueOf(value));
	}

	public HttpRequest addQuery(String name, long value) {
		return addQuery(name, String.valueOf(value));
	}

	public HttpRequest addHeader(String name, String value) {
		headers.add(name);
		headers.add(value == null ? "" : value);
		return this;
	}

	/** The body of a POST, sent as it is (see BodyEncoder). */
	public HttpRequest setBody(byte[] body) {
		this.body = body;
		return this;
	}

	/** True skips every cache, so the answer comes from the server. */
	public HttpRequest setRefresh(boolean refresh) {
		this.refresh = refresh;
		return this;
	}

	/** False sends an https url over plain http. */
	public HttpRequest setSupportHttps(boolean supportHttps) {
		this.supportHttps = supportHttps;
		return this;
	}

	/** False keeps a 3xx answer (its Location header) instead of following it. */
	public HttpRequest setRedirect(boolean redirect) {
		this.redirect = redirect;
		return this;
	}

	/**
	 * Marks a paged request: each send asks for the items after those already loaded for the same
	 * url (query "offset") and HttpClient collects them into one ResultEvent.
	 */
	public HttpRequest setGetMore(boolean getMore) {
		this.getMore = getMore;
		return this;
	}

	/** The url with this request's own query parameters (the default queries are not included). */
	public String getUriStr() {
		return appendQueries(getBaseUrl(), queries);
	}

	String getBaseUrl() {
		if (!supportHttps && url != null && url.startsWith("https://")) {
			return "http://" + url.substring("https://".length());
		}
		return url;
	}

	static String appendQueries(String base, List<String> pairs) {
		if (pairs.isEmpty()) {
			return base;
		}
		StringBuilder sb = new StringBuilder(base);
		char sep = base.indexOf('?') >= 0 ? '&' : '?';
		if (base.endsWith("?") || base.endsWith("&")) {
			sep = 0;
		}
		for (int i = 0; i + 1 < pairs.size(); i += 2) {
			if (sep != 0) {
				sb.append(sep);
			}
			sb.append(Uri.encode(pairs.get(i))).append('=').append(Uri.encode(pairs.get(i + 1)));
			sep = '&';
		}
		return sb.toString();
	}

	String getMethod() {
		return method;
	}

	List<String> getQueries() {
		return queries;
	}

	List<String> getHeaders() {
		return headers;
	}

	byte[] getBody() {
		return body;
	}

	boolean isRefresh() {
		return refresh;
	}

	boolean isRedirect() {
		return redirect;
	}

	boolean isGetMore() {
		return getMore;
	}
}
