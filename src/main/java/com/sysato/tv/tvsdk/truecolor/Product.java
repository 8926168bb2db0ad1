/*
 * Plain product data with public fields and no logic; it holds part of the fields of
 * ApiPaymentProducts.ProductItem.
 */
package com.sysato.tv.tvsdk.truecolor;

/**
 * A product the SDK offers for payment.
 */
public class Product {
    public int productId;
    public String title;
    public float price;
    public String currency;
    public int amount;
    public String description;
    public String imageUrl;
    public String unit;
    public String extra;
    public String tag;
    public int type;
}
