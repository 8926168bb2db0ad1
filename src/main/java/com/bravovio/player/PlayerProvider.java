package com.bravovio.player;

/**
 * Builds the player of one back-end. Each back-end registers one with PlayerFactory.register.
 */
public interface PlayerProvider {
    Player getPlayerInstance();
}
