package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.sysato.service.types.BasicItem;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * The videos of a topic, with the topic's title and description.
 */
@JSONType
public class ApiTvDigVideoResult extends RequestResult implements Serializable {
    @JSONField(name = "data")
    public BasicItem[] data;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "description")
    public String description;
}
