package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * Videos of a person (status only is read).
 */
@JSONType
public class ApiTvPeopleVideoResult extends RequestResult implements Serializable {
}
