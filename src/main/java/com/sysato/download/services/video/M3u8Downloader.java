/*
 * Downloads an HLS playlist and its segments into the record's directory, resuming after the
 * segment index saved in DownloadInfo. startDownload runs download, a state machine on the state
 * field that either reuses a saved 0.m3u8 or fetches the first script URL, follows a playlist that
 * names another playlist, prefixes relative segment URLs with a base URL, fetches an encryption
 * key and writes the resolved playlist back. downloadSegments then walks the segments, driving
 * downloadSegment through the same state field for each, swapping each finished entry's URL for
 * its local path and rewriting 0.m3u8 so the saved file records progress. The canceller's isPaused
 * is polled in every loop and in copyStream, and one lazily built OkHttpClient is shared by all
 * instances.
 */
package com.sysato.download.services.video;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sysato.db.VideoDb.DownloadInfo;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.download.manager.DirectoryUtil;
import com.sysato.download.manager.M3u8Parser;
import com.sysato.download.manager.NetworkUtil;
import com.sysato.download.manager.StorageStats;
import com.sysato.download.services.DownloadControl;
import com.sysato.download.services.DownloadMarker;
import com.sysato.download.task.ApkDownloadTask;
import com.sysato.download.task.KeyException;
import com.sysato.download.task.NetworkException;
import com.sysato.download.task.StorageException;
import com.bravovio.AppContext;
import com.bravovio.script.ScriptResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class M3u8Downloader implements DownloadMarker {
    /**
     * Flat name/value pairs from the script result: the first pair is set with header() and each
     * later pair added, while an odd last element has no partner and is skipped; five entries give
     * pairs 0/1 and 2/3 only.
     */
    private String[] headers = null;

    /**
     * The context for the task.
     */
    private Context context;

    /**
     * The parent canceller for the task.
     */
    private DownloadControl canceller;

    /**
     * The current playlist or segment url.
     */
    private String currentUrl = null;
    /**
     * segment base url and resolved url .
     */
    private String baseUrl = "";

    /**
     * The number of retries.
     */
    private int retryCount = 0;
    /**
     * The current segment's index.
     */
    private int segmentIndex = 0;
    /**
     * Number of bytes taken
     */
    private long resumeOffset = 0;
    /**
     * The size of the remote video.
     */
    private long contentLength = 0;

    /**
     * The state of the current download.
     */
    private int state = 0;
    /**
     * The state DOWNLOAD_START.
     */
    static final int DOWNLOAD_START = 0;

    /**
     * The state DOWNLOAD_RESOLVE.
     */
    static final int DOWNLOAD_RESOLVE = 1;

    /**
     * The state DOWNLOAD_PLAYLIST.
     */
    static final int DOWNLOAD_PLAYLIST = 2;

    /**
     * The state DOWNLOAD_PATH_SEG.
     */
    static final int DOWNLOAD_PATH_SEG = 3;

    /**
     * The state DOWNLOAD_CHECK.
     */
    static final int DOWNLOAD_CHECK = 4;

    /**
     * The state DOWNLOAD_LOAD_SEG.
     */
    static final int DOWNLOAD_LOAD_SEG = 5;
    /**
     * The state DOWNLOAD_SEG.
     */
    static final int DOWNLOAD_SEG = 6;

    /**
     * The state DOWNLOAD_CONNECT.
     */
    static final int DOWNLOAD_CONNECT = 7;

    /**
     * The state DOWNLOAD_CONFIG.
     */
    static final int DOWNLOAD_CONFIG = 8;
    /**
     * The state DOWNLOAD_DOWNLOADING.
     */
    static final int DOWNLOAD_DOWNLOADING = 9;
    /**
     * The state DOWNLOAD_COMPLETE.
     */
    static final int DOWNLOAD_COMPLETE = 10;
    /**
     * The state DOWNLOAD_LAST_SEG.
     */
    static final int DOWNLOAD_LAST_SEG = 11;
    /**
     * The state DOWNLOAD_FINISH.
     */
    static final int DOWNLOAD_FINISH = 12;

    /**
     * Name segment files by their index instead of the URL path.
     */
    private boolean useIndexedName = false;
    /**
     * Parsed playlist; writeM3u8 writes it back to m3u8File after resolving and after each
     * finished segment.
     */
    private DownloadBatch playlist;
    /**
     * Entries to download in order; downloadSegments swaps each finished entry's URL for its local
     * file path.
     */
    private List<DownloadEntry> segments;
    private File m3u8File;
    private DownloadInfo downloadInfo;
    private File segmentFile = null;
    private Request.Builder requestBuilder = null;
    private Request request = null;
    private Response response = null;
    /**
     * Shared by every instance and built by whichever method needs it first, so that method's
     * timeouts apply to all later calls.
     */
    private static OkHttpClient httpClient;
    private Call call;
    /**
     * Error from the latest segment attempt; null means the attempt succeeded or a KeyException
     * ended it.
     */
    private Exception lastError;

    public M3u8Downloader(Context context, DownloadControl canceller) {
        this.context = context;
        this.canceller = canceller;
    }

    /**
     * Points m3u8File at 0.m3u8 in the record's directory, joined with no separator added; the
     * state field is not reset here, so the machine continues from wherever this instance left it.
     */
    public int startDownload(DownloadInfo downloadInfo, ScriptResult scriptResult) throws NetworkErrorException, StorageException, IOException {
        Log.e("download_tag", "startDownload: urls=" + scriptResult);
        this.downloadInfo = downloadInfo;
        headers = scriptResult.headers;
        String m3u8Path = this.downloadInfo.directory + "0.m3u8";
        m3u8File = new File(m3u8Path);
        return download(scriptResult);
    }


    /**
     * Returns -1 when pause or the try limit ends the loop first, 0 when resolving fails, 1 when
     * the saved playlist holds only local paths, or else the result of downloadSegments. A fresh
     * download runs START, then PATH_SEG finding no usable 0.m3u8, RESOLVE fetching it, CHECK
     * resolving it to 1, and PLAYLIST.
     */
    private int download(ScriptResult scriptResult) throws NetworkErrorException, StorageException, IOException {
        int downloaded = -1;
        int tried = 0;
        do {
            switch (this.state) {
                case DOWNLOAD_START:
                    if (!NetworkUtil.isNetworkAvailable(AppContext.getContext())) {
                        throw new NetworkErrorException("Network Blocked.");
                    }

                    // Each run goes to PATH_SEG first to choose between the saved playlist and a
                    // fresh fetch.
                    this.state = DOWNLOAD_PATH_SEG;

                    break;
                case DOWNLOAD_RESOLVE:
                    // fetchPlaylist skips the request when 0.m3u8 exists; the PATH_SEG and
                    // nested-playlist paths delete it before coming here.
                    fetchPlaylist();

                    this.state = DOWNLOAD_CHECK;

                    break;
                case DOWNLOAD_LOAD_SEG:
                    // On a parse failure loadSegments deletes the file and the state stays
                    // LOAD_SEG.
                    if (loadSegments()) {
                        this.state = DOWNLOAD_PLAYLIST;
                    }
                    break;
                case DOWNLOAD_PLAYLIST:
                    downloaded = downloadSegments();

                    break;
                case DOWNLOAD_PATH_SEG:
                    // A saved playlist whose next segment is still remote, or whose segments are
                    // all done, is reused so finished segments are not fetched again.
                    if (isNextSegmentRemote()) {
                        this.playlist = parsePlaylist();
                        if (this.playlist != null) {
                            this.state = allSegmentsLocal(this.playlist)
                                    ? DOWNLOAD_FINISH : DOWNLOAD_LOAD_SEG;
                        }
                    } else {
                        // tried counts only fresh fetches; three of them end the loop.
                        tried++;
                        if (m3u8File.exists()) {
                            m3u8File.delete();
                        }
                        // Only the first script URL is fetched.
                        this.currentUrl = scriptResult.urls[0];
                        this.state = DOWNLOAD_RESOLVE;
                    }

                    break;
                case DOWNLOAD_FINISH:
                    downloaded = 1;
                    break;
                case DOWNLOAD_CHECK:
                    switch (resolveSegments()) {
                        case 0:
                            // Clearing baseUrl makes the next resolve compute it again from its
                            // own URL.
                            this.baseUrl = "";
                            return 0;
                        case 1:
                            this.state = DOWNLOAD_PLAYLIST;
                            break;
                        case 2:
                            // The playlist named another playlist; resolveSegments already put its
                            // URL in currentUrl and deleted 0.m3u8, so RESOLVE fetches it.
                            this.state = DOWNLOAD_RESOLVE;
                            break;
                    }

                    break;
            }
        } while (!this.canceller.isPaused() && downloaded < 0 && tried < 3);

        return downloaded;
    }

    /**
     * Stream the resource to a local file.
     *
     * @param url
     * @return long
     * @throws NetworkErrorException
     * @throws NetworkException
     * @throws StorageException
     * @throws IOException
     */
    private long downloadSegment(String url) throws NetworkErrorException, NetworkException, StorageException, IOException {
        // Runs its own pass over the shared state field, starting from DOWNLOAD_START as set by
        // downloadSegments and stopping once the state passes DOWNLOAD_LAST_SEG, or on pause with
        // the state left where it was. Returns the bytes copied by this call, which is 0 when a
        // local file of the right length is kept.
        long totalDownloaded = 0;
        if (httpClient == null) {
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(30, TimeUnit.SECONDS);
            b.readTimeout(10, TimeUnit.SECONDS);
            httpClient = b.build();
        }
        OkHttpClient client = httpClient;

        do {
            switch (this.state) {
                case DOWNLOAD_START:

                    if (!NetworkUtil.isNetworkAvailable(this.context)) {
                        throw new NetworkErrorException("Network Blocked.");
                    }
                    // mkdir creates only this last folder, not missing parents.
                    String path = this.downloadInfo.directory + "video/";
                    File destPath = new File(path);

                    if (!destPath.exists()) {
                        destPath.mkdir();
                    }

                    this.currentUrl = url;
                    this.state = DOWNLOAD_SEG;

                    break;
                case DOWNLOAD_SEG:
                    try {
                        // When the file cannot be created, later names use the segment index
                        // instead of the URL path; rethrowing lets downloadSegments count a retry
                        // from DOWNLOAD_SEG.
                        this.segmentFile = getSegmentFile(url);
                        createFile(this.segmentFile);
                    } catch (IOException e) {
                        this.useIndexedName = true;
                        throw e;
                    }

                    // FORCE_NETWORK makes OkHttp skip any cached copy.
                    this.requestBuilder = new Request.Builder()
                            .url(this.currentUrl)
                            .cacheControl(CacheControl.FORCE_NETWORK);
                    if (headers != null && headers.length >= 2) {
                        requestBuilder.header(headers[0], headers[1]);
                        for (int i = 2; i < headers.length - 1; i = i + 2) {
                            requestBuilder.addHeader(headers[i], headers[i + 1]);
                        }
                    } else {
                        this.requestBuilder.header("Connection", "keep-alive");
                        this.requestBuilder.addHeader("User-Agent",
                                "stagefright/1.2 (Linux;Android 4.4.2)");
                        this.requestBuilder.addHeader("Accept",
                                "*/*");
                    }
                    // Identity encoding keeps the body uncompressed, so its length can be compared
                    // with the local file size.
                    this.requestBuilder.addHeader("Accept-Encoding",
                            "identity");

                    this.request = this.requestBuilder.build();
                    this.state = DOWNLOAD_CONNECT;

                    break;

                case DOWNLOAD_CONNECT:
                    this.call = client.newCall(this.request);
                    this.response = this.call.execute();
                    this.call = null;
                    // contentLength is -1 when the server sends no length; that, like 0, throws
                    // NetworkException, which downloadSegments retries from DOWNLOAD_SEG.
                    this.contentLength = this.response.body().contentLength();
                    if (this.contentLength <= 0) {
                        this.response.close();
                        throw new NetworkException("Network Failed.");
                    }
                    // A local file of exactly the remote length counts as done and the body is not
                    // read; any other local file is deleted and written again from the start,
                    // since resumeOffset is 0 here.
                    if (this.segmentFile.exists()) {
                        if (this.contentLength == this.segmentFile.length()) {
                            this.downloadInfo.segmentSize = (int) this.segmentFile.length();
                            this.response.close();
                            this.state = DOWNLOAD_COMPLETE;
                            break;
                        } else {
                            this.segmentFile.delete();
                        }
                    }
                    // A 416 reply throws NetworkException, retried from DOWNLOAD_SEG with a new
                    // request; other failures throw NetworkErrorException, which leaves the state
                    // at DOWNLOAD_CONNECT so the retry sends the same built request.
                    if (!this.response.isSuccessful()) {
                        this.response.close();
                        if (this.response.code() == 416) {
                            throw new NetworkException("Network Failed.");
                        } else {
                            throw new NetworkErrorException("Network Failed.");
                        }
                    }

                    this.contentLength = this.response.body().contentLength();
                    if (this.contentLength == 0) {
                        throw new NetworkException("Network Failed.");
                    } else {
                        this.state = DOWNLOAD_CONFIG;
                    }

                    break;
                case DOWNLOAD_CONFIG:
                    // Free space is checked against this segment's length before anything is
                    // written.
                    long avail = StorageStats.getAvailableSize(this.context);
                    if (this.contentLength > avail) {
                        throw new StorageException("Sdcard No Memory.");
                    }
                    if (!DirectoryUtil.createVideoDir(this.downloadInfo)) {
                        throw new StorageException("Can Not mkVideoDir For: "
                                + this.downloadInfo.videoId);
                    }
                    this.state = DOWNLOAD_DOWNLOADING;

                    break;

                case DOWNLOAD_DOWNLOADING:
                    RandomAccessFile out = new ProgressRandomAccessFile(this.segmentFile, "rw");
                    InputStream in = this.response.body().byteStream();
                    // On pause copyStream returns early; the loop condition then stops before
                    // DOWNLOAD_LAST_SEG, so the partial segment is not counted.
                    totalDownloaded = copyStream(in, out);
                    in.close();
                    out.close();
                    this.state = DOWNLOAD_COMPLETE;

                    break;

                case DOWNLOAD_COMPLETE:
                    this.state = DOWNLOAD_LAST_SEG;
                    break;

                case DOWNLOAD_LAST_SEG:
                    // segmentSize was set by the skip path or by the ProgressRandomAccessFile
                    // constructor; a 1,000,000-byte segment raises downloadedSize by 1,000,000 and
                    // saves its index as the last finished one, then DOWNLOAD_FINISH (12) ends the
                    // loop.
                    this.downloadInfo.downloadedSize += downloadInfo.segmentSize;
                    this.downloadInfo.segmentIndex = M3u8Downloader.this.segmentIndex;
                    this.downloadInfo.segmentSize = 0;
                    this.downloadInfo.segmentDownloaded = 0;
                    VideoDao.updateDownload(this.downloadInfo);
                    reset();
                    this.state = DOWNLOAD_FINISH;
                    break;
            }
        } while (!this.canceller.isPaused() && this.state <= 11);


        return totalDownloaded;
    }

    /**
     * RandomAccessFile that records the write progress in the download info.
     */
    private final class ProgressRandomAccessFile extends RandomAccessFile {
        /**
         * The number of bytes written.
         */
        private int bytesWritten = 0;

        /**
         * Instantiates a new progress random access file.
         *
         * @param file the file
         * @param mode the mode
         * @throws FileNotFoundException the file not found exception
         */
        public ProgressRandomAccessFile(File file, String mode)
                throws FileNotFoundException {
            super(file, mode);

            // Sets the totals when the file is opened: segmentSize is contentLength plus
            // resumeOffset and segmentDownloaded is resumeOffset, both narrowed to int.
            downloadInfo.segmentSize = (int) (contentLength + resumeOffset);
            downloadInfo.segmentDownloaded = (int) (bytesWritten + resumeOffset);
        }

        /**
         * Writes a sub array of bytes to disk.
         *
         * @param buffer the buffer
         * @param offset The start offset
         * @param count  The number of bytes
         * @throws IOException
         */
        @Override
        public void write(byte[] buffer, int offset, int count)
                throws IOException {
            super.write(buffer, offset, count);

            this.bytesWritten += count;
            // Reports one below the segment being written, the last finished one; while segment 4
            // is written, segmentIndex reads 3.
            downloadInfo.segmentIndex = M3u8Downloader.this.segmentIndex - 1;
            downloadInfo.segmentDownloaded = (int) (bytesWritten + resumeOffset);
        }
    }

    /**
     * Fetch the playlist file.
     *
     * @throws NetworkErrorException
     * @throws StorageException
     * @throws IOException
     */
    private void fetchPlaylist() throws NetworkErrorException, StorageException, IOException {

        // An existing 0.m3u8 is used as is and nothing is fetched.
        if (!this.m3u8File.exists()) {
            if (httpClient == null) {
                OkHttpClient.Builder b = new OkHttpClient.Builder();
                b.connectTimeout(30, TimeUnit.SECONDS);
                b.readTimeout(10, TimeUnit.SECONDS);
                httpClient = b.build();
            }
            OkHttpClient client = httpClient;
            Request.Builder builder;
            // OkHttp rejects a malformed URL with IllegalArgumentException, which is reported as a
            // network error.
            try {
                builder = new Request.Builder()
                        .url(this.currentUrl)
                        .cacheControl(CacheControl.FORCE_NETWORK);
            } catch (IllegalArgumentException ie) {
                throw new NetworkErrorException();
            }
            if (headers != null && headers.length >= 2) {
                builder.header(headers[0], headers[1]);
                for (int i = 2; i < headers.length - 1; i = i + 2) {
                    builder.addHeader(headers[i], headers[i + 1]);
                }
            } else {
                // Default headers apply only when the script gave no usable pair.
                builder.header("Connection", "keep-alive");
                builder.addHeader("User-Agent",
                        "stagefright/1.2 (Linux;Android 4.4.2)");
                builder.addHeader("Accept",
                        "*/*");

            }
            builder.addHeader("Accept-Encoding",
                    "identity");
            this.call = client.newCall(builder.build());
            Response response = this.call.execute();
            this.call = null;
            if (!response.isSuccessful()) {
                throw new NetworkErrorException("Network Failed.");
            }
            // A length of -1, meaning unknown, passes the free-space check unless the reported
            // space is below it.
            long contentLength = response.body().contentLength();

            long avail = StorageStats.getAvailableSize(AppContext.getContext());
            if (contentLength > avail) {
                throw new StorageException("Sdcard No Memory.");
            }
            if (!DirectoryUtil.createVideoDir(downloadInfo)) {
                throw new StorageException("Can Not mkdir For: "
                        + downloadInfo.videoId);
            }
            // copyStream writes from resumeOffset, which is 0 between segments.
            RandomAccessFile out = new RandomAccessFile(this.m3u8File, "rw");
            InputStream in = response.body().byteStream();
            copyStream(in, out);
            in.close();
            out.close();
        }
    }

    /**
     * Creates the file and its parent directory if they are missing.
     *
     * @param file
     * @throws IOException
     */
    private void createFile(File file) throws IOException {
        // The results of mkdirs and createNewFile are not checked; only an IOException from
        // createNewFile reaches the caller.
        if (!file.exists()) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        }
    }


    /**
     * If no segment is remote, the playlist has already been downloaded.
     *
     * @return <code>true</code> if no segment url starts with http; otherwise,
     * <code>false</code>
     */
    private boolean allSegmentsLocal(DownloadBatch playlist) {
        for (DownloadEntry t : playlist.getTasks()) {
            // Paths written back by downloadSegments do not start with "http", so one entry that
            // does means work remains.
            if (t.getUrl().startsWith("http")) {
                return false;
            }
        }

        return true;
    }

    /**
     * Download the segments.
     *
     * @return 2 if paused, 1 on success, 0 on failure
     */
    private int downloadSegments() {
        // The state is reset so each downloadSegment call starts at DOWNLOAD_START.
        this.state = DOWNLOAD_START;
        this.downloadInfo.status = 1;
        // The saved index is the last finished segment, so a saved -1 starts at entry 0.
        this.segmentIndex = this.downloadInfo.segmentIndex + 1;//from segmentIndex=-1;
        // A negative saved index means nothing was finished, so the byte total starts over.
        if (this.downloadInfo.segmentIndex < 0) this.downloadInfo.downloadedSize = 0;
        // -1 marks both sizes as unknown until the first segment file is opened.
        this.downloadInfo.segmentDownloaded = -1;
        this.downloadInfo.segmentSize = -1;
        this.downloadInfo.segmentCount = this.segments.size();
        do {
            DownloadEntry segment = this.segments.get(this.segmentIndex);
            // Before each rewrite the key URL is pointed at the local key file.
            if (playlist.hasUrl()) {
                playlist.setUrl(getKeyFile().getAbsolutePath());//if DownloadBatch need key ,set the
                // key file path to url;
            }
            String url = segment.getUrl();
            // Each segment gets its own three tries.
            this.retryCount = 0;
            while (true) {
                try {
                    this.lastError = null;
                    downloadSegment(url);
                    // After success the entry holds the local file path; removing and re-adding it
                    // at the same index keeps the order.
                    segment.setUrl(getSegmentFile(url).getAbsolutePath());
                    this.segments.remove(this.segmentIndex);
                    this.segments.add(this.segmentIndex, segment);
                    if (this.playlist != null) {
                        try {
                            // Rewriting after each segment lets isNextSegmentRemote find the
                            // resume point from the saved file.
                            M3u8Parser.writeM3u8(m3u8File, this.playlist);
                        } catch (IOException exception) {
                            return 0;
                        }
                    } else {
                        return 0;
                    }

                } catch (NetworkException exception) {
                    this.retryCount++;
                    // Retried from DOWNLOAD_SEG, which rebuilds the file and the request.
                    this.state = DOWNLOAD_SEG;
                    this.lastError = exception;
                } catch (NetworkErrorException exception) {
                    // The partial file is deleted but the state is kept, so the retry resumes at
                    // the step that failed.
                    if (this.segmentFile != null && this.segmentFile.exists()) {
                        this.segmentFile.delete();
                    }
                    this.retryCount++;
                    this.lastError = exception;
                } catch (IOException exception) {
                    if (this.segmentFile.exists()) {
                        this.segmentFile.delete();
                    }
                    this.retryCount++;
                    this.state = DOWNLOAD_SEG;
                    this.lastError = exception;
                } catch (KeyException exception) {
                    // Ends the retries with lastError null, so the outer loop goes on to the next
                    // segment.
                    this.retryCount = 3;
                    this.lastError = null;
                } catch (ApkDownloadTask exception) {
                    // Ends the retries with the error kept, so the method returns 0.
                    this.retryCount = 3;
                    this.lastError = exception;
                } catch (StorageException exception) {
                    this.retryCount = 3;
                    this.lastError = exception;
                }
                // Three NetworkException failures bring retryCount to 3, leave this loop with
                // lastError set, stop the outer loop and return 0.
                if (this.canceller.isPaused() || this.lastError == null || this.retryCount >= 3) {
                    break;
                }
            }
            // Advanced even after a failure, but then lastError stops the outer loop.
            this.segmentIndex++;
            this.state = DOWNLOAD_START;
        } while (this.lastError == null && !this.canceller.isPaused()
                && this.segmentIndex < this.segments.size());
        // A pause is reported ahead of an error.
        if (this.canceller.isPaused()) {
            return 2;
        } else if (this.lastError != null) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Create a file for the segment.
     *
     * @param url The segment URL.
     * @return The local file.
     */
    private File getSegmentFile(String url) {
        // Files go under video/ in the record's directory; a malformed URL leaves the result null.
        File file = null;
        if (this.useIndexedName) {
            // Segment 7 is saved as video/7.
            String name = this.downloadInfo.directory + "video/" + this.segmentIndex;
            file = new File(name);
        } else {
            try {
                URL u = new URL(url);
                // getFile keeps the query string, so it becomes part of the file name.
                String n = u.getFile();
                String name = this.downloadInfo.directory + "video/" + n;
                file = new File(name);
                // A path that climbs out of video/ with "..", such as /a/../../../x.ts, falls back
                // to the index name.
                if (!isInsideDirectory(new File(this.downloadInfo.directory + "video/"), file)) {
                    file = new File(this.downloadInfo.directory + "video/" + this.segmentIndex);
                }

            } catch (MalformedURLException exception) {
            }
        }
        return file;
    }

    private boolean isInsideDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            // The trailing separator stops a sibling such as video2 from passing as inside video.
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }
            // Canonical paths resolve ".." and links; an IOException counts as outside.
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * clean
     */
    private void reset() {
        // Clears the per-segment fields so the next segment starts with resumeOffset 0 and a fresh
        // request.
        this.currentUrl = null;
        this.resumeOffset = 0;
        this.contentLength = 0;
        this.segmentFile = null;
        this.requestBuilder = null;
        this.request = null;
        this.response = null;
    }

    /**
     * True, get remote segment;False,get remote playlist;
     */
    private boolean isNextSegmentRemote() {
        // An index past the last entry means every segment is done, and is reported as remote so
        // the saved playlist is reused. The value -1 means
        // nothing is done yet, so entry 0 is checked. An unparseable file is deleted and reported
        // as not remote, so it is fetched again.
        if (this.m3u8File.exists()) {
            // Parsing also stores the result in this.playlist.
            this.playlist = parsePlaylist();
            if (this.playlist == null) {
                this.m3u8File.delete();
                return false;
            }
            // A saved segmentIndex of 4 in a ten-entry playlist checks entry 5; a saved index of 9
            // returns true with no entry checked.
            return (this.playlist != null) && (this.playlist.hasTasks()) && ((playlist.hasTasks() && (downloadInfo.segmentIndex + 1 >= this.playlist.getTasks().size() || this.playlist.getTasks().get(downloadInfo.segmentIndex + 1).getUrl().startsWith("http"))));
        }
        return false;
    }

    private DownloadBatch parsePlaylist() {
        Log.e("download_tag", "getParsePlaylist: mCurrentM3u8File=" + m3u8File);
        // Stays null on IOException or OutOfMemoryError; callers treat null as a broken file and
        // delete it.
        DownloadBatch parsePlaylist = null;
        try {
            parsePlaylist = M3u8Parser.parseM3u8(m3u8File);
        } catch (OutOfMemoryError e) {
        } catch (IOException e) {
        }

        return parsePlaylist;
    }

    private boolean loadSegments() {
        this.playlist = parsePlaylist();
        if (this.playlist == null) {
            m3u8File.delete();
            return false;
        } else {
            if (this.segments == null) {
                this.segments = new ArrayList<>();
            } else {
                this.segments.clear();
            }
            List<DownloadEntry> tasks = this.playlist.getTasks();
            // Adds the entry objects getTasks returned, so setUrl on a segment changes those same
            // objects.
            this.segments.addAll(tasks);
            return true;
        }
    }

    /**
     * Parses the fetched playlist and resolves the segment and key urls.
     *
     * @return 0 on failure, 1 when the segments are ready, 2 when the playlist
     * points to another playlist
     */
    private int resolveSegments() {
        if (TextUtils.isEmpty(this.baseUrl)) {
            if (this.currentUrl.contains("?")) {
                int index = currentUrl.lastIndexOf("?");
                baseUrl = currentUrl.substring(0, index + 1);
                int indexSlash = baseUrl.lastIndexOf("/");
                baseUrl = baseUrl.substring(0, indexSlash + 1);
            } else {
                int index = currentUrl.lastIndexOf("/");
                baseUrl = currentUrl.substring(0, index + 1);
            }
        }
        this.playlist = parsePlaylist();

        if (this.playlist == null) {
            m3u8File.delete();
            return 0;
        } else if (this.playlist.hasName()) {
            m3u8File.delete();
            currentUrl = this.playlist.getName();
            try {
                currentUrl = new URL(new URL(this.baseUrl), currentUrl).toString();
                this.baseUrl = "";
            } catch (MalformedURLException exception) {
                m3u8File.delete();
                return 0;
            }
            if (!currentUrl.startsWith("http")) {
                currentUrl = baseUrl + currentUrl;
            }
            return 2;
        } else {
            if (this.segments == null) {
                this.segments = new ArrayList<>();
            } else {
                this.segments.clear();
            }
            List<DownloadEntry> tasks = this.playlist.getTasks();
            for (DownloadEntry entry : tasks) {
                if (entry.getUrl().startsWith("http")) {
                    this.segments.add(entry);
                    continue;
                }
                entry.setUrl(baseUrl + entry.getUrl());
                this.segments.add(entry);
            }
            // The key is fetched once into encryption.key and reused while that file exists.
            if (playlist != null && playlist.hasUrl()) {
                File keyFile = getKeyFile();
                if (!keyFile.exists()) {
                    String k = this.playlist.getUrl().startsWith("http")
                            ? this.playlist.getUrl() : this.baseUrl + this.playlist.getUrl();
                    try {
                        if (httpClient == null) {
                            OkHttpClient.Builder b = new OkHttpClient.Builder();
                            b.connectTimeout(10, TimeUnit.SECONDS);
                            b.readTimeout(10, TimeUnit.SECONDS);
                            httpClient = b.build();
                        }

                        Request.Builder b = new Request.Builder()
                                .url(k)
                                .cacheControl(CacheControl.FORCE_NETWORK);
                        // Only script headers are sent for the key; no defaults are added.
                        if (headers != null && headers.length >= 2) {
                            b.header(headers[0], headers[1]);
                            for (int i = 2; i < headers.length - 1; i = i + 2) {
                                b.addHeader(headers[i], headers[i + 1]);
                            }
                        }
                        Request request = b.build();
                        this.call = httpClient.newCall(request);
                        Response response = this.call.execute();
                        this.call = null;
                        if (response.isSuccessful()) {
                            RandomAccessFile file = new RandomAccessFile(keyFile, "rw");
                            InputStream in = response.body().byteStream();
                            copyStream(in, file);
                            in.close();
                            file.close();
                        } else {
                            // On failure no key file is written, so the next resolve fetches it
                            // again.
                            response.close();
                            return 0;
                        }
                    } catch (IllegalArgumentException e) {
                        return 0;
                    } catch (IOException ie) {
                        return 0;
                    } catch (NetworkErrorException e) {
                        return 0;
                    }
                }
                // The rewritten playlist points at the local key file.
                this.playlist.setUrl(keyFile.getAbsolutePath());
            }

            try {
                // Writing the resolved playlist is what later runs reuse; a failed write deletes
                // it so it is fetched again.
                M3u8Parser.writeM3u8(m3u8File, this.playlist);
            } catch (IOException exception) {
                m3u8File.delete();
                return 0;
            }

            return 1;
        }
    }

    private File getKeyFile() {
        // Joined with "/", so the key file sits in the record's directory.
        return new File(this.downloadInfo.directory + "/encryption.key");
    }

    /**
     * Stream the stream.
     *
     * @param in  The stream to read from.
     * @param out The stream to write to.
     * @return The number of bytes written, or -1 if a stream is missing.
     * @throws NetworkErrorException
     * @throws IOException
     */
    public int copyStream(InputStream in, RandomAccessFile out)
            throws NetworkErrorException, IOException {
        if ((in == null) || (out == null)) {
            return -1;
        }
        BufferedInputStream is = null;
        try {
            byte[] bytes = new byte[8192];
            int totalWritten = 0;

            is = new BufferedInputStream(in, 8192);
            // Writing starts at resumeOffset.
            out.seek(this.resumeOffset);

            // Pause is checked before each read of up to 8192 bytes; on pause the count so far is
            // returned.
            while (!this.canceller.isPaused()) {
                int count = is.read(bytes, 0, 8192);
                if (count != -1) {
                    out.write(bytes, 0, count);
                    totalWritten += count;
                } else {

                    return totalWritten;
                }

                // The network is checked after every chunk; losing it throws through the catch
                // below.
                if (!NetworkUtil.isNetworkAvailable(AppContext.getContext())) {
                    throw new NetworkErrorException("Network Blocked.");
                }
            }

            return totalWritten;
        } catch (Exception e) {
            // Both streams are closed and the same exception rethrown, keeping its declared
            // checked type.
            out.close();
            if (is != null) {
                is.close();
            }
            in.close();
            throw e;
        }
    }

}
