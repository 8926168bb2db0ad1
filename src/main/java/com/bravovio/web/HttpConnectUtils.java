/*
 * Builds each url from the line-rewritten base url plus the request's, the extra and the default
 * query pairs, then opens a connection with timeouts, cache and redirect settings, headers and any
 * body, and reads the status. connect turns that into an HttpResponse holding the whole body and
 * the headers, and disconnects when done. The default maps are static and locked on each use, so
 * they can change while other threads send.
 */
package com.bravovio.web;

import com.bravovio.util.BodyEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Blocking HTTP over HttpURLConnection (so the JVM proxy settings apply). Every request carries
 * the default headers and default query parameters registered here (AppEnvironment.init,
 * AppConfig.init, OsApplication), and its host goes through WebLineManager.
 */
public class HttpConnectUtils {
	/**
	 * 15 seconds, used both for connecting and for each read, so a stalled server fails a request
	 * after that long without data.
	 */
	private static final int TIMEOUT_MS = 15000;
	private static final Map<String, String> defaultHeaders = new LinkedHashMap<String, String>();
	private static final Map<String, String> defaultQueries = new LinkedHashMap<String, String>();

	public static void addDefaultHeader(String name, String value) {
		synchronized (defaultHeaders) {
			// Null is stored as an empty value, and adding a name again replaces its value while
			// keeping its first position.
			defaultHeaders.put(name, value == null ? "" : value);
		}
	}

	public static void removeDefaultHeader(String name) {
		synchronized (defaultHeaders) {
			defaultHeaders.remove(name);
		}
	}

	public static void addDefaultQuery(String name, String value) {
		synchronized (defaultQueries) {
			defaultQueries.put(name, value == null ? "" : value);
		}
	}

	public static void removeDefaultQuery(String name) {
		synchronized (defaultQueries) {
			defaultQueries.remove(name);
		}
	}

	/** The full url that is requested: line mirror, the request's queries, then the default ones. */
	static String buildUrl(HttpRequest request, List<String> extraQueries) {
		// Copied so that the extra and default pairs never end up in the request's own list, which
		// getUriStr reads again later.
		List<String> pairs = new ArrayList<String>(request.getQueries());
		if (extraQueries != null) {
			pairs.addAll(extraQueries);
		}
		synchronized (defaultQueries) {
			for (Map.Entry<String, String> e : defaultQueries.entrySet()) {
				pairs.add(e.getKey());
				pairs.add(e.getValue());
			}
		}
		return HttpRequest.appendQueries(WebLineManager.rewrite(request.getBaseUrl()), pairs);
	}

	/** Sends the request and returns the connection with its answer code read. */
	static HttpURLConnection open(HttpRequest request, List<String> extraQueries) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(buildUrl(request, extraQueries)).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		conn.setInstanceFollowRedirects(request.isRedirect());
		conn.setUseCaches(!request.isRefresh());
		if (request.isRefresh()) {
			conn.setRequestProperty("Cache-Control", "no-cache");
		}
		synchronized (defaultHeaders) {
			for (Map.Entry<String, String> e : defaultHeaders.entrySet()) {
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
		}
		// Request headers are set after the defaults, so a request header with the same name
		// overrides the default one.
		List<String> headers = request.getHeaders();
		for (int i = 0; i + 1 < headers.size(); i += 2) {
			conn.setRequestProperty(headers.get(i), headers.get(i + 1));
		}
		conn.setRequestMethod(request.getMethod());
		try {
		byte[] body = request.getBody();
		if (body != null) {
			conn.setDoOutput(true);
			// A Content-Type from the defaults or the request wins; JSON is assumed only when none
			// was set.
			if (conn.getRequestProperty("Content-Type") == null) {
				conn.setRequestProperty("Content-Type", "application/json");
			}
			if (BodyEncoder.isEncoded(body)) {
				conn.setRequestProperty("Content-Encoding", "gzip");
			}
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		conn.getResponseCode();
		} catch (IOException e) {
			// The connection is closed before the exception goes on, since the caller never
			// receives it.
			conn.disconnect();
			throw e;
		}
		return conn;
	}

	/** Reads the whole answer; null when the server can't be reached. */
	public static HttpResponse connect(HttpRequest request) {
		return connect(request, null);
	}

	static HttpResponse connect(HttpRequest request, List<String> extraQueries) {
		HttpURLConnection conn = null;
		try {
			conn = open(request, extraQueries);
			int code = conn.getResponseCode();
			// Codes 400 and up carry their body on the error stream, where getInputStream would
			// throw; getErrorStream may give null, which leaves the content null.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String content = in == null ? null : new String(readAll(in), "UTF-8");
			List<String> headerList = new ArrayList<String>();
			for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
				// The status line comes back under a null key and is left out.
				if (e.getKey() == null) {
					continue;
				}
				for (String value : e.getValue()) {
					headerList.add(e.getKey());
					headerList.add(value);
				}
			}
			return new HttpResponse(code, content, headerList.toArray(new String[0]));
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The stream is closed even when a read fails.
			in.close();
		}
	}
}
