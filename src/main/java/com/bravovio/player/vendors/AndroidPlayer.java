package com.bravovio.player.vendors;

import com.bravovio.player.AndroidMediaPlayer;
import com.bravovio.player.Player;
import com.bravovio.player.PlayerFactory;
import com.bravovio.player.PlayerProvider;

/**
 * The platform MediaPlayer back-end. PlayerFactory loads this class by name, and loading it
 * registers it as player type 0.
 */
public class AndroidPlayer implements PlayerProvider {
    static {
        PlayerFactory.register(0, new AndroidPlayer());
    }

    @Override
    public Player getPlayerInstance() {
        return new AndroidMediaPlayer();
    }
}
