/*
 * Maps the YouTube id lookup for an episode: "item" becomes YoutubeIdItem, with a hasIds flag and
 * the youtubeIds array. hasIds defaults to false and the array to null when their keys are
 * missing.
 */
package com.sysato.tv.models.api.youtube;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * The YouTube ids of one episode.
 */
@JSONType
public class GetYouTubeIdsResult extends RequestResult implements Serializable {
    @JSONField(name = "item")
    public YoutubeIdItem item;

    @JSONType
    public static class YoutubeIdItem implements Serializable {
        @JSONField(name = "has_ids")
        public boolean hasIds;
        @JSONField(name = "youtube_ids")
        public String[] youtubeIds;
    }
}
