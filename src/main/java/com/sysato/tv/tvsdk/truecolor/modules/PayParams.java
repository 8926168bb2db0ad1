/*
 * Order and link values handed to pay and URL listeners; each use fills only the fields it needs.
 */
package com.sysato.tv.tvsdk.truecolor.modules;

public class PayParams {
    public String orderName;
    public String orderPrice;
    public String amount;
    public int count;
    public String url;
    public String token;
}
