package com.sysato.db.VideoDb;

/**
 * One favorite_video row. Two favorites are equal when they name the same video.
 */
public class FavoriteVideo implements java.io.Serializable {
    public int videoId;
    public String imageUrl;
    public String showTitle;
    public int episodeCount;
    /** True when the video got new episodes since the user last looked (update_mark 1). */
    public boolean updated;

    @Override
    public boolean equals(Object o) {
        return o instanceof FavoriteVideo && ((FavoriteVideo) o).videoId == videoId;
    }

    @Override
    public int hashCode() {
        return videoId;
    }
}
