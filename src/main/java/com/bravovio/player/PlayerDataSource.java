package com.bravovio.player;

/**
 * Media bytes handed to a player directly instead of a url. readAt returns the number of bytes
 * read, or -1 at the end of the data.
 */
public interface PlayerDataSource {
    void close();

    long getSize();

    int readAt(long position, byte[] buffer, int offset, int size);
}
