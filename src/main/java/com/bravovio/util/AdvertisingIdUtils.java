/*
 * Reads the advertising id by binding to the advertising-id service of the Google Play services
 * package and using raw Binder transactions. getAdvertisingIdInfo refuses the main thread and
 * checks that the package is installed. It then binds with a Connection whose one-slot queue
 * passes the binder from the callback to the waiting caller. Transaction 1 returns the id and
 * transaction 2 the tracking flag. Any failure, or a wait over ten seconds, gives null, and the
 * service is unbound once the bind has been tried.
 */
package com.bravovio.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from the Google Play services advertising-id service. Blocks, so it
 * must not run on the main thread; gives null when the service is not on the device.
 */
public class AdvertisingIdUtils {
	private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
	private static final String SERVICE_PACKAGE = "com.google.android.gms";
	private static final String SERVICE_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	public static class AdvertisingIdInfo {
		private final String id;
		private final boolean limitAdTrackingEnabled;

		AdvertisingIdInfo(String id, boolean limitAdTrackingEnabled) {
			this.id = id;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}

	private static class Connection implements ServiceConnection {
		/**
		 * Capacity 1: only the first binder is kept, and offer drops later ones instead of
		 * blocking the callback.
		 */
		final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binders.offer(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) {
		// The binder is delivered through the main thread, so waiting for it there could not
		// finish; a main-thread call gives null at once.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return null;
		}
		try {
			// Throws when the package is missing, which gives null before any bind.
			context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
		} catch (Exception e) {
			return null;
		}
		Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
		Connection connection = new Connection();
		try {
			if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
				return null;
			}
			// Waits up to ten seconds for onServiceConnected; null means no binder arrived in
			// time.
			IBinder binder = connection.binders.poll(10, TimeUnit.SECONDS);
			if (binder == null) {
				return null;
			}
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(SERVICE_INTERFACE);
				binder.transact(1, data, reply, 0);
				// Rethrows an exception the service reported, which the outer catch turns into
				// null.
				reply.readException();
				String id = reply.readString();
				// A fresh pair of parcels is taken for the second call, and the finally block
				// recycles whichever pair is current.
				data.recycle();
				reply.recycle();
				data = Parcel.obtain();
				reply = Parcel.obtain();
				data.writeInterfaceToken(SERVICE_INTERFACE);
				// The second call takes one int argument, written as 1. A non-zero int in its
				// reply means limit ad tracking is on.
				data.writeInt(1);
				binder.transact(2, data, reply, 0);
				reply.readException();
				return new AdvertisingIdInfo(id, reply.readInt() != 0);
			} finally {
				data.recycle();
				reply.recycle();
			}
		} catch (Exception e) {
			return null;
		} finally {
			try {
				// Unbinding a connection that never bound throws IllegalArgumentException, which
				// is ignored so the result stands.
				context.unbindService(connection);
			} catch (IllegalArgumentException ignored) {
			}
		}
	}
}
