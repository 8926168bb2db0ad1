package cn.braletor.truecolor;

/**
 * Receives the stream url P2pController resolves for a channel: a local P2P proxy url, the
 * server's url as given, or null when it cannot be played.
 */
public interface CibnUrlCallback {
	void onUrlResolved(String url);
}
