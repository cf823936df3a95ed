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

    void onResponse(String response) throws RemoteException;

    public static class Default implements IInternalTerminalCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onResponse(String response) throws RemoteException {
        }
    }

    public static abstract class Stub extends Binder implements IInternalTerminalCallback {
        @Override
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
        public static IInternalTerminalCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(IInternalTerminalCallback.DESCRIPTOR);
            if (localInterface != null && (localInterface instanceof IInternalTerminalCallback)) {
                return (IInternalTerminalCallback) localInterface;
            }
            return new InternalTerminalCallbackProxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token check applies only to codes 1 through IBinder.LAST_CALL_TRANSACTION.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(IInternalTerminalCallback.DESCRIPTOR);
            }
            // IBinder.INTERFACE_TRANSACTION replies with the descriptor so the caller can confirm
            // what the binder implements.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(IInternalTerminalCallback.DESCRIPTOR);
                return true;
            } else if (code == 1) {
                onResponse(data.readString());
                reply.writeNoException();
                return true;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
