/*
 * Declares a Binder interface for fetching terminal parameters and for sending a transaction
 * string together with a callback for the reply. Stub unpacks incoming calls by code, 1 for
 * getParameters and 2 for sendTransaction. asInterface returns either the local object or an
 * InternalTerminalProxy that writes the same codes and argument order. The callback travels as a
 * binder, so the service answers through IInternalTerminalCallback rather than through this call's
 * return value.
 */
package com.jalvario.dvpay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IInternalTerminal extends IInterface {
    String DESCRIPTOR = "com.jalvario.dvpay.IInternalTerminal";

    Map getParameters() throws RemoteException;

    void sendTransaction(String request, IInternalTerminalCallback callback) throws RemoteException;

    public static class Default implements IInternalTerminal {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public Map getParameters() throws RemoteException {
            return null;
        }

        @Override
        public void sendTransaction(String request, IInternalTerminalCallback callback) throws RemoteException {
        }
    }

    public static abstract class Stub extends Binder implements IInternalTerminal {
        @Override
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, IInternalTerminal.DESCRIPTOR);
        }

        public static IInternalTerminal asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(IInternalTerminal.DESCRIPTOR);
            if (localInterface != null && (localInterface instanceof IInternalTerminal)) {
                return (IInternalTerminal) localInterface;
            }
            return new InternalTerminalProxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Calls in the user code range must carry this descriptor as their token, otherwise
            // enforceInterface throws.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(IInternalTerminal.DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(IInternalTerminal.DESCRIPTOR);
                return true;
            } else if (code == 1) {
                Map parameters = getParameters();
                reply.writeNoException();
                reply.writeMap(parameters);
                return true;
            } else if (code == 2) {
                // Arguments are read in the order the proxy wrote them, the string first and then
                // the callback binder; a null binder gives a null callback.
                sendTransaction(data.readString(), IInternalTerminalCallback.Stub.asInterface(data.readStrongBinder()));
                // sendTransaction returns nothing, so the reply parcel carries only the
                // no-exception marker.
                reply.writeNoException();
                return true;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
