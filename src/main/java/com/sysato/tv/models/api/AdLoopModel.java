package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * The ads the screensaver loops through (status only is read).
 */
@JSONType
public class AdLoopModel extends RequestResult implements Serializable {
}
