/*
 * Used by the service to deliver a transaction's response string. onResponse packs the token and
 * string, sends code 1 to the caller's binder, and rethrows any reported remote exception.
 */
package com.jalvario.dvpay;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class InternalTerminalCallbackProxy implements IInternalTerminalCallback {
    public final IBinder binder;

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    public InternalTerminalCallbackProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onResponse(String response) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(IInternalTerminalCallback.DESCRIPTOR);
            data.writeString(response);
            // Flags 0 makes this a blocking call that waits for the receiver's onResponse to
            // finish.
            this.binder.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
