package com.sysato.tv.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The clock the player overlay shows.
 */
public class PlayerHelper {

    private Context context;
    private final SimpleDateFormat format = new SimpleDateFormat("HH:mm");

    public PlayerHelper(Context context) {
        this.context = context;
    }

    /**
     * The time of day, "HH:mm".
     */
    public String getProgress() {
        return format.format(new Date());
    }

    public void release() {
        context = null;
    }
}
