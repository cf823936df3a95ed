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

    void sendTransaction(String str, IInternalTerminalCallback iInternalTerminalCallback) throws RemoteException;

    public static class Default implements IInternalTerminal {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.jalvario.dvpay.IInternalTerminal
        public Map getParameters() throws RemoteException {
            return null;
        }

        @Override // com.jalvario.dvpay.IInternalTerminal
        public void sendTransaction(String str, IInternalTerminalCallback iInternalTerminalCallback) throws RemoteException {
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
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IInternalTerminal.DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof IInternalTerminal)) {
                return (IInternalTerminal) queryLocalInterface;
            }
            return new InternalTerminalProxy(iBinder);
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Calls in the user code range must carry this descriptor as their token, otherwise
            // enforceInterface throws.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface(IInternalTerminal.DESCRIPTOR);
            }
            if (i == 1598968902) {
                parcel2.writeString(IInternalTerminal.DESCRIPTOR);
                return true;
            } else if (i == 1) {
                Map parameters = getParameters();
                parcel2.writeNoException();
                parcel2.writeMap(parameters);
                return true;
            } else if (i == 2) {
                // Arguments are read in the order the proxy wrote them, the string first and then
                // the callback binder; a null binder gives a null callback.
                sendTransaction(parcel.readString(), IInternalTerminalCallback.Stub.asInterface(parcel.readStrongBinder()));
                // sendTransaction returns nothing, so the reply parcel carries only the
                // no-exception marker.
                parcel2.writeNoException();
                return true;
            } else {
                return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }
}
