/*
 * Maps one page of a live list's rooms: "data" becomes RoomsData, whose rooms array of RoomInfo
 * sits beside an int total. Each room has a title, an image URL read from the key "image", a link,
 * and an int status that is 0 when its key is absent.
 */
package com.sysato.tv.models.api.zhanqi;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * One page of the rooms of a live list.
 */
@JSONType
public class ApiLiveRoomsListResult extends RequestResult implements Serializable {
    @JSONField(name = "data")
    public RoomsData data;

    @JSONType
    public static class RoomsData implements Serializable {
        @JSONField(name = "rooms")
        public RoomInfo[] rooms;
        @JSONField(name = "total")
        public int total;
    }

    @JSONType
    public static class RoomInfo implements Serializable {
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "image")
        public String imageUrl;
        @JSONField(name = "link")
        public String link;
        @JSONField(name = "status")
        public int status;
    }
}
