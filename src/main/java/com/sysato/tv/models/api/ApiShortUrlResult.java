/*
 * Maps a short-URL reply: fastjson reads the "data" object into ShortUrlData, whose four strings
 * are bound to snake_case keys by their JSONField names.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * Short pay URL for a QR code, with its amount and service text.
 */
@JSONType
public class ApiShortUrlResult extends RequestResult implements Serializable {
    @JSONField(name = "data")
    public ShortUrlData data;

    @JSONType
    public static class ShortUrlData implements Serializable {
        @JSONField(name = "pay_url")
        public String payUrl;
        /**
         * Kept as a string, so the amount reaches the screen exactly as the server formats it,
         * with no parsing.
         */
        @JSONField(name = "pay_amount")
        public String payAmount;
        @JSONField(name = "service_desc")
        public String serviceDesc;
        @JSONField(name = "image_url")
        public String imageUrl;
    }
}
