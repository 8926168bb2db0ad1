package com.sysato.download.services;

/**
 * Something holding an open connection of a download, closed when the download stops.
 */
public interface ConnectionHolder {

    void close();
}
