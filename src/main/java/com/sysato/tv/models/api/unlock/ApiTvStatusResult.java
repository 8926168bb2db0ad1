/*
 * Maps per-episode unlock status: "statuses" becomes TvStatus entries, each pairing an int episode
 * id with an int status code. Both are 0 when their keys are missing.
 */
package com.sysato.tv.models.api.unlock;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * Unlock status of each episode of a series.
 */
@JSONType
public class ApiTvStatusResult extends RequestResult implements Serializable {
    @JSONField(name = "statuses")
    public TvStatus[] statuses;

    @JSONType
    public static class TvStatus implements Serializable {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "status")
        public int status;
    }
}
