package com.bravovio.web;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.bravovio.AppContext;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP + JSON client. Answers are parsed with fastjson into the given result class (its
 * JSONField names apply). The last answer of each result class is kept on disk
 * (cache dir "http_cache") for getCached. Asynchronous answers reach ResponseCallbacks on the
 * main thread.
 */
public class HttpClient {
	private static final String TAG = "HttpClient";
	private static final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "http-client");
			t.setDaemon(true);
			return t;
		}
	});
	private static Handler mainHandler;
	private static final Map<Class<?>, Object> cachedResults = new HashMap<Class<?>, Object>();
	private static final Map<String, PageState> pages = new HashMap<String, PageState>();

	private static class PageState {
		final List<Object> items = new ArrayList<Object>();
		int total;
		boolean hasMore = true;
		boolean loading;
	}

	public static void send(HttpRequest request, Class<?> resultClass, ResponseCallback callback) {
		send(request, resultClass, callback, 0, null);
	}

	/** Sends in the background; callback (may be null) gets the parsed answer on the main thread. */
	public static void send(final HttpRequest request, final Class<?> resultClass,
			final ResponseCallback callback, final int requestId, final Object tag) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Object data = get(request, resultClass);
				if (callback != null) {
					postToMain(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(new ApiResponse(data, requestId, tag));
						}
					});
				}
			}
		});
	}

	/**
	 * Sends in the background and posts the answer on bus: the parsed model, or
	 * RequestError(requestId, tag) on failure. A paged request (HttpRequest.setGetMore) posts a
	 * ResultEvent with every item loaded so far (data null on failure).
	 */
	public static void send(final HttpRequest request, final Class<?> resultClass,
			final EventBus bus, final int requestId, final Object tag) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (request.isGetMore()) {
					loadMore(request, resultClass, bus, requestId, tag);
					return;
				}
				Object data = get(request, resultClass);
				bus.post(data != null ? data : new RequestError(requestId, tag));
			}
		});
	}

	private static void loadMore(HttpRequest request, Class<?> resultClass, final EventBus bus,
			final int requestId, final Object tag) {
		final String key = request.getUriStr();
		final PageState state;
		synchronized (pages) {
			PageState s = pages.get(key);
			if (s == null) {
				s = new PageState();
				pages.put(key, s);
			}
			state = s;
		}
		Object data = null;
		int offset;
		synchronized (state) {
			try {
				while (state.loading) {
					state.wait();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				bus.post(new ResultEvent<Object>(null, false, 0, requestId, tag));
				return;
			}
			state.loading = true;
			offset = state.items.size();
		}
		HttpResponse response = HttpConnectUtils.connect(request,
				Arrays.asList("offset", String.valueOf(offset)));
		if (response != null && response.isSuccess()) {
			data = parse(response.content, resultClass);
		}
		if (data == null) {
			synchronized (state) {
				state.loading = false;
				state.notifyAll();
			}
			bus.post(new ResultEvent<Object>(null, false, 0, requestId, tag));
			return;
		}
		final List<Object> page = listOf(data);
		final int total = intField(data, "total");
		// Items are added on the main thread, where the subscribers read the shared list.
		postToMain(new Runnable() {
			@Override
			public void run() {
				synchronized (state) {
					state.items.addAll(page);
					state.total = total > 0 ? total : state.items.size();
					state.hasMore = !page.isEmpty() && (total <= 0 || state.items.size() < total);
					state.loading = false;
					state.notifyAll();
					bus.post(new ResultEvent<Object>(state.items, state.hasMore, state.total, requestId, tag));
				}
			}
		});
	}

	/** Blocking: the parsed answer, or null on failure (always null without a result class). */
	@SuppressWarnings("unchecked")
	public static <T> T get(HttpRequest request, Class<T> resultClass) {
		HttpResponse response = HttpConnectUtils.connect(request);
		if (response == null || !response.isSuccess() || resultClass == null) {
			if (response == null || !response.isSuccess()) {
				Log.w(TAG, "request failed: " + request.getUriStr() + (response == null ? "" : " " + response.code));
			}
			return null;
		}
		T result = parse(response.content, resultClass);
		if (result != null) {
			synchronized (cachedResults) {
				cachedResults.put(resultClass, result);
			}
			writeCache(resultClass, response.content);
		}
		return result;
	}

	/** Blocking: the body stream of a successful answer (the caller closes it), else null. */
	public static InputStream getInputStream(HttpRequest request) {
		try {
			HttpURLConnection conn = HttpConnectUtils.open(request, null);
			int code = conn.getResponseCode();
			if (code >= 200 && code < 300) {
				return conn.getInputStream();
			}
			conn.disconnect();
		} catch (IOException e) {
			Log.w(TAG, "request failed: " + request.getUriStr(), e);
		}
		return null;
	}

	/** The last answer received for this result class, also from an earlier run; null if none. */
	@SuppressWarnings("unchecked")
	public static <T> T getCached(Class<T> resultClass) {
		synchronized (cachedResults) {
			Object cached = cachedResults.get(resultClass);
			if (cached != null) {
				return (T) cached;
			}
		}
		File file = cacheFile(resultClass);
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			String text = new String(HttpConnectUtils.readAll(new FileInputStream(file)), "UTF-8");
			T result = parse(text, resultClass);
			if (result != null) {
				synchronized (cachedResults) {
					cachedResults.put(resultClass, result);
				}
			}
			return result;
		} catch (IOException e) {
			return null;
		}
	}

	private static <T> T parse(String text, Class<T> resultClass) {
		if (text == null || resultClass == null) {
			return null;
		}
		try {
			return JSON.parseObject(text, resultClass);
		} catch (RuntimeException e) {
			Log.w(TAG, "can't parse " + resultClass.getName(), e);
			return null;
		}
	}

	private static File cacheFile(Class<?> resultClass) {
		if (AppContext.getContext() == null) {
			return null;
		}
		return new File(new File(AppContext.getContext().getCacheDir(), "http_cache"), resultClass.getName() + ".json");
	}

	private static void writeCache(Class<?> resultClass, String text) {
		File file = cacheFile(resultClass);
		if (file == null) {
			return;
		}
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "can't write cache " + file, e);
		}
	}

	/** The items of a page: the model's "data" field (list or array), else its first list or array. */
	private static List<Object> listOf(Object model) {
		Field found = null;
		for (Class<?> c = model.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				boolean isList = List.class.isAssignableFrom(f.getType()) || f.getType().isArray();
				if (isList && (found == null || f.getName().equals("data"))) {
					found = f;
				}
			}
		}
		if (found == null) {
			return Collections.singletonList(model);
		}
		try {
			found.setAccessible(true);
			Object value = found.get(model);
			if (value == null) {
				return new ArrayList<Object>();
			}
			if (value instanceof List) {
				return new ArrayList<Object>((List<?>) value);
			}
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
				list.add(java.lang.reflect.Array.get(value, i));
			}
			return list;
		} catch (IllegalAccessException e) {
			return new ArrayList<Object>();
		}
	}

	private static int intField(Object model, String name) {
		for (Class<?> c = model.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return ((Number) f.get(model)).intValue();
			} catch (Exception e) {
				// not here: try the superclass
			}
		}
		return 0;
	}

	private static synchronized void postToMain(Runnable runnable) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(runnable);
	}
}
