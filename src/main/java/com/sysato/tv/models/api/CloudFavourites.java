package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * The merge of local and cloud favourites: what to add (action 0) and remove (1) here.
 */
@JSONType
public class CloudFavourites extends RequestResult implements Serializable {
    @JSONField(name = "data")
    public CloudFavouriteItem[] data;

    @JSONType
    public static class CloudFavouriteItem implements Serializable {
        @JSONField(name = "action")
        public int action;
        @JSONField(name = "video_id")
        public int videoId;
    }
}
