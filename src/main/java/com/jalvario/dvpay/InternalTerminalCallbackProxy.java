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

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this.binder;
    }

    public InternalTerminalCallbackProxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    @Override // com.jalvario.dvpay.IInternalTerminalCallback
    public void onResponse(String str) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken(IInternalTerminalCallback.DESCRIPTOR);
            obtain.writeString(str);
            // Flags 0 makes this a blocking call that waits for the receiver's onResponse to
            // finish.
            this.binder.transact(1, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }
}
