/*
 * Maps one app-store entry: "item" becomes AppItem, which holds the app's identity, display data,
 * download URL and md5, plus a modes array of Mode entries that each carry only an int type.
 * Rating, version and size are strings, read as the server formats them. The md5 string arrives
 * with the download URL, so a downloaded file can be compared against it.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * An app of the app store.
 */
@JSONType
public class AppDetailResult extends RequestResult implements Serializable {
    @JSONField(name = "item")
    public AppItem item;

    @JSONType
    public static class AppItem implements Serializable {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "package_name")
        public String packageName;
        @JSONField(name = "icon_url")
        public String iconUrl;
        @JSONField(name = "screenshots")
        public String[] screenshots;
        @JSONField(name = "rating")
        public String rating;
        @JSONField(name = "version")
        public String version;
        @JSONField(name = "size")
        public String size;
        @JSONField(name = "description")
        public String description;
        /**
         * Null when the reply has no "modes" key; each Mode's type defaults to 0 when its own key
         * is missing.
         */
        @JSONField(name = "modes")
        public Mode[] modes;
        @JSONField(name = "download_url")
        public String downloadUrl;
        @JSONField(name = "md5")
        public String md5;
    }

    @JSONType
    public static class Mode implements Serializable {
        @JSONField(name = "type")
        public int type;
    }
}
