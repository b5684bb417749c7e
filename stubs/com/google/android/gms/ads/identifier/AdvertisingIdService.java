// Stand-in for Google Play services' advertising-ID service, in the device's place. Register it with
// Robolectric (ShadowApplication.setComponentNameAndServiceForBindServiceForIntent) for the intent
// that AdvertisingIdClient binds; it answers transaction 1 with the ID it was created with.
package com.google.android.gms.ads.identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class AdvertisingIdService extends Binder
{
	public static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	private final String m_id;

	public AdvertisingIdService(String id)
	{
		m_id = id;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		if (code != IBinder.FIRST_CALL_TRANSACTION)
		{
			return super.onTransact(code, data, reply, flags);
		}
		data.enforceInterface(DESCRIPTOR);
		reply.writeNoException();
		reply.writeString(m_id);
		return true;
	}
}
