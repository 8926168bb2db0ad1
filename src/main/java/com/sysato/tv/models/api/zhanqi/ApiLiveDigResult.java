/*
 * Maps a page of live room lists: "items" becomes LiveDigItem entries with string ids, and "total"
 * is an int count. The JSON key "image" is bound to the field imageUrl, so the field name and the
 * key differ.
 */
package com.sysato.tv.models.api.zhanqi;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * One page of live room lists.
 */
@JSONType
public class ApiLiveDigResult extends RequestResult implements Serializable {
    @JSONField(name = "items")
    public LiveDigItem[] items;
    @JSONField(name = "total")
    public int total;

    @JSONType
    public static class LiveDigItem implements Serializable {
        @JSONField(name = "id")
        public String id;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "image")
        public String imageUrl;
    }
}
