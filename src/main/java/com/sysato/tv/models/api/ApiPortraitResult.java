/*
 * Parsed reply with one page of portrait sets, each with a title, image, link and purchase flag,
 * plus the reply's total field.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * One page of portrait (photo) sets.
 */
@JSONType
public class ApiPortraitResult extends RequestResult implements Serializable {
    /**
     * Null when the reply lacks the key, so callers check it before reading the length.
     */
    @JSONField(name = "portraits")
    public Portrait[] portraits;
    @JSONField(name = "total")
    public int total;

    @JSONType
    public static class Portrait implements Serializable {
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "image_url")
        public String imageUrl;
        @JSONField(name = "link")
        public String link;
        /**
         * A boolean that stays false when the key is absent, so a set without it counts as free.
         */
        @JSONField(name = "requires_purchase")
        public boolean requiresPurchase;
    }
}
