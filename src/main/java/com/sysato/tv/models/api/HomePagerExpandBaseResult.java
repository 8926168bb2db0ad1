/*
 * Maps a launcher page built of rows: "data" becomes Data rows, each with an int type, a title and
 * an items array of ItemsBean entries that hold text, a background URL and a child menu id.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * Rows of a launcher page with child menus.
 */
@JSONType
public class HomePagerExpandBaseResult extends RequestResult implements Serializable {
    @JSONField(name = "data")
    public Data[] data;

    @JSONType
    public static class Data implements Serializable {
        @JSONField(name = "type")
        public int type;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "items")
        public ItemsBean[] items;

        @JSONType
        public static class ItemsBean implements Serializable {
            @JSONField(name = "title")
            public String title;
            @JSONField(name = "bg_url")
            public String bgUrl;
            @JSONField(name = "superscript")
            public String superscript;
            @JSONField(name = "tag")
            public String tag;
            /**
             * Starts at -1, so an entry whose JSON has no "child_menu_id" key keeps -1 and can be
             * told apart from a real id 0.
             */
            @JSONField(name = "child_menu_id")
            public int childMenuId = -1;
        }
    }
}
