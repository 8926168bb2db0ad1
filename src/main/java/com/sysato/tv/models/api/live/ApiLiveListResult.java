/*
 * Maps live channels grouped by type: "data" is an array of DataBean groups, each a name and an
 * items array of ItemsBean channels. Each channel has an int id, a name, and isCharge, an int read
 * from "is_charge" that stays 0 when the key is absent.
 */
package com.sysato.tv.models.api.live;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * Live channels by type.
 */
@JSONType
public class ApiLiveListResult extends RequestResult implements Serializable {
    @JSONField(name = "data")
    public DataBean[] data;

    @JSONType
    public static class DataBean implements Serializable {
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "items")
        public ItemsBean[] items;

        @JSONType
        public static class ItemsBean implements Serializable {
            @JSONField(name = "id")
            public int id;
            @JSONField(name = "name")
            public String name;
            @JSONField(name = "is_charge")
            public int isCharge;
        }
    }
}
