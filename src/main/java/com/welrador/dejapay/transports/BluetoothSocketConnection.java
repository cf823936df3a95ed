/*
 * Adapts a BluetoothSocket to Connection by forwarding each call unchanged to the wrapped socket.
 * The socket stays public for subclasses, as the RFCOMM variant reads its remote device from it.
 */
package com.welrador.dejapay.transports;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothSocketConnection implements Connection {
    public final BluetoothSocket socket;

    public BluetoothSocketConnection(BluetoothSocket socket) {
        this.socket = socket;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    @Override
    public void connect() throws IOException {
        socket.connect();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
