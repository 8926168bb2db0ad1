/*
 * Maps a person's video reply: the "data" array is read into BasicItem entries, the shared item
 * type also used for category and topic videos.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.sysato.service.types.BasicItem;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * The videos of a person.
 */
@JSONType
public class ApiTvPeopleVideoResult extends RequestResult implements Serializable {
    @JSONField(name = "data")
    public BasicItem[] data;
}
