/*
 * Parsed reply of the screensaver's ad list. It is Serializable, so the whole model can travel as
 * the screensaver's "ad_loop_model" intent extra.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * The ads the screensaver loops through.
 */
@JSONType
public class AdLoopModel extends RequestResult implements Serializable {
    /**
     * May be null or empty; the screensaver then stays black.
     */
    @JSONField(name = "data")
    public AdLoopItem[] data;

    @JSONType
    public static class AdLoopItem implements Serializable {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "image")
        public String image;
        @JSONField(name = "link")
        public String link;
        /** seconds the image stays */
        @JSONField(name = "duration")
        public int duration;
    }
}
