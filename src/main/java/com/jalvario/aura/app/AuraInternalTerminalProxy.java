/*
 * Client side of the aura IInternalTerminal. getParameters writes the interface token, sends
 * transaction code 1 through the held binder and reads back the map the Stub wrote, rethrowing any
 * exception the remote side reported.
 */
package com.jalvario.aura.app;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public final class AuraInternalTerminalProxy implements IInternalTerminal {
    public final IBinder binder;

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    public AuraInternalTerminalProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public Map getParameters() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IInternalTerminal.DESCRIPTOR);
            this.binder.transact(1, data, reply, 0);
            reply.readException();
            return reply.readHashMap(AuraInternalTerminalProxy.class.getClassLoader());
        } finally {
            // Both parcels come from a pool and are returned here even when transact or
            // readException throws.
            reply.recycle();
            data.recycle();
        }
    }
}
