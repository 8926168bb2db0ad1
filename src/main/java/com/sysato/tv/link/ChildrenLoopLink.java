/*
 * ActionItem with no arguments, returned for the kankantv children-loop host.
 */
package com.sysato.tv.link;

import android.net.Uri;

public class ChildrenLoopLink extends ActionItem{
    protected ChildrenLoopLink(Uri link){
        super(link);
    }
}
