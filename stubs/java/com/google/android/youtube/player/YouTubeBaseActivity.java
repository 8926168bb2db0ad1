// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which needs the
// YouTube app on the device and can't be had here; it stands in for a device that has the app.
// Plain: the host activity of a YouTubePlayerView.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
