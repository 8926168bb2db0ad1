package com.sysato.service.types;

/**
 * The favourites kept on the sync server.
 */
public class CloudFavorites extends JsonType {
    public CloudFavouriteItem[] items;

    public static class CloudFavouriteItem {
        public int videoId;
        /** 1 when the favourite was removed. */
        public int isDeleted;
        public long updatedAt;
    }
}
