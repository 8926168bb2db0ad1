/*
 * Receives one text message, such as the error description of a page that failed to load.
 */
package com.sysato.tv.tvsdk.truecolor.listener;

public interface MessageListener {

    void onMessage(String message);
}
