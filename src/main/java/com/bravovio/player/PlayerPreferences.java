/*
 * Reads and writes the player's definition, decoder and gapless settings in one named LocalStore
 * group, falling back to 0, 0 and false when nothing has been saved.
 */
package com.bravovio.player;

import com.bravovio.util.LocalStore;

public class PlayerPreferences {
    private static final String KEY_PLAYER_GAPLESS = "player_gapless";
    private static final String KEY_PLAYER_DEFINITION = "player_definition";
    private static final String KEY_PLAYER_DECODER = "player_decoder";
    /**
     * All three keys share this group name, so renaming it or a key leaves values saved under the
     * old name unread.
     */
    private static final String PREFERENCE_PLAYING = "truecolor_player_preference";

    public static int getPlayerDefinition() {
        return LocalStore.getInt(PREFERENCE_PLAYING, KEY_PLAYER_DEFINITION, 0);
    }

    public static void setPlayerDefinition(int definition) {
        LocalStore.putInt(PREFERENCE_PLAYING, KEY_PLAYER_DEFINITION, definition);
    }

    public static void setGaplessEnabled(boolean enabled) {
        LocalStore.putBoolean(PREFERENCE_PLAYING, KEY_PLAYER_GAPLESS, enabled);
    }

    public static boolean isGaplessEnabled() {
        return LocalStore.getBoolean(PREFERENCE_PLAYING, KEY_PLAYER_GAPLESS, false);
    }

    public static int getPlayerDecoder() {
        return LocalStore.getInt(PREFERENCE_PLAYING, KEY_PLAYER_DECODER, 0);
    }

    public static void setPlayerDecoder(int decode) {
        LocalStore.putInt(PREFERENCE_PLAYING, KEY_PLAYER_DECODER, decode);
    }
}
