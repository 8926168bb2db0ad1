/*
 * Maps a category's video reply: the "data" array is read straight into BasicItem entries, the
 * same item type that the topic and person video replies use.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.sysato.service.types.BasicItem;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * The videos of a category.
 */
@JSONType
public class ApiTvOtherVideoResult extends RequestResult implements Serializable {
    @JSONField(name = "data")
    public BasicItem[] data;
}
