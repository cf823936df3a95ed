/*
 * Declares a Binder interface with one call, getParameters, together with the pieces that carry it
 * between processes. Default returns null for everything. Stub is the service side: it registers
 * the descriptor in its constructor and unpacks incoming transactions in onTransact. asInterface
 * gives callers either the local Stub or an AuraInternalTerminalProxy that sends the same
 * transaction code, so Stub and proxy must agree on the descriptor string and on code 1 for
 * getParameters.
 */
package com.jalvario.aura.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IInternalTerminal extends IInterface {
    String DESCRIPTOR = "com.jalvario.aura.app.IInternalTerminal";

    Map getParameters() throws RemoteException;

    public static class Default implements IInternalTerminal {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public Map getParameters() throws RemoteException {
            return null;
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
            // Returns the object itself when caller and service share a process, so no parceling
            // happens.
            IInterface localInterface = binder.queryLocalInterface(IInternalTerminal.DESCRIPTOR);
            if (localInterface != null && (localInterface instanceof IInternalTerminal)) {
                return (IInternalTerminal) localInterface;
            }
            return new AuraInternalTerminalProxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes, 1 through IBinder.LAST_CALL_TRANSACTION, must start with the
            // interface token; system codes skip the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(IInternalTerminal.DESCRIPTOR);
            }
            // IBinder.INTERFACE_TRANSACTION answers a descriptor query.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(IInternalTerminal.DESCRIPTOR);
                return true;
            } else if (code == 1) {
                Map parameters = getParameters();
                reply.writeNoException();
                reply.writeMap(parameters);
                return true;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
