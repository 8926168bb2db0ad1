package com.bravovio.player;

/**
 * The player settings a playback screen reads and changes, kept in PlayerPreferences.
 */
public class PlayerManager {
    private static PlayerManager instance;

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public int getDefinition() {
        return PlayerPreferences.getPlayerDefinition();
    }

    public void setDefinition(int definition) {
        PlayerPreferences.setPlayerDefinition(definition);
    }

    public int getDecodeMode() {
        return PlayerPreferences.getPlayerDecoder();
    }

    public void setDecodeMode(int mode) {
        PlayerPreferences.setPlayerDecoder(mode);
    }

    /**
     * Auto mode joins the segments of a video into one gapless stream.
     */
    public boolean isAutoMode() {
        return PlayerPreferences.isGaplessEnabled();
    }
}
