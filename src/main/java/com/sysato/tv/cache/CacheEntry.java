package com.sysato.tv.cache;

import android.content.Context;

/**
 * One cached result that is loaded on first use and again after it expires (one hour). load
 * starts a request and returns its id (-1 when none was started); the reply comes back through
 * onResult with that id, and a reply with any other id is dropped.
 */
public abstract class CacheEntry<T> {
    private static final long EXPIRE_MS = 3600000L;

    protected T results;
    protected long loadedAt;
    protected int requestId = -1;
    /** the index (page or filter row) the screen has reached */
    protected int index;

    public abstract int load(Context context);

    public boolean needsLoad() {
        return results == null;
    }

    public void reset() {
        requestId = -1;
        results = null;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void onResult(int id, T result) {
        if (id == requestId) {
            requestId = -1;
            results = result;
            loadedAt = System.currentTimeMillis();
        }
    }

    public T get(Context context) {
        if (!needsLoad() && loadedAt < System.currentTimeMillis() - EXPIRE_MS) {
            reset();
        }
        if (needsLoad() && requestId < 0) {
            requestId = load(context);
        }
        return results;
    }
}
