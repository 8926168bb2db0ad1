/*
 * Maps a service's pay page reply: "data" becomes PayTypeData, which holds the page's URL, icon
 * and description plus an ArrayList of PayItem products. Each PayItem carries its price text,
 * currency, an optional original price, tips, icon URLs and its own url. Prices are strings, so
 * they are shown as given and are not computed with.
 */
package com.sysato.tv.models.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * The pay page of a service: its QR URL and the products on sale.
 */
@JSONType
public class ApiTvpaypageResult extends RequestResult implements Serializable {
    @JSONField(name = "data")
    public PayTypeData data;

    @JSONType
    public static class PayTypeData implements Serializable {
        @JSONField(name = "url")
        public String url;
        @JSONField(name = "icon")
        public String icon;
        @JSONField(name = "description")
        public String description;
        @JSONField(name = "items")
        public ArrayList<PayItem> items;
    }

    @JSONType
    public static class PayItem implements Serializable {
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "price")
        public String price;
        @JSONField(name = "currency")
        public String currency;
        /**
         * Read as text like price. It stays null when the reply has no "original_price" key, so it
         * must be checked before display.
         */
        @JSONField(name = "original_price")
        public String originalPrice;
        @JSONField(name = "special_tip")
        public String specialTip;
        @JSONField(name = "discount_icon_url")
        public String discountIconUrl;
        @JSONField(name = "corner_icon_url")
        public String cornerIconUrl;
        @JSONField(name = "subscribe_tip")
        public String subscribeTip;
        @JSONField(name = "url")
        public String url;
    }
}
