/*
 * Contract for objects whose downloads can be paused, queried and cancelled.
 */
package com.sysato.download.services;

public interface DownloadControl {

    public boolean isPaused();

    public void setCancelled(boolean cancelled);

    public void setPaused(boolean paused);
}
