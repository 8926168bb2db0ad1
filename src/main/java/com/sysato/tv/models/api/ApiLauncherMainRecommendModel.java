/*
 * Parsed reply carrying one recommendation: the status comes from RequestResult, and data holds an
 * id, a title and a subtitle.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * The launcher's top recommendation.
 */
@JSONType
public class ApiLauncherMainRecommendModel extends RequestResult implements Serializable {
    @JSONField(name = "data")
    public ApiLauncherMainRecommendData data;

    @JSONType
    public static class ApiLauncherMainRecommendData implements Serializable {
        /**
         * A string here, unlike the int ids of the other reply models.
         */
        @JSONField(name = "id")
        public String id;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "subtitle")
        public String subtitle;
    }
}
