/*
 * Opens an RFCOMM link to a device: each UUID is tried in order with a socket made for that
 * service record, and when none connects the hidden channel-1 socket of BluetoothRfcommConnection
 * is the last try. connect returns the first Connection that connected and throws IOException
 * when none did.
 */
package com.welrador.dejapay.transports;

import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

public final class RfcommConnector {
    public final BluetoothDevice device;
    public final List<UUID> uuids;

    public RfcommConnector(BluetoothDevice device, List<UUID> uuids) {
        this.device = device;
        this.uuids = uuids;
    }

    public Connection connect() throws IOException {
        IOException failure = null;
        for (UUID uuid : uuids) {
            BluetoothSocketConnection connection = null;
            try {
                connection = new BluetoothSocketConnection(device.createRfcommSocketToServiceRecord(uuid));
                connection.connect();
                return connection;
            } catch (IOException e) {
                failure = e;
                closeQuietly(connection);
            }
        }
        BluetoothRfcommConnection fallback = null;
        try {
            fallback = new BluetoothRfcommConnection(device.createRfcommSocketToServiceRecord(uuids.get(0)));
            fallback.connect();
            return fallback;
        } catch (ConnectionException | IOException | RuntimeException e) {
            closeQuietly(fallback);
            throw new IOException("Could not connect to " + device.getAddress(), failure != null ? failure : e);
        }
    }

    private static void closeQuietly(Connection connection) {
        if (connection == null) return;
        try {
            connection.close();
        } catch (IOException ignore) {
        }
    }
}
