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

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this.binder;
    }

    public AuraInternalTerminalProxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    @Override // com.jalvario.aura.app.IInternalTerminal
    public Map getParameters() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken(IInternalTerminal.DESCRIPTOR);
            this.binder.transact(1, obtain, obtain2, 0);
            obtain2.readException();
            return obtain2.readHashMap(AuraInternalTerminalProxy.class.getClassLoader());
        } finally {
            // Both parcels come from a pool and are returned here even when transact or
            // readException throws.
            obtain2.recycle();
            obtain.recycle();
        }
    }
}
