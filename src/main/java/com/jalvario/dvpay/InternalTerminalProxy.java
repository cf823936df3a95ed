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

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    public InternalTerminalProxy(IBinder binder) {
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
            // The map is rebuilt with this class's loader, which must be able to load any value
            // types the service put in it.
            return reply.readHashMap(InternalTerminalProxy.class.getClassLoader());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void sendTransaction(String request, IInternalTerminalCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IInternalTerminal.DESCRIPTOR);
            data.writeString(request);
            // Writes the callback as a binder, or a null binder when the callback is null, so the
            // service can call it back across processes.
            data.writeStrongInterface(callback);
            this.binder.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
