/*
 * Maps the topic list reply: "items" becomes DigItem entries, each with an int id, a title and an
 * image URL read from "image_url".
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * Topic list.
 */
@JSONType
public class ApiTvDigResult extends RequestResult implements Serializable {
    @JSONField(name = "items")
    public DigItem[] items;

    @JSONType
    public static class DigItem implements Serializable {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "image_url")
        public String imageUrl;
    }
}
