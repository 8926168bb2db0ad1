package com.sysato.tv.view;

import android.view.View;

/**
 * D-pad navigation contract of the views: each Key* method moves the selection one step in its
 * direction and returns true when the key was consumed, false when the caller should handle it
 * (for example by moving focus to a neighbouring region). getCurrentView is the selected child.
 */
public interface KeyNavigable {
    boolean KeyBottom();

    boolean KeyLeft();

    boolean KeyRight();

    boolean KeyTop();

    View getCurrentView();
}
