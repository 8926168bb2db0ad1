/*
 * Downloads one APK over HttpURLConnection on an AsyncTask background thread, writes it into a
 * ".tmp" file beside the target path, renames it to the ".apk" name once the stream ends, and then
 * installs it on the UI thread. runDownloadLoop drives connectAndDownload through restartDownload
 * or resumeDownload and retries timeouts and I/O failures up to five times in a row. writeStream
 * copies the bytes, and each write through ApkProgressFile publishes a running count that
 * updateProgress turns into percent, speed and downloadedSize. Cancellation reaches the download
 * thread through the volatile cancelRequested and stopped flags and a connection field that
 * another thread may disconnect. onDownloadFinished picks the error, stopped or install-and-finish
 * callback from the result and the recorded error.
 */
package com.sysato.download.services.apk;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;

import com.sysato.db.ApkDb.ApkDownloadDao;
import com.sysato.db.ApkDb.ApkDownloadInfo;
import com.sysato.download.manager.NetworkUtil;
import com.sysato.download.manager.StorageStats;
import com.sysato.download.services.ConnectionHolder;
import com.sysato.download.services.DownloadCallback;
import com.sysato.download.task.KeyException;
import com.sysato.download.task.StorageException;
import com.sysato.tv.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class ApkDownloadTask extends AsyncTask<Void, Integer, Long> {
    private static final String TAG = ApkDownloadTask.class.getCanonicalName();
    private String[] headers;

    private Throwable error = null;
    /**
     * Set from the UI thread by onCancelled or cancel and polled by the download thread in
     * writeStream's read loop, hence volatile.
     */
    private volatile boolean cancelRequested = false;
    /**
     * Set only by cancel; when true, timeouts and I/O failures end the loop instead of counting as
     * a retry, and together with cancelRequested it triggers onRemoved.
     */
    private volatile boolean stopped = false;
    /**
     * paused and resumable are recorded by cancel and handed back to the listener in onRemoved.
     */
    private boolean paused = false;
    private boolean resumable = true;
    /**
     * One-shot flag: the next loop pass deletes the temp file before connecting, then clears it.
     */
    private boolean restartRequested = false;
    /**
     * Set by writeStream when the copy loop exits without an exception; it ends the while loop in
     * runDownloadLoop.
     */
    private boolean completed = false;
    private String url;
    private ApkDownloadInfo downloadInfo;
    private Context context;
    private long startTime, elapsedMillis;
    /**
     * contentLength is -1 when unknown or after a finished file, resumeOffset is the temp file
     * length asked for in the Range header, and sessionBytes counts bytes written since this
     * connection opened.
     */
    private long contentLength, resumeOffset, percent, sessionBytes, speed;
    private File tempFile, outputFile;
    /**
     * Read by closeConnectionAsync on another thread, hence volatile.
     */
    private volatile HttpURLConnection connection;
    private ConnectionHolder closer;
    private DownloadCallback listener;
    /**
     * Defaults a null or empty extension to "apk" and writes it back into downloadInfo, so the
     * call changes its argument; for example, filePath "/x/app" gives "/x/app.apk".
     */
    public static String buildFileName(ApkDownloadInfo downloadInfo) {
        if (downloadInfo.extension == null || "".equals(downloadInfo.extension)) {
            downloadInfo.extension = "apk";
        }
        return String.format("%s.%s", downloadInfo.filePath, downloadInfo.extension);
    }

    /**
     * The temp name shares filePath with the final name, so the rename in runDownloadLoop stays in
     * one directory; "/x/app" gives "/x/app.tmp".
     */
    private static String buildTempFileName(ApkDownloadInfo downloadInfo) {
        return String.format("%s.%s", downloadInfo.filePath, "tmp");
    }

    public ApkDownloadTask(Context context, ApkDownloadInfo _ApkDownloadInfo, DownloadCallback _Listener) {
        downloadInfo = _ApkDownloadInfo;
        listener = _Listener;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        // updateProgress divides the session byte count by the time since this moment to get bytes
        // per millisecond.
        startTime = System.currentTimeMillis();

        if (listener != null) {
            listener.onStarted(this);
        }
    }

    @Override
    protected Long doInBackground(Void... params) {
        return runDownloadLoop(params);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread with the values from publishProgress: the pair (0, total) right
        // after connecting, or a single running byte count after each write.
        updateProgress(values);
    }

    public ApkDownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    @Override
    public void onCancelled() {
        // Marks the cancel for writeStream and onDownloadFinished, then disconnects the current
        // connection off the calling thread.
        super.onCancelled();
        cancelRequested = true;
        closeConnectionAsync();
    }

    @Override
    protected void onPostExecute(Long result) {
        onDownloadFinished(result);
    }

    /**
     * Loops while status is 1 and the file is not complete, rebuilding paths from downloadInfo on
     * each pass. Returns -1 after five failed tries in a row, null when downloadInfo is null, and
     * otherwise the byte count of the last attempt (0 when an existing output file was kept).
     */
    protected Long runDownloadLoop(Void... params) {
        if (downloadInfo != null) {
            long total = 0;
            int tries = 0;
            while (downloadInfo.status == 1 && !completed) {
                // tries counts consecutive failed passes; it goes back to 0 after any pass that
                // finishes without an exception.
                if (tries >= 5) {
                    // Out of tries, stop here.
                    error = new NetworkErrorException("Out Of Try Time.");
                    return -1L;
                }

                // Get file info, and paths.
                url = downloadInfo.downloadUrl;
                // Paths are rebuilt on each pass because buildFileName may have changed the
                // extension.
                String tempPath = buildTempFileName(downloadInfo);
                tempFile = new File(tempPath);
                String outputPath = buildFileName(downloadInfo);
                outputFile = new File(outputPath);

                try {
                    error = null;
                    // A restart deletes the temp file first; otherwise an existing temp file is
                    // resumed with a Range request.
                    if (restartRequested) {
                        restartRequested = false;
                        total = restartDownload();
                    } else {
                        total = resumeDownload();
                    }
                } catch (NetworkErrorException e) {
                    error = e;
                    break;
                } catch (KeyException e) {
                    downloadInfo.downloadedSize = 0;
                    sessionBytes = 0;
                    contentLength = -1;
                    error = null;
                    total = 0;
                    break;
                } catch (StorageException e) {
                    error = e;
                    break;
                } catch (SocketTimeoutException e) {
                    if (!stopped) {
                        error = e;
                        tries++;
                        continue;
                    }
                    break;
                } catch (IOException e) {
                    if (!stopped) {
                        error = e;
                        tries++;
                        continue;
                    }
                    break;
                }

                // Releases the connection after a pass that did not throw; the catch paths above
                // leave before reaching here.
                closeConnection();

                // When no length is known, a cancelled pass clears the progress counters instead
                // of keeping a resume point.
                if ((isCancelRequested() || error != null) && contentLength < 0) {
                    downloadInfo.downloadedSize = 0;
                    sessionBytes = 0;
                }
                // On success the temp file becomes the target; extension is forced to apk first so
                // the name matches the one onDownloadFinished installs.
                if (!isCancelRequested() && error == null) {
                    downloadInfo.extension = "apk";
                    //进行文件重命名
                    String filenamepath = buildFileName(downloadInfo);
                    outputFile = new File(filenamepath);
                    // renameTo returns false instead of throwing, so a failure is turned into an
                    // IOException that ends the loop and reaches onError.
                    if (!tempFile.renameTo(outputFile)) {
                        error = new IOException("Rename failed.");
                        break;
                    }
                    // Counters are cleared once the file is in place, leaving no resume point.
                    downloadInfo.downloadedSize = 0;
                    sessionBytes = 0;
                    contentLength = -1;
                }
                error = null;

                if (isCancelRequested()) {
                    // User requested stop, don't try anymore.
                    break;
                }

                tries = 0;
            }

            // Update the database with latest status and data.
            updateDbRecord();

            // Reports removal only after cancel(), which sets both flags; onCancelled alone sets
            // only cancelRequested.
            if (stopped && cancelRequested) {
                // User requested pause or stop after cancel. Notify it.
                if (listener != null)
                    listener.onRemoved(this, paused, resumable);
            }
            
            return total;
        }
        else {
            return null;
        }
    }
    /**
     * The two-value form sets contentLength to the stored total size, not the response length. The
     * one-value form handles a running count: 500000 bytes of 2000000 after 10000 ms gives percent
     * 25 and speed 50 bytes per ms, and downloadedSize adds resumeOffset to the session count.
     */
    protected void updateProgress(Integer... values) {
        if (values.length > 1) {
            contentLength = values[1];
            if (downloadInfo.totalSize == 0) {
                downloadInfo.totalSize = (int) contentLength;
            }
            if (contentLength < 0) {
                downloadInfo.downloadedSize = 0;
            }
        } else {
            elapsedMillis = System.currentTimeMillis() - startTime;
            sessionBytes = values[0];
            percent = sessionBytes * 100 / contentLength;
            downloadInfo.downloadedSize = (int) sessionBytes + resumeOffset;
            speed = sessionBytes / elapsedMillis;

            if (listener != null) {
                listener.onProgress(this);
            }
        }
    }

    /**
     * An error takes precedence over a cancel; a run that ends with neither installs the file at
     * its final .apk path and then calls onFinished.
     */
    protected void onDownloadFinished(Long result) {
        if (result == -1 || error != null) {
            if (listener != null) {
                listener.onError(this, error, false);
            }
        } else if (cancelRequested && listener != null) {
            listener.onStopped(this);
        } else {
            AppUtils.installApk(context, buildFileName(downloadInfo));
            if (listener != null) {
                listener.onFinished(this);
            }
        }
    }

    private void updateDbRecord() {
        ApkDownloadDao.update(downloadInfo);
    }

    /**
     * Synchronous close used on the download thread; nulling the fields makes a second call do
     * nothing.
     */
    private void closeConnection() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }

        if (closer != null) {
            closer.close();
            closer = null;
        }
    }

    /**
     * Called from onCancelled and cancel, so the disconnect runs on a new thread instead of the
     * calling one.
     */
    private void closeConnectionAsync() {
        // Disconnects the connection of this moment only; the field stays for the download thread.
        final HttpURLConnection current = connection;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.disconnect();
                }
            }
        }).start();
    }

    /**
     * The first call stores the stop, cancel, pause and resumable flags that the loop and
     * runDownloadLoop's final onRemoved read. A repeat call while a listener exists notifies
     * onRemoved at once with the new arguments and leaves the stored flags unchanged. In both
     * cases the current connection is dropped.
     */
    public void cancel(boolean paused, boolean resumable) {
        // This calls only the superclass hook, not AsyncTask.cancel, so isCancelled() keeps its
        // value.
        super.onCancelled();

        if (!cancelRequested || listener == null) {
            this.stopped = true;
            this.cancelRequested = true;
            this.paused = paused;
            this.resumable = resumable;
        } else {
            // This is now a cleanup pass.
            // Notify here immediately.
            listener.onRemoved(this, paused, resumable);
        }

        closeConnectionAsync();
    }

    /**
     * Read only at the start of the next loop pass.
     */
    public void requestRestart() {
        restartRequested = true;
    }

    /**
     * Deletes the partial file and clears progress, then follows the resume path; when no temp
     * file exists, nothing is cleared.
     */
    private long restartDownload() throws NetworkErrorException, KeyException, 
    StorageException, IOException {
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
            downloadInfo.downloadedSize = 0;
            sessionBytes = 0;
        }
        return resumeDownload();
    }

    private long resumeDownload() throws NetworkErrorException, KeyException, 
    StorageException, IOException {
        return connectAndDownload();    
    }

    /**
     * Opens a fresh connection, resumes from the temp file with a Range request when one exists,
     * checks free space, then streams the body into the temp file. Throws KeyException when the
     * output file already matches contentLength, which runDownloadLoop treats as done.
     */
    private long connectAndDownload() throws NetworkErrorException, KeyException, 
    StorageException, IOException {
        // Drops any connection left from an earlier pass before the field is reassigned.
        closeConnection();
        if (!NetworkUtil.isNetworkAvailable(context)) throw new NetworkErrorException("Network Blocked.");
        connection = (HttpURLConnection) new URL(url).openConnection();

        // Apply common properties.
        connection.setRequestProperty("Connection", "keep-alive");
        connection.setRequestProperty("User-Agent", "stagefright/1.2 (Linux;Android 4.2.2)");
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setRequestProperty("Accept", "*/*");
        connection.setRequestProperty("x-GETzip", "supported");
        connection.setRequestProperty("Referer", url);
        connection.setRequestProperty("Cache-Control", "no-cache");
        // headers is read as name and value pairs; an odd trailing entry is ignored.
        if (headers != null) {
            for (int i = 0; i < headers.length - 1; i += 2)
                connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        // 15 s to connect and 10 s between reads; either timeout comes out as
        // SocketTimeoutException and a retry.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(10000);

        // Check old existence.
        if (outputFile.exists() && contentLength == outputFile.length()) {
            throw new KeyException("Output file already exists. Skipping download.");
        } else if (tempFile.exists()) {
            // With no known length the old temp file is deleted; length() of a missing file is 0,
            // so the Range header then asks from byte 0.
            if (contentLength < 0) {
                tempFile.delete();
            }
            resumeOffset = tempFile.length();
            connection.setRequestProperty("Range", "bytes=" + tempFile.length() + "-");
        }

        // Connect.
        connection.connect();
        // A server that ignores Range answers 200 with the whole file, so the offset and the
        // stored progress go back to zero and writeStream's seek starts at byte 0.
        if (resumeOffset > 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
            resumeOffset = 0;
            downloadInfo.downloadedSize = 0;
        }

        // For a 206 reply this is the remaining byte count, not the full size; it is -1 when the
        // server sends no length.
        contentLength = connection.getContentLength();
        if (downloadInfo.totalSize == 0) {
            downloadInfo.totalSize = contentLength;
        }
        // Compares only the bytes still to come against free space; the connection is closed here
        // because the catch in runDownloadLoop does not close it.
        long sdCardBytesLeft = StorageStats.getAvailableSize(context);
        if (contentLength > sdCardBytesLeft) {
        	closeConnection();
        	throw new StorageException("Sdcard No Memory.");
        }
        InputStream input = connection.getInputStream();
        ApkProgressFile output = new ApkProgressFile(tempFile, "rw");

        // First update.
        this.publishProgress(0, (int) downloadInfo.totalSize);

        return writeStream(input, output);
    }
    
    /**
     * 写流
     */
    public int writeStream(InputStream inputStream, RandomAccessFile output) throws NetworkErrorException, IOException{
    	if (inputStream != null && output != null) {
    		int total = 0; // 已读字节数
    		byte[] data = new byte[8192];
    		int count = 0; // 每次读取到的字节数
    		BufferedInputStream bis = null;
    		try {
    			bis = new BufferedInputStream(inputStream, 8192);
    			// connectAndDownload zeroes downloadedSize when the server did not honour the
    			// Range, so the write then starts at the beginning of the file.
    			output.seek(downloadInfo.downloadedSize);
    			while (!cancelRequested && (count = bis.read(data, 0, 8192)) != -1) {
    				output.write(data, 0, count);
    				total += count;
    				if (!NetworkUtil.isNetworkAvailable(context)) throw new NetworkErrorException("Network Blocked.");
    			}
    			closeConnection();
    			output.close();
    			bis.close();
    			inputStream.close();
    			// Also set when the loop stopped because of a cancel, so runDownloadLoop does not
    			// start another pass.
    			completed = true;
    			return total;
    		} catch (IOException e) {
    			closeConnection();
    			output.close();
    			bis.close();
    			inputStream.close();
    			// Status 3 fails runDownloadLoop's while condition, so failures during the copy
    			// end the loop even after its continue.
    			downloadInfo.status = 3;
    			throw e;
    		} catch (NetworkErrorException e) {
    			closeConnection();
    			output.close();
    			bis.close();
    			inputStream.close();
    			downloadInfo.status = 3;
    			throw e;
    		}  catch (Exception e) {
    			closeConnection();
    			output.close();
    			bis.close();
    			inputStream.close();
    			downloadInfo.status = 3;
    			throw e;
    		}
    	} else
    		return -1;
    }

    public boolean isCancelRequested() {
        return cancelRequested;
    }

    /**
     * Counts the bytes written since it was opened and publishes the running total after every
     * write, which is the one-value form updateProgress reads. The count starts at 0 for each
     * connection, so it leaves out resumeOffset.
     */
    private final class ApkProgressFile extends RandomAccessFile {
        private int writtenBytes = 0;

        public ApkProgressFile(File file, String mode)
        throws FileNotFoundException {
            super(file, mode);
        }

        @Override
        public void write(byte[] buffer, int offset, int count)
        throws IOException {
            super.write(buffer, offset, count);
            writtenBytes += count;
            publishProgress(writtenBytes);
        }
    }

}
