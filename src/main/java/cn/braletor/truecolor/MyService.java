package cn.braletor.truecolor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.braletor.ott.ui.andr.cibnplay.p2p.ForceTV;

/**
 * Keeps the P2P engine running while a channel plays. P2pController starts it with each play and
 * stops it with stop.
 */
public class MyService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!ForceTV.isEnabled()) {
			ForceTV.init(this);
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
