package com.bravovio.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Builds the loaders of one vendor. Each vendor class registers one with AdManager from its static
 * block.
 */
public abstract class AdFactory {

    /**
     * Returns null when the vendor serves no ad of this type. The loader starts loading at once and
     * reports to listener; container is the view that will hold the loader's view.
     */
    public abstract AdLoader3 createLoader(int adType, String adKey, Bundle extras, Activity activity,
                                           ViewGroup container, AdListener2 listener);

    public boolean isSupported(int adType) {
        return true;
    }

    /**
     * Whether AdManager may pick this vendor for adType with this key.
     */
    public boolean isAvailable(Context context, int adType, String adKey) {
        return isSupported(adType);
    }

    /**
     * Lets a vendor warm up before its first request. Nothing by default.
     */
    public void preload(Context context, int adType, String adKey) {
    }
}
