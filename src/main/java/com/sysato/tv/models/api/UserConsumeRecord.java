/*
 * Maps one page of purchase records: "data" is an ArrayList of Data rows, and "total" is an int
 * count read beside it. Each row keeps name, titles, price and time as strings, so the time is
 * shown as the server formats it and is not parsed.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * One page of the user's purchases.
 */
@JSONType
public class UserConsumeRecord extends RequestResult implements Serializable {
    @JSONField(name = "data")
    public ArrayList<Data> data;
    @JSONField(name = "total")
    public int total;

    @JSONType
    public static class Data implements Serializable {
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "subtitle")
        public String subtitle;
        @JSONField(name = "price")
        public String price;
        @JSONField(name = "time")
        public String time;
    }
}
