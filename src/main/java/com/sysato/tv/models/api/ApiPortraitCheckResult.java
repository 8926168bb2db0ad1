package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * Whether the user may open a paid portrait set: status "success" when unlocked.
 */
@JSONType
public class ApiPortraitCheckResult extends RequestResult implements Serializable {
    @JSONField(name = "current_time")
    public long currentTime;
    @JSONField(name = "time_data")
    public TimeData timeData;

    @JSONType
    public static class TimeData implements Serializable {
        @JSONField(name = "expire_time")
        public long expireTime;
    }
}
