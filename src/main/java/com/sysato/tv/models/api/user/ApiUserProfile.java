/*
 * Maps the signed-in user's profile: "data" becomes UserInfo, which holds identity strings, a coin
 * balance kept as text, and one long expiry time per service. Because the times are in seconds,
 * comparing one with System.currentTimeMillis() first needs a factor of 1000.
 */
package com.sysato.tv.models.api.user;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.io.Serializable;

/**
 * The signed-in user. Expiry times are unix seconds (0 = none).
 */
@JSONType
public class ApiUserProfile extends RequestResult implements Serializable {
    @JSONField(name = "data")
    public UserInfo data;

    @JSONType
    public static class UserInfo implements Serializable {
        @JSONField(name = "user_id")
        public String userId;
        @JSONField(name = "nickname")
        public String nickname;
        @JSONField(name = "avatar")
        public String avatar;
        @JSONField(name = "qxcoin_balance")
        public String qxcoinBalance;
        /**
         * Example: 1,700,000,000 here is 1,700,000,000,000 in milliseconds, and a long holds both
         * without overflow.
         */
        @JSONField(name = "vip_expire_time")
        public long vipExpireTime;
        @JSONField(name = "subscription_expire_time")
        public long subscriptionExpireTime;
        @JSONField(name = "cibn_expire_time")
        public long cibnExpireTime;
        @JSONField(name = "cstv_expire_time")
        public long cstvExpireTime;
        @JSONField(name = "ugirls_expire_time")
        public long ugirlsExpireTime;
        @JSONField(name = "jp_videos_expire_time")
        public long jpVideosExpireTime;
        @JSONField(name = "bangtv_expire_time")
        public long bangtvExpireTime;
        @JSONField(name = "live_expire_time")
        public long liveExpireTime;
        @JSONField(name = "japan_portrait_expire_time")
        public long japanPortraitExpireTime;
    }
}
