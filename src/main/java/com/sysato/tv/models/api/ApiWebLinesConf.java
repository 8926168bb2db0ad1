/*
 * Maps the lines configuration: "web_lines" becomes WebLine entries, each a name and its array of
 * host strings. Unlike most models here, it does not extend RequestResult, so it carries no status
 * fields.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.io.Serializable;

/**
 * Mirror host pairs ("lines") by name.
 */
@JSONType
public class ApiWebLinesConf implements Serializable {
    @JSONField(name = "web_lines")
    public WebLine[] webLines;

    @JSONType
    public static class WebLine implements Serializable {
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "lines")
        public String[] lines;
    }
}
