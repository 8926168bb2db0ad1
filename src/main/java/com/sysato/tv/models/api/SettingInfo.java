package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.io.Serializable;

/**
 * tv_setting.json: ads on or off and the server domain.
 */
@JSONType
public class SettingInfo implements Serializable {
    @JSONField(name = "enabled")
    public boolean enabled;
    @JSONField(name = "domain")
    public String domain;
}
