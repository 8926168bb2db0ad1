/*
 * Maps a live channel check: "data" becomes LiveStatus, whose boolean status says whether the
 * channel may be watched, alongside an unlock link and strings for the service type and message.
 * status defaults to false if its key is missing, so an incomplete reply reads as not allowed.
 */
package com.sysato.tv.models.api.live;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * Whether a live channel may be watched, and how to unlock it.
 */
@JSONType
public class ApiLiveCheckResult extends RequestResult implements Serializable {
    @JSONField(name = "data")
    public LiveStatus data;

    @JSONType
    public static class LiveStatus implements Serializable {
        @JSONField(name = "status")
        public boolean status;
        @JSONField(name = "unlock_link")
        public String unlockLink;
        @JSONField(name = "service_type")
        public String serviceType;
        @JSONField(name = "service_message")
        public String serviceMessage;
    }
}
