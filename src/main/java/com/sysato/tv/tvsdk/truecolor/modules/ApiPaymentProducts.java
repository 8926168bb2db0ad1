/*
 * Answer of the product list call: a status and the product entries. Each entry has its code and
 * count, display title, price, VIP title, discount and price, and a remark.
 */
package com.sysato.tv.tvsdk.truecolor.modules;

public class ApiPaymentProducts {
    public String status;
    public ProductItem[] products;

    public static class ProductItem {
        public int productId;
        public String code;
        public int count;
        public String title;
        public String displayTitle;
        public float price;
        public String currency;
        public int amount;
        public String description;
        public String imageUrl;
        public String unit;
        public String extra;
        public String tag;
        public int type;
        public String vipTitle;
        public String vipDiscount;
        public float vipPrice;
        public String remark;
    }
}
