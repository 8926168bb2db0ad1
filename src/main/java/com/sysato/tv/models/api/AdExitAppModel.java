/*
 * Parsed reply of the exit-dialog ad: the status comes from RequestResult, and data holds one
 * image URL and its link.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * The ad shown in the exit dialog.
 */
@JSONType
public class AdExitAppModel extends RequestResult implements Serializable {
    @JSONField(name = "data")
    public ExitAppModelData data;

    @JSONType
    public static class ExitAppModelData implements Serializable {
        @JSONField(name = "image_url")
        public String imageUrl;
        @JSONField(name = "link")
        public String link;
    }
}
