/*
 * Collects device and app facts into one JSON object. The string and fastjson forms are both
 * produced from that object, so all three carry the same keys.
 */
package com.bravovio.ad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The device facts sent with ad requests, ad tracking and play reports.
 */
public class DeviceInfo {

    public static JSONObject forOrgJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            // Android's JSONObject.put removes the key when the value is null, so any fact that
            // reads as null is left out rather than written as null.
            json.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            json.put("brand", Build.MANUFACTURER);
            json.put("model", Build.MODEL);
            json.put("os", "android");
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("package", context.getPackageName());
            json.put("app_version", getVersionName(context));
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Written as width x height in pixels, for example 1920x1080, taken from the current
            // display metrics.
            json.put("resolution", metrics.widthPixels + "x" + metrics.heightPixels);
            json.put("language", Locale.getDefault().getLanguage());
        } catch (JSONException ignored) {
        }
        // A JSONException is swallowed, so the object holds whatever keys were added before it.
        return json;
    }

    public static com.alibaba.fastjson.JSONObject forFastJson(Context context) {
        // Round-trips through the string form rather than copying fields one by one.
        return com.alibaba.fastjson.JSON.parseObject(toJson(context));
    }

    public static String toJson(Context context) {
        return forOrgJson(context).toString();
    }

    private static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives an empty version name when the package lookup fails.
            return "";
        }
    }
}
