// Stand-in for the YouTube Android Player API (see YouTubeBaseActivity): why a player could not be
// made. As on a device with the YouTube app, this stand-in always makes one, so it names no reason.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
