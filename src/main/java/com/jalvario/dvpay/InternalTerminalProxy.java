/*
 * Client side of the dvpay IInternalTerminal. Each method writes the interface token and its
 * arguments into a pooled parcel, sends it through the held binder with the code the Stub expects,
 * and rethrows any exception the remote side reported.
 */
package com.jalvario.dvpay;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public final class InternalTerminalProxy implements IInternalTerminal {
    public final IBinder binder;

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this.binder;
    }

    public InternalTerminalProxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    @Override // com.jalvario.dvpay.IInternalTerminal
    public Map getParameters() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken(IInternalTerminal.DESCRIPTOR);
            this.binder.transact(1, obtain, obtain2, 0);
            obtain2.readException();
            // The map is rebuilt with this class's loader, which must be able to load any value
            // types the service put in it.
            return obtain2.readHashMap(InternalTerminalProxy.class.getClassLoader());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override // com.jalvario.dvpay.IInternalTerminal
    public void sendTransaction(String str, IInternalTerminalCallback iInternalTerminalCallback) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken(IInternalTerminal.DESCRIPTOR);
            obtain.writeString(str);
            // Writes the callback as a binder, or a null binder when the callback is null, so the
            // service can call it back across processes.
            obtain.writeStrongInterface(iInternalTerminalCallback);
            this.binder.transact(2, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }
}
