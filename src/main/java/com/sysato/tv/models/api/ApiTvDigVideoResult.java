package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * Videos of a topic (status only is read).
 */
@JSONType
public class ApiTvDigVideoResult extends RequestResult implements Serializable {
}
