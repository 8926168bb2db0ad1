package com.sysato.tv.tvsdk.truecolor.login2;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinning wheel of the SDK's waiting dialog.
 */
public class ContentView extends ProgressBar {

    public ContentView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
