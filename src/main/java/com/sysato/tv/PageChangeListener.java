package com.sysato.tv;

/**
 * Told when the episode grid's selection moves onto another tab (page) of episodes.
 */
public interface PageChangeListener {

    void onPageChanged(int index);
}
