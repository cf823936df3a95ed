/*
 * Holds the streams of one open Bluetooth link and polls its input until canceled. Bytes that
 * arrive together are collected and handed, as one reply, to the connection's listener once a
 * poll finds nothing more.
 */
package com.welrador.dejapay.transports;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ConnectionThread extends Thread {
    public final BluetoothConnection bluetoothConnection;
    public final Connection connection;
    public final InputStream inputStream;
    public final OutputStream outputStream;
    /**
     * Set by BluetoothConnection.cancel from another thread; run checks it once per poll.
     */
    public volatile boolean canceled = false;

    public ConnectionThread(BluetoothConnection bluetoothConnection, Connection connection) {
        this.bluetoothConnection = bluetoothConnection;
        this.connection = connection;
        // Null streams tell BluetoothConnection.connect that the link is not usable.
        InputStream instream = null;
        OutputStream outstream = null;
        try {
            instream = connection.getInputStream();
            outstream = connection.getOutputStream();
        } catch (IOException e) {
            bluetoothConnection.logger.e(e, "BT ConnectionThread: Input/Output sockets not available");
        }
        inputStream = instream;
        outputStream = outstream;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        while (!canceled) {
            try {
                int readBytes = 0;
                if (inputStream.available() > 0) {
                    readBytes = inputStream.read(buffer);
                    received.write(buffer, 0, readBytes);
                }
                if (readBytes <= 0 && received.size() > 0) {
                    bluetoothConnection.logger.d("BT ConnectionThread: %d received bytes from socket", received.size());
                    IBluetoothService.IBluetoothListener listener = bluetoothConnection.listener;
                    if (listener != null) {
                        listener.onReadData(bluetoothConnection.address, received.toByteArray());
                    }
                    received = new ByteArrayOutputStream();
                }
                // A sender that pauses longer than this between bytes has its reply split in two.
                Thread.sleep(500);
            } catch (Exception e) {
                if (!canceled) {
                    bluetoothConnection.logger.e(e, "BT ConnectionThread: Failed read data from socket");
                    // A lost link is closed and its status reset, so the next connect opens a new one.
                    bluetoothConnection.cancel();
                }
                break;
            }
        }
        bluetoothConnection.logger.d("BT ConnectionThread: Stopped Bluetooth connection thread.");
    }
}
