package com.sysato.download.manager;

import com.sysato.db.VideoDb.DownloadInfo;

import java.io.File;

/**
 * Paths of a video download: segment i is directory + i + "." + extension, written first as
 * directory + i + ".tmp".
 */
public class DirectoryUtil {

    public static String getTempPath(DownloadInfo info, int sequence) {
        return info.directory + sequence + ".tmp";
    }

    public static String getSegmentPath(DownloadInfo info, int sequence, String extension) {
        return info.directory + sequence + "." + extension;
    }

    /**
     * Makes the download directory and its parents; true when it exists afterwards.
     */
    public static boolean createVideoDir(DownloadInfo info) {
        File dir = new File(info.directory);
        return dir.mkdirs() || dir.isDirectory();
    }
}
