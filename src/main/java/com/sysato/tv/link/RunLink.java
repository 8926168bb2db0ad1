package com.sysato.tv.link;

import android.net.Uri;

public class RunLink extends ActionItem {
	public final String target;
    protected RunLink(Uri link) {
        super(link);
        String uri = link.toString();
        // drop the leading "run" of the scheme
        target = uri.substring(3);
    }
}
