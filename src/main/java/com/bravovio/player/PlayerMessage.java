package com.bravovio.player;

/**
 * An event a player passes to Player.PlayerCallback.onEvent.
 */
public class PlayerMessage {
}
