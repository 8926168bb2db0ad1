/*
 * Downloads one video segment into a temp file with OkHttp and renames it to the segment path,
 * using a resumable state machine in execute. step moves from 0 to 7: paths, request, response
 * with Range resume, space and directory checks, copy, rename and probe, record. execute runs
 * steps until the controller reports a pause, and because step is a field, a later call continues
 * where the last one stopped. VideoProgressFile mirrors each write into info's segment fields;
 * step 6 adds the segment to downloadedSize and saves info through VideoDao, and reset then clears
 * the per-segment state.
 */
package com.sysato.download.services.video;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.sysato.db.VideoDb.DownloadInfo;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.download.manager.DirectoryUtil;
import com.sysato.download.manager.NetworkUtil;
import com.sysato.download.manager.StorageStats;
import com.sysato.download.services.DownloadControl;
import com.sysato.download.services.DownloadMarker;
import com.sysato.download.task.NetworkException;
import com.sysato.download.task.ProbeException;
import com.sysato.download.task.RetryableException;
import com.sysato.download.task.StorageException;
import com.bravovio.AppContext;
import com.bravovio.probe.VideoDuration;
import com.bravovio.probe.VideoFormat;
import com.bravovio.probe.logic.ProbeLogic;
import com.bravovio.script.ScriptResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VideoDownloader implements DownloadMarker {

    private Context context;
    private String url;
    private String[] headers;
    private DownloadControl controller;
    private Map<String, String> headerMap;

    /**
     * client is built on the first execute and reused; call and response hold the current exchange
     * so that execute's catch can close the response.
     */
    private OkHttpClient client;
    private Call call;
    private Response response;

    private DownloadInfo info;
    /**
     * One-based number of the segment being fetched; it is used in the file paths and written to
     * segmentIndex once the segment is recorded.
     */
    private int sequence;
    private Request.Builder requestBuilder;
    private Request request;
    private File tempFile, outputFile;
    
    private long contentLength = 0L;
    private long resumeOffset = 0L;
    /**
     * Current state of execute's switch; it survives between calls, so a paused download resumes
     * at the step where it stopped.
     */
    private int step = 0;
    /**
     * A positive value bounds the Range header at byte rangeEnd; reset restores -1.
     */
    private int rangeEnd = -1;

    public VideoDownloader(String url, Context context, DownloadControl controller) {
        this.context = context;
        this.url = url;
        this.controller = controller;
    }

    /**
     * Clears per-segment state after step 6; step and client keep their values.
     */
    private void reset() {
        rangeEnd = -1;
        url = null;
        resumeOffset = 0L;
        contentLength = 0L;
        outputFile = null;
        tempFile = null;
        requestBuilder = null;
        request = null;
        response = null;
    }

    /**
     * When a step throws, the response is closed and step keeps its value, so the next call starts
     * again at the step that failed. Returns 2 when the controller is paused and 1 otherwise.
     */
    public int execute(DownloadInfo info, ScriptResult scriptResult)
            throws NetworkErrorException, NetworkException, RetryableException, StorageException, ProbeException, IOException {
        this.info = info;
        // segmentIndex counts recorded segments, so the next one is segmentIndex + 1; with 0
        // recorded, sequence is 1.
        this.sequence = this.info.segmentIndex + 1;
        // Built once per instance, with a 30 s connect timeout and a 10 s read timeout.
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(10, TimeUnit.SECONDS);
            client = builder.build();
        }
        try {
        do {
            switch (step) {
                case 0:
                    if (!NetworkUtil.isNetworkAvailable(context)) throw new NetworkErrorException("Network Blocked.");
                    tempFile = new File(DirectoryUtil.getTempPath(this.info, sequence));
                    outputFile = new File(DirectoryUtil.getSegmentPath(this.info, sequence, this.info.format));
                    step = 1;
                    break;
                case 1:
                    requestBuilder = new Request.Builder()
                            .url(url)
                            .cacheControl(CacheControl.FORCE_NETWORK);
                    // Custom headers, read as name and value pairs, replace the default set;
                    // Accept-Encoding identity is added in both cases.
                    if (headers != null && headers.length >= 2) {
                        for (int i = 0; i < headers.length - 1; i += 2)
                            requestBuilder.addHeader(headers[i], headers[i + 1]);
                    } else {
                        requestBuilder.header("Connection", "keep-alive");
                        requestBuilder.addHeader("User-Agent", "stagefright/1.2 (Linux;Android 4.4.2)");
                        requestBuilder.addHeader("Accept", "*/*");
                    }
                    // The same pairs are kept in headerMap for the HLS probe in step 5.
                    if (headers != null && headers.length >= 2) {
                        headerMap = new HashMap<>();
                        for (int i = 0; i < headers.length; i += 2) {
                            String name = headers[i];
                            String value = headers[i + 1];
                            headerMap.put(name, value);
                        }
                    }
                    requestBuilder.addHeader("Accept-Encoding", "identity");
                    // When rangeEnd is set, the first request asks only for bytes 0 to rangeEnd.
                    if (rangeEnd > 0) requestBuilder.addHeader("Range", "bytes= 0-" + rangeEnd);
                    request = requestBuilder.build();
                    step = 2;
                    break;
                case 2:
                    // When no temp file exists, this first response is also the body that step 4
                    // copies.
                    call = client.newCall(request);
                    response = call.execute();
                    call = null;
                    if (!response.isSuccessful()) throw new NetworkErrorException("Network Failed.");
                    contentLength = response.body().contentLength();
                    // A zero-length body is a NetworkException, which is separate from the
                    // NetworkErrorException thrown for an unsuccessful status.
                    if (contentLength == 0) throw new NetworkException("Network Failed.");
                    // A final file that already matches the response length means the segment is
                    // done: the temp file is removed, and execute jumps to step 5 without copying.
                    if (outputFile.exists() && contentLength == outputFile.length()) {
                        if (tempFile.exists()) tempFile.delete();
                        info.segmentSize = (int) outputFile.length();
                        response.close();
                        step = 5;
                        break;
                    } else if (tempFile.exists()) {
                        resumeOffset = tempFile.length();
                        if (rangeEnd > 0) {
                            requestBuilder.removeHeader("Range");
                            requestBuilder.addHeader("Range", "bytes=" + tempFile.length()
                                    + "-" + rangeEnd);
                        } else
                            requestBuilder.addHeader("Range", "bytes=" + tempFile.length() + "-");
                        response.close();
                        request = requestBuilder.build();
                        call = client.newCall(request);
                        response = call.execute();
                        call = null;
                        if (!response.isSuccessful()) {
                            // 416 means the requested offset is not satisfiable, so the temp file
                            // is deleted before failing and a later attempt starts from zero.
                            if (response.code() == 416) {
                                tempFile.delete();
                                throw new NetworkException("Network Failed.");
                            } else {
                                throw new NetworkErrorException("Network Failed.");
                            }
                        }
                        // A successful reply other than 206 carries the whole body, so the offset
                        // is dropped and the partial file removed; writeStream then writes from
                        // byte 0.
                        if (response.code() != 206) {
                            resumeOffset = 0L;
                            tempFile.delete();
                        }
                        // For a 206 reply this is the remaining length, which VideoProgressFile
                        // adds to resumeOffset to get segmentSize.
                        contentLength = response.body().contentLength();
                        if (contentLength == 0) throw new NetworkException("Network Failed.");
                    }
                    step = 3;
                    break;
                case 3:
                    // Free space is checked against the bytes still to come; a false return from
                    // createVideoDir is also a StorageException.
                    long sdCardBytesLeft = StorageStats.getAvailableSize(context);
                    if (contentLength > sdCardBytesLeft) {
                        throw new StorageException("Sdcard No Memory.");
                    }
                    if(!DirectoryUtil.createVideoDir(this.info)) {
                        throw new StorageException("Can Not mkVideoDir For: " + this.info.showTitle);
                    }
                    step = 4;
                    break;
                case 4:
                    // Opening the progress file sets segmentSize and segmentDownloaded before any
                    // byte is written.
                    RandomAccessFile progressFile = new VideoProgressFile(tempFile, "rw");
                    InputStream inputStream = response.body().byteStream();
                    writeStream(inputStream, progressFile);
                    inputStream.close();
                    progressFile.close();
                    // A pause during the copy sends the next call back to step 0, which builds a
                    // new request that resumes from the temp file.
                    step = controller.isPaused() ? 0 : 5;
                    break;
                case 5:
                    // renameTo reports failure by returning false, hence the explicit IOException.
                    if (!tempFile.renameTo(outputFile)) {
                        throw new IOException("Rename failed.");
                    }
                    // When probing is on, a sourceType 1 download whose url probes as an HLS
                    // container is deleted and raised as retryable, and a file with no readable
                    // duration sets the segment fields to -1 and fails.
                    if (ProbeLogic.isEnabled()) {
                        if (info.sourceType == 1) {
                            VideoFormat probeFormat = ProbeLogic.probeFormat(url, headerMap);
                            if (probeFormat != null && probeFormat.container != null
                                    && probeFormat.container.name.contains("hls") && outputFile.exists()) {
                                outputFile.delete();
                                throw new RetryableException("download file is m3u8 type");
                            }
                        }
                        VideoDuration duration = ProbeLogic.probeDuration(outputFile.getAbsolutePath());
                        if (duration == null || duration.info == null) {
                            this.info.segmentDownloaded = -1;
                            this.info.segmentSize = -1;
                            throw new ProbeException("download error probe duration not find");
                        }
                    }
                    step = 6;
                    break;
                case 6:
                    // Adds this segment's size to the running total, marks it recorded in
                    // segmentIndex, clears the segment fields and saves the record before reset.
                    this.info.downloadedSize += this.info.segmentSize;
                    this.info.segmentIndex = this.sequence;
                    this.info.segmentSize = 0;
                    this.info.segmentDownloaded = 0;
                    VideoDao.updateDownload(this.info);
                    this.reset();
                    // Step 7 is past the loop limit, so the loop ends and later calls run no step.
                    step = 7;
                    break;
                default:
                    break;
            }
        } while (!controller.isPaused() && step <= 6);
        } catch (Exception e) {
            // Closes the open response before rethrowing; step is left as it was.
            if (response != null) response.close();
            throw e;
        }
        // 2: paused, 1: finished
        return controller.isPaused() ? 2 : 1;
    }

    /**
     * Seeks to resumeOffset and copies 8 KB reads until the end of the stream or a pause, checking
     * the network after each chunk. Returns the bytes copied, or -1 if either stream is null. On
     * failure it closes the streams and rethrows; on success, step 4 closes them.
     */
    public int writeStream(InputStream inputStream, RandomAccessFile output)
            throws NetworkErrorException, IOException {
        if (inputStream != null && output != null) {
            int total = 0;// 已读字节数
            byte[] data = new byte[8192];
            int count = 0;// 每次读取到的字节数
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(inputStream, 8192);
                output.seek(resumeOffset);
                while (!controller.isPaused() && (count = bis.read(data, 0, 8192)) != -1) {
                    output.write(data, 0, count);
                    total += count;
                    if (!NetworkUtil.isNetworkAvailable(AppContext.getContext()))
                        throw new NetworkErrorException("Network Blocked.");
                }
            } catch (Exception e) {
                output.close();
                if (bis != null) bis.close();
                inputStream.close();
                throw e;
            }
            return total;
        } else {
            return -1;
        }
    }

    public void setHeaders(String[] headers) {
        this.headers = headers;
    }

    /**
     * Keeps info's segment fields current. For example, with resumeOffset 300000 and 700000 bytes
     * remaining, construction sets segmentSize to 1000000 and segmentDownloaded to 300000; after
     * 100000 more bytes are written, segmentDownloaded is 400000.
     */
    private final class VideoProgressFile extends RandomAccessFile {

        private int writtenBytes = 0;

        public VideoProgressFile(File file, String mode) throws FileNotFoundException {
            super(file, mode);
            info.segmentSize = (int) (contentLength + resumeOffset);
            info.segmentDownloaded = (int) (writtenBytes + resumeOffset);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);
            writtenBytes += count;
            // Keeps segmentIndex at the last recorded segment while this one is in progress.
            info.segmentIndex = sequence - 1;
            info.segmentDownloaded = (int) (writtenBytes + resumeOffset);
        }
    }
}
