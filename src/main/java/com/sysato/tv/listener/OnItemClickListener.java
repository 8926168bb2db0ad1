/*
 * Callback for a click on an item view, passing an int id.
 */
package com.sysato.tv.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int id);
}
