/*
 * Static entry points for the P2P module. init must run first: it sets the log flag and gives
 * ForceTV and P2pPlayer their Context. start and stop toggle MyService and, only while ForceTV
 * reports it is enabled, the P2P player; release shuts down ForceTV.
 */
package cn.braletor.truecolor;

import android.content.Context;
import android.content.Intent;

import cn.braletor.ott.ui.andr.cibnplay.p2p.ForceTV;

public class P2pController {

	public static void stop(Context context) {
		Intent intent = new Intent(context, MyService.class);
		context.stopService(intent);
		if (ForceTV.isEnabled()) {
			P2pPlayer.stopPlayer();
		}

	}

	public static void start(Context context, String chanId, String chanName,
			String userId, long startTime, int refAlg, CibnUrlCallback callback) {
		Intent intent = new Intent(context, MyService.class);
		context.startService(intent);
		if (ForceTV.isEnabled()) {
			P2pPlayer.play(chanId,chanName, userId, startTime, refAlg, callback);
		}
	}

	public static void init(Context context, boolean logFlag) {
		NetUtils.enabled=logFlag;
		
		NetUtils.log("initP2pModulle");
		ForceTV.init(context);
		
		P2pPlayer.init(context);
	}

	public static void release() {
		NetUtils.log("releaseP2pModule");
		ForceTV.release();
	}

}
