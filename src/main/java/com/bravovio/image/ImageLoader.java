package com.bravovio.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures by url: memory cache (ImageCache), then file cache (ImageFileCache), then an
 * HTTP fetch (JVM proxy settings apply) into the file cache; decodes with BitmapFactory in the
 * background and delivers on the main thread. Local paths ("/..." or "file://...") are decoded
 * directly. A view shows the picture of the url it was last asked to show.
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";
	/** The status LoadHandler.onLoadStatus gets when the picture can't be loaded. */
	public static final int STATUS_FAILED = -1;

	public interface ImageLoadListener {
		/** bitmap is null when the picture can't be loaded. */
		void onImageLoaded(String url, Bitmap bitmap);
	}

	public interface LoadHandler {
		void onLoadStatus(Object target, int status);

		void onLoadBitmap(Object target, Bitmap bitmap);
	}

	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "image-loader");
			t.setDaemon(true);
			return t;
		}
	});
	private static final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();
	private static Handler mainHandler;

	/** Shows the picture on view; defaultImageResId (when > 0) is shown until it arrives or on failure. */
	public static void loadImage(String url, ImageView view, int defaultImageResId) {
		loadImage(url, ImageOptions.NO_LIMIT, view, defaultImageResId);
	}

	public static void loadImage(final String url, ImageOptions options, final ImageView view, int defaultImageResId) {
		if (view == null) {
			return;
		}
		synchronized (viewUrls) {
			viewUrls.put(view, url);
		}
		Bitmap cached = ImageCache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (defaultImageResId > 0) {
			view.setImageResource(defaultImageResId);
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		request(url, options, new ImageLoadListener() {
			@Override
			public void onImageLoaded(String loadedUrl, Bitmap bitmap) {
				String wanted;
				synchronized (viewUrls) {
					wanted = viewUrls.get(view);
				}
				if (bitmap != null && url.equals(wanted)) {
					view.setImageBitmap(bitmap);
				}
			}
		});
	}

	/** listener gets the picture (or null) on the main thread. */
	public static void loadImage(String url, ImageLoadListener listener) {
		request(url, ImageOptions.NO_LIMIT, listener);
	}

	/**
	 * handler gets the picture with target on the main thread, or STATUS_FAILED; when target is an
	 * ImageView, defaultImageResId (when > 0) is shown on it meanwhile.
	 */
	public static void loadImage(String url, final LoadHandler handler, final Object target, int defaultImageResId) {
		if (target instanceof ImageView && defaultImageResId > 0) {
			((ImageView) target).setImageResource(defaultImageResId);
		}
		request(url, ImageOptions.NO_LIMIT, new ImageLoadListener() {
			@Override
			public void onImageLoaded(String loadedUrl, Bitmap bitmap) {
				if (handler == null) {
					return;
				}
				if (bitmap != null) {
					handler.onLoadBitmap(target, bitmap);
				} else {
					handler.onLoadStatus(target, STATUS_FAILED);
				}
			}
		});
	}

	/** Fetches the picture into the file cache only. */
	public static void preload(final String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				fetch(url);
			}
		});
	}

	private static void request(final String url, final ImageOptions options, final ImageLoadListener listener) {
		Bitmap cached = ImageCache.get(url);
		if (cached != null || TextUtils.isEmpty(url)) {
			deliver(listener, url, cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				File file = fetch(url);
				if (file != null) {
					bitmap = decode(file, options);
					if (bitmap == null && !url.startsWith("/") && !url.startsWith("file://")) {
						file.delete();
					}
					if (options.maxWidth <= 0 || options.maxHeight <= 0) {
						ImageCache.put(url, bitmap);
					}
				}
				deliver(listener, url, bitmap);
			}
		});
	}

	private static void deliver(final ImageLoadListener listener, final String url, final Bitmap bitmap) {
		if (listener == null) {
			return;
		}
		synchronized (ImageLoader.class) {
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onImageLoaded(url, bitmap);
			}
		});
	}

	/** The local file holding the picture (fetched when not cached yet), or null. */
	private static File fetch(String url) {
		if (url.startsWith("file://")) {
			url = url.substring("file://".length());
		}
		if (url.startsWith("/")) {
			File local = new File(url);
			return local.isFile() ? local : null;
		}
		File file = new File(ImageFileCache.getCachePath(url));
		if (file.isFile() && file.length() > 0) {
			return file;
		}
		File temp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return temp.renameTo(file) ? file : null;
		} catch (IOException e) {
			Log.w(TAG, "can't fetch " + url + ": " + e);
			temp.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static Bitmap decode(File file, ImageOptions options) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = options.config;
		if (options.maxWidth > 0 && options.maxHeight > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= options.maxWidth && opts.outHeight / (sample * 2) >= options.maxHeight) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
		}
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}
}
