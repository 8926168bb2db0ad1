/*
 * Maps the newest-version reply, which, unlike most models here, does not extend RequestResult.
 * versionCode is an int, so it can be compared numerically with an installed version code.
 * downloadUrl, fileName and md5 describe the package, and forceUpdate defaults to false when its
 * key is absent.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.io.Serializable;

/**
 * The newest app version and where to get it.
 */
@JSONType
public class VersionInfo implements Serializable {
    @JSONField(name = "version_code")
    public int versionCode;
    @JSONField(name = "version_name")
    public String versionName;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "description")
    public String description;
    @JSONField(name = "download_url")
    public String downloadUrl;
    @JSONField(name = "file_name")
    public String fileName;
    @JSONField(name = "md5")
    public String md5;
    @JSONField(name = "force_update")
    public boolean forceUpdate;
}
