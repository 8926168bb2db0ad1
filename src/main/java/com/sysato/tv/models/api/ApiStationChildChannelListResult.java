/*
 * Maps one page of the children's channel: the "data" array gives this page's items (int id,
 * title, cover URL), and "total" gives an int that fastjson leaves at 0 when the key is missing.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * One page of the children's channel.
 */
@JSONType
public class ApiStationChildChannelListResult extends RequestResult implements Serializable {
    @JSONField(name = "data")
    public ChildrenAllItem[] data;
    @JSONField(name = "total")
    public int total;

    @JSONType
    public static class ChildrenAllItem implements Serializable {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "cover_url")
        public String coverUrl;
    }
}
