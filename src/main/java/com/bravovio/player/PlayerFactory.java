/*
 * Keeps a registry from integer player type to PlayerProvider and builds players through it.
 */
package com.bravovio.player;

import android.util.SparseArray;

public class PlayerFactory {

    private static final String[] PLAYER_CLASSES = new String[]{
            "com.bravovio.player.vendors.AndroidPlayer",
            "com.bravovio.player.vendors.IjkPlayer",
    };
    private static SparseArray<PlayerProvider> players = new SparseArray<>();

    static {
        // Class.forName initializes each listed class that exists, so any registration in its
        // static initializer runs before create is first used. A missing class is skipped
        // silently.
        for (String className : PLAYER_CLASSES) {
            try {
                Class.forName(className);
            } catch (ClassNotFoundException e) {
            }
        }
    }

    public static Player create(int type) {
        PlayerProvider provider = players.get(type);
        // Returns null for a type with no provider.
        return provider != null ? provider.getPlayerInstance() : null;
    }

    public static void register(int type, PlayerProvider provider) {
        // The first provider registered for a type wins, and later ones are ignored.
        if (players.get(type) == null) {
            players.append(type, provider);
        }
    }
}
