package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * A reply that carries only status and message.
 */
@JSONType
public class ApiResult extends RequestResult implements Serializable {
}
