/*
 * Downloads ad media into a cache file per URL on a single background thread and reports each
 * result on the main thread. request answers at once when the file is already there or cannot be
 * placed, and otherwise queues a download. The shared pending set stops one URL from being
 * downloaded twice at the same time. Because the executor has one thread, a duplicate request's
 * answer is queued behind the download it waits for. A file appears under its final name only
 * after a complete download.
 */
package com.bravovio.ad.qxun;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bravovio.AppEnvironment;
import com.bravovio.util.HashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads ad media (pre-roll videos) into the ad media cache, one file at a time, so that ads
 * play from the local file. The file is the one AdMediaCache.getCachedAdMediaFile looks for.
 */
public class AdMediaManager {

    public interface Callback {
        void onMediaReady(String url, String path);

        void onMediaFailed(String url);
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The single thread runs tasks one after another, and the duplicate-request path in request
     * depends on that order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * URLs that are queued or downloading, guarded by synchronizing on the set itself.
     */
    private static final Set<String> pending = new HashSet<>();

    /**
     * The cache file of url, or null while the app's storage dirs are unknown.
     */
    public static String getCachePath(String url) {
        String base = AppEnvironment.externalStorageMounted ? AppEnvironment.externalStorageDir : AppEnvironment.cacheDir;
        if (base == null || url == null) {
            return null;
        }
        int start = url.indexOf('/', 8);
        // The base dir is joined to "admedia/" without adding a separator.
        return base + "admedia/" + HashUtils.hash(start < 0 ? url : url.substring(start + 1));
    }

    /**
     * Calls back on the main thread. A url already being downloaded is not fetched twice; its second
     * callback is answered once that download has ended.
     */
    public static void request(final String url, final Callback callback) {
        final String path = getCachePath(url);
        // A null or empty url, or unknown storage dirs, fail at once, but the failure still
        // arrives asynchronously through deliver.
        if (TextUtils.isEmpty(url) || path == null) {
            deliver(callback, url, null);
            return;
        }
        // An existing file counts as ready, because download only ever renames a finished temp
        // file into place.
        if (new File(path).isFile()) {
            deliver(callback, url, path);
            return;
        }
        synchronized (pending) {
            // add returns false while the url is pending. This task is queued behind that download
            // on the single thread, so when it runs the file exists only if the download
            // succeeded.
            if (!pending.add(url)) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        deliver(callback, url, new File(path).isFile() ? path : null);
                    }
                });
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean ok = download(url, path);
                    // The url is removed before the result is delivered, so a later request starts
                    // a fresh download if this one failed.
                    synchronized (pending) {
                        pending.remove(url);
                    }
                    deliver(callback, url, ok ? path : null);
                }
            });
        }
    }

    /**
     * Always posts, even from the main thread, so a callback never runs inside request. A null
     * callback drops the result.
     */
    private static void deliver(final Callback callback, final String url, final String path) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (path != null) {
                        callback.onMediaReady(url, path);
                    } else {
                        callback.onMediaFailed(url);
                    }
                }
            });
        }
    }

    private static boolean download(String url, String path) {
        File file = new File(path);
        // Data goes to path plus ".tmp" and is renamed only after the whole body has been read, so
        // a cut-off download never looks like a cached file.
        File tmp = new File(path + ".tmp");
        HttpURLConnection connection = null;
        try {
            File dir = file.getParentFile();
            // Creates the cache dir on first use; if it cannot be created, the download fails.
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 10 seconds to connect and 20 seconds for each read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Any status other than 200 fails before a temp file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // The download counts as a success only if the rename also succeeds.
            return tmp.renameTo(file);
        } catch (IOException e) {
            // An I/O error deletes the partial temp file.
            tmp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
