/*
 * Binds to Play services by action and package, waits up to ten seconds on a latch for the
 * connection, makes one Binder transaction carrying the interface token, reads the ID string from
 * the reply, then unbinds. The connection callback runs on the main thread and hands the binder
 * over through a one-slot array and the latch, so a call made on the main thread could only time
 * out.
 */
package com.galnenia.GalneniaActivity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising ID from Google Play services' advertising-ID service. The lookup blocks,
 * so it is called from a worker thread; any failure throws.
 */
public class AdvertisingIdClient
{
	/**
	 * The advertising ID as the service gave it.
	 */
	public static final class AdInfo
	{
		private final String advertisingId;

		AdInfo(String advertisingId)
		{
			this.advertisingId = advertisingId;
		}

		public String getId()
		{
			return advertisingId;
		}
	}

	private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";

	private static final String PACKAGE = "com.google.android.gms";

	private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	/**
	 * How long to wait for the service to connect.
	 */
	private static final long CONNECT_TIMEOUT_SECONDS = 10;

	/**
	 * getAdvertisingIdInfo
	 */
	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception
	{
		final IBinder[] service = new IBinder[1];
		final CountDownLatch connected = new CountDownLatch(1);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				service[0] = binder;
				connected.countDown();
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
			}
		};

		Intent intent = new Intent(ACTION);
		intent.setPackage(PACKAGE);
		// False means no service matched the intent, so the method throws before the try and there
		// is nothing to unbind.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
		{
			throw new IOException("Advertising-ID service is not available");
		}

		try
		{
			// Either the ten seconds ran out or the callback gave a null binder; both throw, and
			// the finally still unbinds.
			if (!connected.await(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS) || service[0] == null)
			{
				throw new IOException("Advertising-ID service did not connect");
			}

			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
				service[0].transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
				// Rethrows any exception the service wrote into the reply, before the ID string is
				// read.
				reply.readException();
				return new AdInfo(reply.readString());
			}
			finally
			{
				reply.recycle();
				data.recycle();
			}
		}
		finally
		{
			context.unbindService(connection);
		}
	}
}
