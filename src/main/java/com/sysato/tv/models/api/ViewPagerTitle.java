/*
 * Model of the pager title list that fastjson reads from a data array, where each entry gives a
 * string id, a display name and an integer show type.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.io.Serializable;

@JSONType
public class ViewPagerTitle implements Serializable {

    /**
     * data : [{"id":"explicit","name":"热播","show_type":1},{"id":"2","name":"玄幻","show_type":2},{"id":"3","name":"仙侠","show_type":3},{"id":"4","name":"霸道总裁","show_type":4},{"id":"5","name":"都市","show_type":5},{"id":"explicit","name":"新番","show_type":6},{"id":"explicit","name":"推荐","show_type":7},{"id":"explicit","name":"排行","show_type":8},{"id":"explicit","name":"六位数","show_type":9},{"id":"explicit","name":"领域","show_type":10},{"id":"explicit","name":"分类","show_type":11},{"id":"explicit","name":"新漫","show_type":12},{"id":"explicit","name":"A站","show_type":13}]
     */

    @JSONField(name = "data")
    public Data[] dataItems;

    /**
     * The id is a String and, as the sample shows, it can repeat across entries, so it cannot
     * serve as a key. showType differs in each sample entry.
     */
    @JSONType
    public static class Data {
        /**
         * id : explicit
         * name : 热播
         * show_type : 1
         */

        @JSONField(name = "id")
        public String itemId;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "show_type")
        public int showType;
    }


}
