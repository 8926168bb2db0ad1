/*
 * Model of an ad reply read by fastjson: one data object with a click URL, a frequency and a list
 * of items, each item having a type, a URL and two integer times.
 */
package com.sysato.tv.models.api.ad;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

@JSONType
public class ApiPlayRecResult extends RequestResult {

    /**
     * data : {"items":[{"type":0,"url":"...","all_time":3,"no_cancel_time":3}],"click_url":"...","frequency":1}
     */

    @JSONField(name = "data")
    public AdData data;

    @JSONType
    public static class AdData {
        /**
         * click_url : 点击跳转地址
         * frequency : 1
         * items : [{"type":0,"url":"...","all_time":3,"no_cancel_time":3}]
         */

        @JSONField(name = "frequency")
        public int frequency;
        @JSONField(name = "click_url")
        public String clickUrl;
        @JSONField(name = "items")
        public AdItemData[] items;
    }

    /**
     * The fields have no initializers, so a key missing from the reply leaves the ints at 0 and
     * the URL null.
     */
    @JSONType
    public static class AdItemData {
        /**
         * all_time : 显示时间,int
         * no_cancel_time : 不可跳过时间,int
         */

        @JSONField(name = "type")
        public int type;
        @JSONField(name = "url")
        public String url;
        @JSONField(name = "all_time")
        public int allTime;
        @JSONField(name = "no_cancel_time")
        public int noCancelTime;
    }
}
