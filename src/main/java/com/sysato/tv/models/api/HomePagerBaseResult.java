/*
 * Maps the tiles of one launcher page: "data" becomes Data entries. Each has a kind string,
 * titles, image and superscript URLs, an action URL with an int action type, a plain url and a
 * locked flag. Absent keys leave strings null, actionType at 0 and locked at false, so a tile that
 * the reply does not mark is unlocked.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * Tiles of a launcher page.
 */
@JSONType
public class HomePagerBaseResult extends RequestResult implements Serializable {
    @JSONField(name = "data")
    public Data[] data;

    @JSONType
    public static class Data implements Serializable {
        /** the tile kind, e.g. "history" */
        @JSONField(name = "type")
        public String type;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "subtitle")
        public String subtitle;
        @JSONField(name = "image_url")
        public String imageUrl;
        @JSONField(name = "superscript_url")
        public String superscriptUrl;
        @JSONField(name = "action_url")
        public String actionUrl;
        @JSONField(name = "action_type")
        public int actionType;
        @JSONField(name = "url")
        public String url;
        @JSONField(name = "locked")
        public boolean locked;
    }
}
