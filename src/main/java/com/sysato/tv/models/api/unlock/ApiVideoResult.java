/*
 * Model of a video status reply read by fastjson. Its data object says whether full playback is
 * allowed and gives a URL, a trial value, a service type, and free and download flags.
 */
package com.sysato.tv.models.api.unlock;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

@JSONType
public class ApiVideoResult extends RequestResult implements Serializable {
    /**
     * {"data":{"status":true,"url":"...","free":true}}
     */

    @JSONField(name = "data")
    public VideoStatus videoStatus;

    /**
     * The JSON keys status and url land in fullPlayAllowed and payLinkUrl. Booleans the reply
     * leaves out stay false, and trySee stays 0.
     */
    @JSONType
    public static class VideoStatus implements Serializable {

        /**
         * status : true
         * free: true, 是否免费视频
         * try_see : 10
         */

        @JSONField(name = "status")
        public boolean fullPlayAllowed;
        @JSONField(name = "url")
        public String payLinkUrl;
        @JSONField(name = "try_see")
        public int trySee;
        @JSONField(name = "service_type")
        public String serviceType;
        @JSONField(name = "free")
        public boolean free;
        @JSONField(name = "can_download")
        public boolean canDownload;
    }
}
