/*
 * Maps the must-install app list: "apps" becomes an ArrayList of the nested AppInfo, each with a
 * string id, name, package, version, icon URL and a float rating. This nested AppInfo is a
 * separate type from the package's top-level AppInfo, so imports must name the intended one.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * Apps every box should have.
 */
@JSONType
public class InstallNecessaryResult extends RequestResult implements Serializable {
    @JSONField(name = "apps")
    public ArrayList<AppInfo> apps;

    @JSONType
    public static class AppInfo implements Serializable {
        @JSONField(name = "id")
        public String id;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "package_name")
        public String packageName;
        @JSONField(name = "version")
        public String version;
        @JSONField(name = "icon_url")
        public String iconUrl;
        @JSONField(name = "rating")
        public float rating;
    }
}
