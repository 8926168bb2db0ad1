/*
 * Holds one row of a side list and lets it travel between Android components as a Parcelable. The
 * public constructor fills the four final fields. The Parcel constructor, reached through CREATOR,
 * reads back all five strings in the order writeToParcel writes them. The public constructor does
 * not set playCount, so getPlayCount returns null for objects built that way.
 */
package com.sysato.tv.models.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the player's side list (a YouTube channel or video).
 */
public class ListControlViewResult implements Parcelable {
    private final String id;
    private final String title;
    private final String imageUrl;
    private final String description;
    private String playCount;

    public ListControlViewResult(String id, String title, String imageUrl, String description) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.description = description;
    }

    /**
     * The read order must match writeToParcel exactly. Parcels carry no field names, so swapping
     * two reads would put, for example, the title into id.
     */
    protected ListControlViewResult(Parcel in) {
        id = in.readString();
        title = in.readString();
        imageUrl = in.readString();
        description = in.readString();
        playCount = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getPlayCount() {
        return playCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(description);
        dest.writeString(playCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ListControlViewResult> CREATOR = new Creator<ListControlViewResult>() {
        @Override
        public ListControlViewResult createFromParcel(Parcel in) {
            return new ListControlViewResult(in);
        }

        @Override
        public ListControlViewResult[] newArray(int size) {
            return new ListControlViewResult[size];
        }
    };
}
