/*
 * Maps the search screen's recommended videos: "items" becomes an ArrayList of
 * SearchRecommendItem, each an int id, a title and a cover URL. A missing "items" key leaves the
 * list null rather than empty.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * Videos recommended on the search screen.
 */
@JSONType
public class SearchRecommendModel extends RequestResult implements Serializable {
    @JSONField(name = "items")
    public ArrayList<SearchRecommendItem> items;

    @JSONType
    public static class SearchRecommendItem implements Serializable {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "cover")
        public String cover;
    }
}
