/*
 * A download record that can be passed between components as a Parcelable. The constructor that
 * takes a Parcel and writeToParcel must read and write the fields in the same order and with the
 * same types, and CREATOR rebuilds an instance through that constructor.
 */
package com.sysato.db.ApkDb;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One apk_download row plus its live progress. Status: 0 paused, 1 downloading, 2 finished,
 * 3 failed, 4 invalid. The file is filePath + "." + extension ("tmp" while downloading, "apk"
 * once done).
 */
public class ApkDownloadInfo implements Parcelable {
    public String apkId;
    public String apkTitle;
    public String iconUrl;
    public String filePath;
    public String extension;
    public String downloadUrl;
    public String packageName;
    /** Checksum the store gives for the file; not stored. */
    public String md5;
    public int status;
    public long totalSize;
    /**
     * Bytes written so far. Compared with totalSize, it gives the progress of the download.
     */
    public long downloadedSize;
    public long createTime;

    public ApkDownloadInfo() {
    }

    /**
     * The order here mirrors writeToParcel field for field, so any new field must be added to both
     * methods at the same position.
     */
    protected ApkDownloadInfo(Parcel in) {
        apkId = in.readString();
        apkTitle = in.readString();
        iconUrl = in.readString();
        filePath = in.readString();
        extension = in.readString();
        downloadUrl = in.readString();
        packageName = in.readString();
        md5 = in.readString();
        status = in.readInt();
        totalSize = in.readLong();
        downloadedSize = in.readLong();
        createTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apkId);
        dest.writeString(apkTitle);
        dest.writeString(iconUrl);
        dest.writeString(filePath);
        dest.writeString(extension);
        dest.writeString(downloadUrl);
        dest.writeString(packageName);
        dest.writeString(md5);
        dest.writeInt(status);
        dest.writeLong(totalSize);
        dest.writeLong(downloadedSize);
        dest.writeLong(createTime);
    }

    @Override
    public int describeContents() {
        // 0 because the object carries no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<ApkDownloadInfo> CREATOR = new Creator<ApkDownloadInfo>() {
        @Override
        public ApkDownloadInfo createFromParcel(Parcel in) {
            return new ApkDownloadInfo(in);
        }

        @Override
        public ApkDownloadInfo[] newArray(int size) {
            return new ApkDownloadInfo[size];
        }
    };
}
