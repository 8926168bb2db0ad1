package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * Reply to a feedback report (status only).
 */
@JSONType
public class FeedbackResult extends RequestResult implements Serializable {
}
