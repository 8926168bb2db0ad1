package com.sysato.service.types;

/**
 * One page of search results, related videos, a matching person and the total count.
 */
public class SearchResult extends JsonType {
    public SearchItem[] items;
    public SearchItem[] related;
    public SearchPeople people;
    public int totalCount;

    public static class SearchItem {
        public String title;
        public String imageUrl;
        public String url;
        public String playUrl;
        public int line1Type;
        public String line1Value;
        public int line2Type;
        public String line2Value;
        public boolean isFollowing;
    }

    public static class SearchPeople {
        public int id;
        public String name;
        public long weiboId;
    }
}
