/*
 * Maps the related videos of one video: "items" becomes VideoRelatedItem entries, each an int id,
 * a title and a cover URL read from "cover_url". A missing key leaves the array null.
 */
package com.sysato.tv.models.api.video;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * Videos related to one video.
 */
@JSONType
public class VideoRelated extends RequestResult implements Serializable {
    @JSONField(name = "items")
    public VideoRelatedItem[] items;

    @JSONType
    public static class VideoRelatedItem implements Serializable {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "cover_url")
        public String coverUrl;
    }
}
