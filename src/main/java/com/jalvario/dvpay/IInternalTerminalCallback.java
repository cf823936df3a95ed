/*
 * Defines the reply channel for dvpay transactions: a Binder interface with onResponse(String), a
 * no-op Default, a Stub that the receiving side extends, and asInterface, which wraps a foreign
 * binder in InternalTerminalCallbackProxy. The caller of sendTransaction implements Stub and
 * passes it along as a binder. The service then calls onResponse on the proxy it gets back, which
 * sends code 1 with the string.
 */
package com.jalvario.dvpay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInternalTerminalCallback extends IInterface {
    String DESCRIPTOR = "com.jalvario.dvpay.IInternalTerminalCallback";

    void onResponse(String str) throws RemoteException;

    public static class Default implements IInternalTerminalCallback {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.jalvario.dvpay.IInternalTerminalCallback
        public void onResponse(String str) throws RemoteException {
        }
    }

    public static abstract class Stub extends Binder implements IInternalTerminalCallback {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, IInternalTerminalCallback.DESCRIPTOR);
        }

        /**
         * A null binder gives a null result, which is how a missing callback reaches
         * sendTransaction.
         */
        public static IInternalTerminalCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IInternalTerminalCallback.DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof IInternalTerminalCallback)) {
                return (IInternalTerminalCallback) queryLocalInterface;
            }
            return new InternalTerminalCallbackProxy(iBinder);
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // The token check applies only to codes 1 through IBinder.LAST_CALL_TRANSACTION.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface(IInternalTerminalCallback.DESCRIPTOR);
            }
            // IBinder.INTERFACE_TRANSACTION replies with the descriptor so the caller can confirm
            // what the binder implements.
            if (i == 1598968902) {
                parcel2.writeString(IInternalTerminalCallback.DESCRIPTOR);
                return true;
            } else if (i == 1) {
                onResponse(parcel.readString());
                parcel2.writeNoException();
                return true;
            } else {
                return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }
}
