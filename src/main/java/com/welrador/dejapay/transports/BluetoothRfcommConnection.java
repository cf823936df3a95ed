/*
 * Connection that does not use the given socket for I/O and instead opens a second RFCOMM socket
 * to the same remote device; connect, close and both streams all go to that second socket.
 */
package com.welrador.dejapay.transports;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public final class BluetoothRfcommConnection extends BluetoothSocketConnection {
    public final BluetoothSocket rfcommSocket;

    public BluetoothRfcommConnection(BluetoothSocket socket) throws ConnectionException {
        super(socket);
        try {
            // Opens an RFCOMM socket on channel 1 through the device's hidden createRfcommSocket(int)
            Method m = this.socket.getRemoteDevice().getClass().getMethod("createRfcommSocket", int.class);
            rfcommSocket = (BluetoothSocket) m.invoke(this.socket.getRemoteDevice(), 1);
        } catch (Exception e) {
            // Any failure to find or call the method, or a result that is not a socket, surfaces
            // as ConnectionException, so no half-built object is returned.
            throw new ConnectionException(e);
        }
    }

    @Override
    public final InputStream getInputStream() throws IOException {
        return this.rfcommSocket.getInputStream();
    }

    @Override
    public final OutputStream getOutputStream() throws IOException {
        return this.rfcommSocket.getOutputStream();
    }

    @Override
    public final void connect() throws IOException {
        this.rfcommSocket.connect();
    }

    @Override
    public final void close() throws IOException {
        this.rfcommSocket.close();
    }
}
