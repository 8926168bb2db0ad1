/*
 * Requests a short payment link for an item and mode, then repacks the reply's pay URL, amount,
 * service description and image URL into a Bundle for the callback.
 */
package com.sysato.tv.helper.payment;

import android.os.Bundle;

import com.sysato.tv.api.TvApi;
import com.sysato.tv.models.api.ApiShortUrlResult;
import com.bravovio.web.ApiResponse;
import com.bravovio.web.ResponseCallback;

public class PayInfoLoader {

    public interface PayInfoCallback {
        void onPayInfo(Bundle payInfo);
    }

    /**
     * callback must not be null. It is called once per response, with null when the response or
     * its data is missing or the result is unsuccessful.
     */
    public static void loadPayInfo(String itemId, String mode, final PayInfoCallback callback) {
        TvApi.shortUrl(itemId, mode, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse resp) {
                if (resp != null && resp.data != null) {
                    ApiShortUrlResult urlResult = (ApiShortUrlResult)resp.data;
                    if (urlResult.isSuccess()) {
                        Bundle payInfo = new Bundle();
                        // Each of the four strings is stored as it is, so a null field gives a
                        // null entry under its key.
                        String url = urlResult.data.payUrl;
                        String amount = urlResult.data.payAmount;
                        String serviceDesc = urlResult.data.serviceDesc;
                        String imageUrl = urlResult.data.imageUrl;
                        payInfo.putString("pay_url", url);
                        payInfo.putString("pay_amount", amount);
                        payInfo.putString("extra_live_service_desc", serviceDesc);
                        payInfo.putString("image_url", imageUrl);
                        callback.onPayInfo(payInfo);
                        return;
                    }
                }

                callback.onPayInfo(null);
            }
        });
    }
}
