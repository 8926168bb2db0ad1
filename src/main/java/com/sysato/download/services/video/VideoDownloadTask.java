/*
 * Downloads one video episode in the background: resolveAndDownload looks up the episode's sites
 * through VideoSiteCache, picks one with findSitePosition, runs that site's script for segment
 * URLs, then hands each segment to a VideoDownloader or, when the format is m3u8, to an
 * M3u8Downloader. Both workers are given the shared controller, so stop and resumeTask reach a
 * running segment through its pause and cancel flags. DownloadInfo is written to VideoDao at each
 * stage: status 5 in the constructor, 1 in onPrepare, then 2 or 3 in saveResult once onResult
 * receives the info from doInBackground. lastError and resultCode carry the outcome of the segment
 * loop over to saveResult.
 */
package com.sysato.download.services.video;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sysato.db.VideoDb.DownloadInfo;
import com.sysato.db.VideoDb.VideoDao;
import com.sysato.download.exception.DownloadException;
import com.sysato.download.exception.FatalDownloadException;
import com.sysato.download.task.KeyException;
import com.sysato.download.task.NetworkException;
import com.sysato.download.exception.NoSpaceException;
import com.sysato.download.task.RetryableException;
import com.sysato.download.exception.UrlNotFoundException;
import com.sysato.download.services.BackgroundTask;
import com.sysato.download.services.DownloadControl;
import com.sysato.download.services.DownloadMarker;
import com.sysato.tv.models.api.video.VideoSite;
import com.sysato.tv.util.PlayReportSender;
import com.sysato.tv.util.VideoSiteCache;
import com.bravovio.script.ScriptResult;
import com.bravovio.script.ScriptUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Resolves the video's site, runs that site's script to get segment URLs, then downloads segments
 * in order starting after info.segmentIndex. Progress and state are written back through
 * VideoDao.
 */
public class VideoDownloadTask extends BackgroundTask {
    private EventBus eventBus;
    private DownloadInfo info;
    private Lock lock = new ReentrantLock();
    /**
     * URL of the segment being fetched; downloadSegment hands it to VideoDownloader, so it must be
     * set before each call.
     */
    private String segmentUrl;
    /**
     * Set for each segment to its entry in segmentSizes, or -1 when the script gave no sizes.
     */
    private int segmentFlag;
    private String[][] backupUrls;

    /**
     * Error of the latest attempt, cleared before each try; saveResult treats any non-null value
     * as failure and posts it on the event bus.
     */
    private Exception lastError;
    /**
     * Code returned by the last worker; it stays -1 until a worker returns, and saveResult marks
     * completion only for 1.
     */
    private int resultCode = -1;
    private int failCount = 0;

    private boolean needsRetry = false;

    private File tempFile;
    private long downloadedBytes;
    private long resumeOffset;

    /**
     * Volatile because stop sets it while the download loop reads it in its loop condition,
     * possibly from another thread.
     */
    private volatile boolean stopped;
    /**
     * Set from the script's format, and also switched on by a RetryableException so later attempts
     * use the HLS worker.
     */
    private boolean useM3u8 = false;

    /**
     * Worker of the segment in progress; it is set only while that worker's download call runs.
     */
    private DownloadMarker currentWorker = null;
    public int[] segmentSizes;

    /**
     * Passed to every worker built in downloadSegment. Cancelling also sets paused, so isPaused
     * reports true after any stop.
     */
    private DownloadControl controller = new DownloadControl() {
        private boolean paused = false;
        private boolean cancelled = false;

        @Override
        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        @Override
        public boolean isPaused() {
            return paused;
        }

        @Override
        public void setCancelled(boolean cancelled) {
            this.paused = true;
            this.cancelled = cancelled;
        }
    };

    /**
     * The task is stored with status 5 as soon as it is built, before onPrepare moves it to 1.
     */
    public VideoDownloadTask(Context context, DownloadInfo info, EventBus bus) {
        super(context);

        this.info = info;
        this.info.status = 5;
        VideoDao.updateDownload(this.info);

        this.eventBus = bus;
    }

    /**
     * Returns the index of the site to use. With no type it gives the first site, skipping
     * unavailable ones only when force is set, or -1 if none is left; with a type it gives the
     * first site of that type and otherwise falls back to 0. For sites of types a and b, type b
     * gives 1 and type c gives 0. A null or empty site list gives -1.
     */
    private static int findSitePosition(VideoSite videoSite, String type, boolean force) {
        if (videoSite == null || videoSite.sites == null || videoSite.sites.length <= 0) {
            return -1;
        }

        final int len = videoSite.sites.length;
        if (type == null) {
            for (int i = 0; i < len; i++) {
                if (force && !videoSite.sites[i].isAvailable()) {
                    continue;
                }

                return i;
            }

            return -1;
        }

        for (int i = 0; i < len; i++) {
            if (videoSite.sites[i] == null) {
                continue;
            }

            if (type.equals(videoSite.sites[i].type)) {
                return i;
            }
        }

        return 0;
    }

    private int restartDownload(ScriptResult result) throws NetworkErrorException, NetworkException,
            RetryableException, FatalDownloadException, NoSpaceException, IOException {
        // discard the partial file so the segment starts over from zero
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
            info.downloadedSize = 0;
            resumeOffset = 0L;
            downloadedBytes = 0L;
        }

        return downloadSegment(result);
    }

    private int downloadSegment(ScriptResult result) throws NetworkErrorException, NetworkException,
            RetryableException, FatalDownloadException, NoSpaceException, IOException {
        int code;
        // The worker is chosen anew on each call from useM3u8, which can change between attempts
        // of the same segment.
        if (useM3u8) {
            M3u8Downloader hlsTask = new M3u8Downloader(this.context, controller);
            currentWorker = hlsTask;
            code = hlsTask.startDownload(info, result);
            currentWorker = null;
        } else {
            VideoDownloader segmentTask = new VideoDownloader(segmentUrl, this.context, controller);
            segmentTask.setHeaders(result.headers);
            currentWorker = segmentTask;
            code = segmentTask.execute(info, result);
            currentWorker = null;
        }

        return code;
    }

    /**
     * Persists info before broadcasting, so receivers read the stored state; the extras name the
     * video, episode and site type of this download.
     */
    private void sendUpdateBroadcast() {
        VideoDao.updateDownload(info);

        Intent intent = new Intent("com.sysato.tv.intent.action.download_update");
        intent.putExtra("video_id", info.videoId);
        intent.putExtra("episode_id", info.episodeId);
        intent.putExtra("site_type", info.siteType);
        context.sendBroadcast(intent);
    }

    @Override
    public Object doInBackground(Context context) {
        return resolveAndDownload(context);
    }

    @Override
    protected void onError(Exception e) {
        Log.e("VideoDownloadTask", "onError: " + e.getMessage());
    }

    @Override
    protected void onException(Exception e) {

    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        // A null info skips the status write.
        DownloadInfo info = this.info;
        if (info != null) {
            info.status = 1;
            VideoDao.updateDownload(info);
        }
    }

    /**
     * With no error, state becomes 2 only when resultCode is 1; any other code leaves the state
     * untouched. With an error, both the error and info go to eventBus.post before state 3 is stored.
     */
    protected void saveResult(DownloadInfo info) {
        if (lastError == null) {
            if (resultCode == 1) {
                info.status = 2;
            }
        } else {
            this.eventBus.post(lastError);
            this.eventBus.post(info);
            info.status = 3;
        }

        VideoDao.updateDownload(info);
    }

    @Override
    protected void onResult(Object result) {
        // result is what doInBackground returned: the task's info, or null when info was null.
        saveResult((DownloadInfo) result);
    }

    /**
     * Returns info on every path once info is set, with lastError describing any failure, and
     * returns null only when info is null. Each early return stores its error first, so saveResult
     * can mark status 3.
     */
    public DownloadInfo resolveAndDownload(Context context) {
        Log.d("VideoDownloadTask", "DownloadTask getVideoSite");
        if (info != null) {
            VideoSite videoSite =
                    VideoSiteCache.resolveSite(info.videoType, info.videoId, info.episodeId, null, true);

            // A missing site list is reported as a failed play before giving up.
            if (videoSite == null) {
                lastError = new NetworkErrorException("Getting VideoSite Return NULL.");
                PlayReportSender.reportPlay(context, info.videoType, info.videoId, info.episodeId, 1);
                return info;
            }

            final int pos = findSitePosition(videoSite, info.siteType, false);
            if (pos < 0) {
                lastError = new NetworkErrorException("Getting SitePos Return -1.");
                return info;
            } else {
                // The chosen site's type and name overwrite info's, so a fallback to site 0 is
                // recorded and broadcast.
                info.siteType = videoSite.sites[pos].type;
                info.siteName = videoSite.sites[pos].name;
                sendUpdateBroadcast();
            }

            final ScriptResult scriptResult =
                    ScriptUtils.getScript(videoSite.sites[pos].script, info.highDefinition);

            // A script failure is reported with the site and the script's error message, and the
            // script is released before returning.
            if (scriptResult == null || scriptResult.urls == null) {
                PlayReportSender.reportPlayWithSource(context, info.videoType, info.videoId, info.episodeId, 1,
                        videoSite.sites[pos].type, videoSite.sites[pos].website, ScriptUtils.getErrorMessage());
                ScriptUtils.releaseScriptInfo(scriptResult);
                lastError = new UrlNotFoundException("Getting VideoUrls Return NULL.");
                return info;
            }

            String[] donloadURLS = scriptResult.urls;
            if (donloadURLS != null) {
                for (String dUrl : donloadURLS) {
                    Log.e("download_tag", "download: url=" + dUrl);
                }
            }


            backupUrls = scriptResult.backupUrls;

            segmentSizes = scriptResult.segmentSizes;
            info.format = scriptResult.format != null ? scriptResult.format : "";
            info.segmentCount = donloadURLS.length;

            sendUpdateBroadcast();

            if (info.format.equals("m3u8"))
                useM3u8 = true;

            // Starts one past info.segmentIndex; for example, segmentIndex 2 gives index 3. An HLS
            // download has its one playlist url, whose worker resumes the playlist's segments itself.
            int index = useM3u8 ? 0 : info.segmentIndex + 1;
            int tryTimes = 0;

            // The loop ends when stop is called, when the index passes the last URL, or when the
            // middle clause fails: with resultCode 1 and no error it holds while failCount is
            // below 3, and any code other than 1 keeps it true. With 4 URLs and segmentIndex 0,
            // successful attempts fetch indices 1, 2 and 3, and the loop stops when index reaches
            // 4.
            do {
                // Three counted failures end the task. FatalDownloadException and NoSpaceException
                // set the count straight to 3, so the next pass returns at once.
                if (tryTimes >= 3) {
                    ScriptUtils.releaseScriptInfo(scriptResult);
                    return info;
                }

                segmentUrl = donloadURLS[index];

                if (segmentSizes == null) {
                    segmentFlag = -1;
                } else {
                    // segmentSizes is indexed in step with the URL array, so it needs an entry for
                    // every index used.
                    segmentFlag = segmentSizes[index];
                }

                // placeholder entries are resolved lazily by the script
                if (segmentUrl == null || "{{PENDING}}".equals(segmentUrl)) {
                    segmentUrl = ScriptUtils.getSegmentUrl(scriptResult, index);
                }

                if (segmentUrl == null) {
                    ScriptUtils.releaseScriptInfo(scriptResult);
                    lastError = new UrlNotFoundException("Getting Segment Url Return NULL.");
                    return info;
                }

                try {
                    lastError = null;

                    // A flagged retry discards the partial file before downloading again.
                    if (needsRetry) {
                        needsRetry = false;
                        resultCode = restartDownload(scriptResult);
                    } else {
                        resultCode = downloadSegment(scriptResult);
                    }
                } catch (RetryableException e) {
                    useM3u8 = true;
                    tryTimes++;
                    lastError = e;
                } catch (DownloadException e) {
                    // This exception, KeyException and NetworkException are printed, kept in
                    // lastError and counted as a try.
                    e.printStackTrace();
                    tryTimes++;
                    lastError = e;
                } catch (FatalDownloadException e) {
                    lastError = e;
                    tryTimes = 3;
                } catch (KeyException e) {
                    e.printStackTrace();
                    tryTimes++;
                    lastError = e;
                } catch (IOException e) {
                    tryTimes++;
                    lastError = e;
                } catch (NetworkErrorException e) {
                    lastError = e;
                    break;
                } catch (NoSpaceException e) {
                    lastError = e;
                    e.printStackTrace();
                    tryTimes = 3;
                } catch (NetworkException e) {
                    e.printStackTrace();
                    tryTimes++;
                    lastError = e;
                }

                // index advances only after an attempt without error, so a failed segment is tried
                // again. The loop runs again only
                // while not stopped and with index still in range.
                if (lastError == null)
                    index++;
            } while (!stopped
                    && (resultCode != 1 || failCount < 3 && lastError == null || resultCode < 0)
                    && index < donloadURLS.length);

            // Script resources are released on every exit from the loop, including the break for
            // NetworkErrorException.
            ScriptUtils.releaseScriptInfo(scriptResult);

            return info;
        }
        return null;
    }

    /**
     * Cancelling through the controller also pauses it, so a running worker sees isPaused; stopped
     * then ends the loop after the current attempt.
     */
    public synchronized void stop(boolean canceled) {
        controller.setCancelled(canceled);
        stopped = true;
        interrupt();
    }

    /**
     * Only clears the pause and stopped flags; it does not restart a loop that has already exited.
     */
    public synchronized void resumeTask() {
        controller.setPaused(false);
        stopped = false;
    }
}
