package com.sysato.tv.tvsdk.truecolor.modules;

/**
 * An order as the trade-url call sends it; the second group of fields describes the order's
 * origin.
 */
public class PayRequest {
    public String payKey;
    public String userToken;
    public String code;
    public int count;
    public String subject;
    public String callbackUrl;
    public String reservedText;
    public int reservedValue;
    public String extraData;
    public String sign;

    public String productId;
    public String gameUserToken;
    public String gameKey;
    public String packageName;
    public String businessType;
    public String appName;
    public String referrer;
    public String title;
    public String amount;
    public String remark;
}
