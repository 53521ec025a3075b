/*
 * Client side of a Binder interface that asks another process for a device identifier and whether
 * that lookup is supported. Stub.asInterface turns a raw IBinder into an IDeviceIdService. A
 * same-process implementation is returned directly; otherwise a Proxy wraps the binder. Each proxy
 * call writes the interface token, makes a synchronous transaction with a fixed code, rethrows any
 * remote exception, then reads the reply.
 */
package app.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IDeviceIdService This interface includes functions to get device id from the
 * device id service
 * 
 */
public interface IDeviceIdService extends IInterface
{
    public abstract class Stub extends Binder implements IDeviceIdService
    {
        /**
         * A null binder gives null. The local lookup uses the same descriptor the proxy writes as
         * its token, so an in-process implementation is used without any marshalling.
         */
        public static IDeviceIdService asInterface(IBinder b)
        {
            if(b == null)
            {
                return null;
            }
            IInterface iface = b
                    .queryLocalInterface("org.repackage.com.zui.deviceidservice.IDeviceidInterface");
            if((iface != null) && (iface instanceof IDeviceIdService))
            {
                return (IDeviceIdService)iface;
            }
            // A new Proxy is made on every call; proxies share no state beyond the binder they
            // wrap.
            return new Proxy(b);
        }

        private static class Proxy implements IDeviceIdService
        {
            private IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public String getDeviceId() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    // The descriptor goes first, as the standard AIDL protocol expects the
                    // receiving side to check before reading arguments.
                    _data.writeInterfaceToken("org.repackage.com.zui.deviceidservice.IDeviceidInterface");
                    // Code 1 selects getDeviceId. Flag 0 makes the call block until the reply is
                    // filled.
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply, so a failure never
                    // reaches readString.
                    _reply.readException();
                    return _reply.readString();
                }
                finally
                {
                    // Running in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            @Override
            public boolean isSupported() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                	_data.writeInterfaceToken("org.repackage.com.zui.deviceidservice.IDeviceidInterface");
                    // Code 3 selects isSupported. The reply carries an int, and any nonzero value
                    // reads as true.
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    return 0 != _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public abstract String getDeviceId() throws RemoteException;

    public abstract boolean isSupported() throws RemoteException;
}
