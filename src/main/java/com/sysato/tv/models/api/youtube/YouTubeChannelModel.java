/*
 * Maps a list of YouTube channels: "channels" becomes YouTubeChannelInfo entries holding string
 * ids, titles, image URLs and descriptions. These are the same four values that
 * ListControlViewResult's constructor takes for a side-list row.
 */
package com.sysato.tv.models.api.youtube;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * YouTube channels.
 */
@JSONType
public class YouTubeChannelModel extends RequestResult implements Serializable {
    @JSONField(name = "channels")
    public YouTubeChannelInfo[] channels;

    @JSONType
    public static class YouTubeChannelInfo implements Serializable {
        @JSONField(name = "id")
        public String id;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "image")
        public String image;
        @JSONField(name = "description")
        public String description;
    }
}
