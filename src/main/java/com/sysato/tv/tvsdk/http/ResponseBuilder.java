/*
 * Builds bodies for the local HTTP API. loadAppIcon renders an installed app's icon drawable into
 * a bitmap and encodes it as PNG. buildError gives a small JSON error object.
 */
package com.sysato.tv.tvsdk.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Builds the bodies of the local HTTP API: JSON errors and app icon images.
 */
public class ResponseBuilder {
    private Context context;

    public void init(Context context) {
        this.context = context;
    }

    /**
     * The launcher icon of an installed package as a PNG stream.
     */
    public InputStream loadAppIcon(PackageManager pm, String packageName) throws PackageManager.NameNotFoundException {
        Drawable icon = pm.getApplicationIcon(packageName);
        // The intrinsic size is -1 for drawables without one, and createBitmap rejects sizes below
        // 1, so each side is raised to at least 1 pixel.
        int w = Math.max(icon.getIntrinsicWidth(), 1);
        int h = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * buildError("bad id") gives {"status":"error","message":"bad id"}. A null message leaves the
     * "message" key out.
     */
    public String buildError(String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "error");
            json.put("message", message);
        } catch (JSONException e) {
        }
        return json.toString();
    }
}
