/*
 * Maps the VIP service list: "services" becomes ServicesBean entries, each with a title, product
 * id, long end time, guest and member image URLs, intro lines and a prompt text.
 */
package com.sysato.tv.models.api.user;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * The VIP services on offer and the user's end time of each.
 */
@JSONType
public class ApiUserServices extends RequestResult implements Serializable {
    @JSONField(name = "services")
    public ServicesBean[] services;

    /**
     * True only when RequestResult's isSuccess() holds and services is non-null. A successful
     * reply with an empty array still counts, so callers must handle zero entries.
     */
    public boolean isAvailable() {
        return isSuccess() && services != null;
    }

    @JSONType
    public static class ServicesBean implements Serializable {
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "product_id")
        public String productId;
        @JSONField(name = "end_time")
        public long endTime;
        @JSONField(name = "guest_image_url")
        public String guestImageUrl;
        @JSONField(name = "member_image_url")
        public String memberImageUrl;
        @JSONField(name = "intro_texts")
        public String[] introTexts;
        @JSONField(name = "prompt_text")
        public String promptText;
    }
}
