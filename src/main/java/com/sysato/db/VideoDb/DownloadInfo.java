package com.sysato.db.VideoDb;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video_download row plus the live progress of its download. Status: 0 paused,
 * 1 downloading, 2 finished, 3 failed, 4 invalid, 5 waiting. A download is made of
 * segmentCount segments (plain files, or the entries of an HLS playlist); segmentIndex is the
 * last finished one (-1 when none), downloadedSize the bytes of the finished ones, and
 * segmentDownloaded of segmentSize bytes the progress of the current one.
 */
public class DownloadInfo implements Parcelable {
    public String videoType;
    public int videoId;
    public int episodeId;
    public String showTitle;
    public String imageUrl;
    /** Type of the chosen play site (VideoSite.Site.type), stored as "source". */
    public String siteType;
    /** Display name of the chosen play site; not stored. */
    public String siteName;
    /** Icon of the chosen play site, stored as "source_image". */
    public String siteIconUrl;
    public boolean highDefinition;
    /** Local directory of the files, ending with a separator. */
    public String directory;
    public int status;
    public int segmentCount = -1;
    public int segmentIndex = -1;
    public int downloadedSize;
    public int segmentDownloaded;
    public int segmentSize = -1;
    public long createTime;
    /** Media format reported by the site script ("mp4", "flv", "m3u8"), also the file extension; not stored. */
    public String format;
    /** Kind of source; 1 makes the plain-segment worker probe whether a segment is an HLS playlist. Not stored. */
    public int sourceType;

    public DownloadInfo() {
    }

    /**
     * An HLS download is played through its local playlist, which the player reads over HTTP.
     */
    public boolean isLocalHttp() {
        return "m3u8".equals(format);
    }

    protected DownloadInfo(Parcel in) {
        videoType = in.readString();
        videoId = in.readInt();
        episodeId = in.readInt();
        showTitle = in.readString();
        imageUrl = in.readString();
        siteType = in.readString();
        siteName = in.readString();
        siteIconUrl = in.readString();
        highDefinition = in.readInt() != 0;
        directory = in.readString();
        status = in.readInt();
        segmentCount = in.readInt();
        segmentIndex = in.readInt();
        downloadedSize = in.readInt();
        segmentDownloaded = in.readInt();
        segmentSize = in.readInt();
        createTime = in.readLong();
        format = in.readString();
        sourceType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoType);
        dest.writeInt(videoId);
        dest.writeInt(episodeId);
        dest.writeString(showTitle);
        dest.writeString(imageUrl);
        dest.writeString(siteType);
        dest.writeString(siteName);
        dest.writeString(siteIconUrl);
        dest.writeInt(highDefinition ? 1 : 0);
        dest.writeString(directory);
        dest.writeInt(status);
        dest.writeInt(segmentCount);
        dest.writeInt(segmentIndex);
        dest.writeInt(downloadedSize);
        dest.writeInt(segmentDownloaded);
        dest.writeInt(segmentSize);
        dest.writeLong(createTime);
        dest.writeString(format);
        dest.writeInt(sourceType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };
}
