// Stand-in for the YouTube Android Player API (see YouTubeBaseActivity): why a player could not be
// made. Only the answer this stand-in gives is here.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
