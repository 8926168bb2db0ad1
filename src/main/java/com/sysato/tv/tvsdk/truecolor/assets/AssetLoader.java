/*
 * Loads bundled assets whose file names start with "tc_": density-scaled PNG bitmaps, nine-patch
 * PNGs, GIF streams, and a UTF-8 properties file of strings looked up with a region suffix. The
 * make* builders combine those bitmaps into StateListDrawables for pressed, focused or selected
 * looks, and each returns null when an image it checks for is missing. Missing or unreadable
 * assets give null, or "" for strings, instead of an exception. Other helpers read string values
 * from the app's manifest meta-data, test the debuggable flag and hand out view ids. The only
 * shared state is the static locale suffix and the id counter.
 */
package com.sysato.tv.tvsdk.truecolor.assets;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.sysato.tv.tvsdk.util.NinePatchUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class AssetLoader {

    /**
     * Rewritten by every loadString call, so it holds whatever suffix the most recent call chose.
     */
    private static String localeSuffix;

    /**
     * Starts at 1, so the first id handed out on older platforms is 1.
     */
    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

    /**
     * Returns a fresh view id: from the platform generator on API 17 and later, and from a
     * lock-free counter below that.
     */
    public static int nextViewId() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Retries when another thread changes the counter between get and compareAndSet, so
            // two callers never receive the same value.
            for (; ; ) {
                final int result = viewIdCounter.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                // For example, when result is 0x00FFFFFF the stored next value wraps to 1, so ids
                // cycle through 1..0x00FFFFFF.
                if (newValue > 0x00FFFFFF) newValue = 1; // skip 0
                if (viewIdCounter.compareAndSet(result, newValue)) {
                    // Returns the value from before the increment: the first call yields 1 and
                    // leaves 2 stored.
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    /**
     * Opens asset "tc_" + name + ".png" (name "logo" gives "tc_logo.png") and decodes it as drawn
     * for the given dpi. Returns null if the asset cannot be opened or the data does not decode.
     */
    public static Bitmap loadBitmap(Context context, String name, int density) {
        String resName = "tc_" + name + ".png";
        Bitmap result = null;
        AssetManager am = context.getAssets();
        InputStream in;
        try {
            in = am.open(resName);
        } catch (IOException e) {
            in = null;
        }
        if (in != null) {
            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inDensity = density;
                opt.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
                // The decoder scales by inTargetDensity / inDensity: a 200 px wide image with
                // density 320 on a 480 dpi screen decodes 300 px wide.
                result = BitmapFactory.decodeStream(in, null, opt);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    //同一张图片，利用alpha生成当点击时候的效果
    private static Drawable applyAlpha(Resources resources, Drawable old, int alpha) {
        Drawable result = null;
        if (old != null && (old instanceof BitmapDrawable)) {
            if (alpha < 0) {
                alpha = 0;
            }
            if (alpha > 255) {
                alpha = 255;
            }
            Paint paint = new Paint();
            paint.setAlpha(alpha);
            Bitmap srcBitmap = ((BitmapDrawable) old).getBitmap();
            // ARGB_8888 keeps an alpha channel, so the translucency survives in the copy.
            Bitmap dstBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dstBitmap);
            canvas.drawBitmap(srcBitmap, 0, 0, paint);
            result = new BitmapDrawable(resources, dstBitmap);
        }
        return result;
    }

    /**
     * Needs both images; if either asset is missing, it returns null.
     */
    public static StateListDrawable makeStateBitmapDrawable(Context context, String normalResName, String pressedResName) {
        StateListDrawable result = null;
        Bitmap normalBitmap = AssetLoader.loadBitmapDefault(context, normalResName);
        Bitmap pressedBitmap = AssetLoader.loadBitmapDefault(context, pressedResName);
        if (normalBitmap != null && pressedBitmap != null) {
            Resources res = context.getResources();
            result = new StateListDrawable();
            BitmapDrawable normalDrawable = new BitmapDrawable(res, normalBitmap);
            BitmapDrawable pressedDrawable = new BitmapDrawable(res, pressedBitmap);
            // StateListDrawable uses the first state set that matches, and the empty set matches
            // everything, so the pressed entry must be added before the default.
            result.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            result.addState(new int[]{}, normalDrawable);
        }
        return result;
    }

    /**
     * The selected state shows the third argument's image, focused shows the second, and anything
     * else shows the normal image. Selected is added first, so a view that is both selected and
     * focused shows the third image.
     */
    public static StateListDrawable makeTripleStateBitmapDrawable(Context context, String normalResName, String focusedResName, String pressedResName) {
        StateListDrawable result = null;
        String lang = context.getResources().getConfiguration().locale.getCountry();
        Bitmap normalBitmap = AssetLoader.loadBitmapDefault(context, "" + normalResName);
        Bitmap pressedBitmap = AssetLoader.loadBitmapDefault(context, "" + pressedResName);
        Bitmap focusedBitmap = AssetLoader.loadBitmapDefault(context, "" + focusedResName);
        if (normalBitmap != null && pressedBitmap != null) {
            Resources res = context.getResources();
            result = new StateListDrawable();
            BitmapDrawable normalDrawable = new BitmapDrawable(res, normalBitmap);
            BitmapDrawable pressedDrawable = new BitmapDrawable(res, pressedBitmap);
            BitmapDrawable focusedDrawable = new BitmapDrawable(res, focusedBitmap);
            result.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
            result.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
            result.addState(new int[]{}, normalDrawable);
        }
        return result;
    }

    /**
     * Returns the manifest meta-data value, or null if it is absent.
     */
    public static String queryAppKey(Context context) {
        String appKey = readMetaData(context, "sysato.support.query.appkey");
        return appKey;
    }

    /**
     * Reads the asset "tc_strings" as UTF-8 properties and looks up name plus a region suffix. For
     * example, with country "GB" and name "login" the key is "login_us"; for other countries it is
     * plain "login". Returns "" instead of null when the file is missing, unreadable, or lacks the
     * key.
     */
    public static String loadString(Context context, String name) {
        String result = "";
        localeSuffix = "";
        String lang = context.getResources().getConfiguration().locale.getCountry();
        // English-speaking regions read the "_us" variant of each key
        if (lang.equals("US") || lang.equals("AU") || lang.equals("IN") || lang.equals("UK") || lang.equals("GB") || lang.equals("XA")) {
            localeSuffix = "_us";
        } else {
            localeSuffix = "";
        }
        try {
            AssetManager am = context.getAssets();
            InputStream in = am.open("tc_strings");
            Properties properties = new Properties();
            // Reading through a UTF-8 reader lets the file hold non-Latin text; Properties.load on
            // a bare InputStream would decode ISO-8859-1.
            properties.load(new InputStreamReader(in, "UTF-8"));
            result = properties.getProperty(name + localeSuffix);
            if (result == null) {
                result = "";
            }
            in.close();
        } catch (FileNotFoundException e) {
            result = "";
        } catch (IOException e) {
            result = "";
        }
        return result;
    }

    /**
     * Treats every asset as drawn for 320 dpi, so on a 160 dpi screen bitmaps decode at half size.
     */
    public static Bitmap loadBitmapDefault(Context context, String name) {
        return loadBitmap(context, name, 320);
    }

    /**
     * The pressed state shows a translucent copy of the same bitmap made by applyAlpha; returns
     * null if the image is missing.
     */
    public static StateListDrawable makeAlphaPressedDrawable(Context context, String normalResName, int alpha) {
        StateListDrawable result = null;
        Bitmap normalBitmap = loadBitmapDefault(context, normalResName);
        if (normalBitmap != null) {
            Resources res = context.getResources();
            result = new StateListDrawable();
            BitmapDrawable normalDrawable = new BitmapDrawable(res, normalBitmap);
            Drawable pressedDrawable = AssetLoader.applyAlpha(res, normalDrawable, alpha);
            result.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            result.addState(new int[]{}, normalDrawable);
        }
        return result;
    }

    /**
     * Nine-patch version of the pressed/normal pair; null unless both images load as valid
     * nine-patches.
     */
    public static StateListDrawable makeNinePatchPressedDrawable(Context context, String normalResName, String pressedResName) {
        StateListDrawable result = null;
        NinePatchDrawable normalBitmap = loadNinePatch(context, normalResName);
        NinePatchDrawable pressedBitmap = loadNinePatch(context, pressedResName);
        if (normalBitmap != null && pressedBitmap != null) {
            result = new StateListDrawable();
            result.addState(new int[]{android.R.attr.state_pressed}, pressedBitmap);
            result.addState(new int[]{}, normalBitmap);
        }
        return result;
    }

    /**
     * Returns the manifest meta-data value, or null if it is absent.
     */
    public static String queryPayAppKey(Context context) {
        String appKey = readMetaData(context, "sysato.support.pay.appkey");
        return appKey;
    }

    /**
     * Nine-patch focused/normal pair, with focused added before the catch-all default; null unless
     * both load.
     */
    public static StateListDrawable makeNinePatchFocusedDrawable(Context context, String normalResName, String focusedResName) {
        StateListDrawable result = null;
        NinePatchDrawable normalBitmap = loadNinePatch(context, normalResName);
        NinePatchDrawable focusedBitmap = loadNinePatch(context, focusedResName);
        if (normalBitmap != null && focusedBitmap != null) {
            result = new StateListDrawable();
            result.addState(new int[]{android.R.attr.state_focused}, focusedBitmap);
            result.addState(new int[]{}, normalBitmap);
        }
        return result;
    }

    /**
     * Returns an open stream for "tc_" + name + "_gif.gif", or null if it cannot be opened; the
     * caller owns the stream and must close it.
     */
    public static InputStream openGifStream(Context context, String name) {
        String resName = "tc_" + name + "_gif.gif";
        InputStream is = null;
        AssetManager am = context.getAssets();
        try {
            is = am.open(resName);
        } catch (IOException e) {
        }
        return is;
    }

    /**
     * Returns the manifest meta-data value, or null if it is absent.
     */
    public static String queryGameAppKey(Context context) {
        String appKey = readMetaData(context, "sysato.support.game.appkey");
        return appKey;
    }

    /**
     * Opens "tc_" + name + ".9.png" and decodes it through NinePatchUtil. It yields a drawable
     * only when the decoded bitmap carries valid nine-patch chunk data; otherwise, or on any I/O
     * failure, it returns null.
     */
    public static NinePatchDrawable loadNinePatch(Context context, String name) {
        NinePatchDrawable result = null;
        String resName = "tc_" + name + ".9.png";
        AssetManager am = context.getAssets();
        InputStream is = null;
        try {
            is = am.open(resName);
        } catch (IOException e) {
            is = null;
        }
        if (is != null) {
            Bitmap bitmap = null;
            try {
                bitmap = NinePatchUtil.decodeNinePatch(is);
            } catch (IOException e) {
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (bitmap != null) {
                byte[] chunk = bitmap.getNinePatchChunk();
                if (NinePatch.isNinePatchChunk(chunk)) {
                    Rect rect = new Rect();
                    // Padding is read out of the chunk and given to the drawable, and views use it
                    // as their content insets.
                    NinePatchUtil.getPadding(chunk, rect);
                    result = new NinePatchDrawable(bitmap, chunk, rect, null);
                }
            }
        }
        return result;
    }

    /**
     * Returns the manifest meta-data value, or null if it is absent.
     */
    public static String queryAppName(Context context) {
        return readMetaData(context, "sysato.support.app.name");
    }

    /**
     * Returns the manifest meta-data value, or null if it is absent.
     */
    public static String querySecretKey(Context context) {
        String appKey = readMetaData(context, "sysato.support.secretkey");
        return appKey;
    }

    /**
     * Looks up this package's own ApplicationInfo with meta-data included. The result is null when
     * there is no meta-data bundle, the key is absent, or the package lookup fails.
     */
    private static String readMetaData(Context context, String name) {
        String result = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                result = bundle.getString(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the app's flags; any exception while reading them gives
     * false.
     */
    public static boolean isDebuggable(Context context) {
        boolean result = false;
        try {
            result = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }
        return result;
    }

}
