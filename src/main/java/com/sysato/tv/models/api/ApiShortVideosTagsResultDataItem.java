/*
 * Maps the short-video tag reply: the "data" array becomes ShortVideosTag entries, each an id and
 * a display name.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * Tags of the short-video list.
 */
@JSONType
public class ApiShortVideosTagsResultDataItem extends RequestResult implements Serializable {
    @JSONField(name = "data")
    public ShortVideosTag[] data;

    @JSONType
    public static class ShortVideosTag implements Serializable {
        /**
         * The id is a string here, not an int as in many other models of this package.
         */
        @JSONField(name = "id")
        public String id;
        @JSONField(name = "name")
        public String name;
    }
}
