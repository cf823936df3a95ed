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
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.jalvario.aura.app.IInternalTerminal
        public Map getParameters() throws RemoteException {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IInternalTerminal {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, IInternalTerminal.DESCRIPTOR);
        }

        public static IInternalTerminal asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // Returns the object itself when caller and service share a process, so no parceling
            // happens.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IInternalTerminal.DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof IInternalTerminal)) {
                return (IInternalTerminal) queryLocalInterface;
            }
            return new AuraInternalTerminalProxy(iBinder);
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Only user call codes, 1 through IBinder.LAST_CALL_TRANSACTION, must start with the
            // interface token; system codes skip the check.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface(IInternalTerminal.DESCRIPTOR);
            }
            // IBinder.INTERFACE_TRANSACTION answers a descriptor query.
            if (i == 1598968902) {
                parcel2.writeString(IInternalTerminal.DESCRIPTOR);
                return true;
            } else if (i == 1) {
                Map parameters = getParameters();
                parcel2.writeNoException();
                parcel2.writeMap(parameters);
                return true;
            } else {
                return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }
}
