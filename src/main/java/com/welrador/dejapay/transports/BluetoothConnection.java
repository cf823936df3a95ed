/*
 * Manages one Bluetooth link to a device address: connect opens it through an RfcommConnector
 * given the two UUIDs, starts a ConnectionThread that holds the streams, and reports each status
 * change to the optional listener. write sends bytes through that thread's output stream, and
 * cancel closes the link and resets the status so that connect can run again. Status moves from
 * None to Connecting to Connected, or back to None on any failure.
 */
package com.welrador.dejapay.transports;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.welrador.dejapay.FakeLogger;
import com.welrador.dejapay.IDejaPayLogger;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public final class BluetoothConnection {

    public static final UUID APP_UUID = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final String address;
    public final BluetoothAdapter adapter;
    public IBluetoothService.IBluetoothListener listener;
    /**
     * None means there is no link, and it is the only state in which connect does any work.
     */
    public IBluetoothService.BluetoothStatus status = IBluetoothService.BluetoothStatus.None;
    
    public ConnectionThread connectionThread;

    public IDejaPayLogger logger;

    public BluetoothConnection(String address, BluetoothAdapter adapter) {
        this.address = address;
        this.adapter = adapter;
        logger = new FakeLogger();
    }

    public final boolean connect() {
        // A second call while Connecting or Connected returns true without opening another link.
        if (status != IBluetoothService.BluetoothStatus.None) {
            return true;
        }

        try {
            status = IBluetoothService.BluetoothStatus.Connecting;

            if (listener != null) {
                listener.onUpdatedStatus(address, status);
            }

            BluetoothDevice remoteDevice = adapter.getRemoteDevice(address);
            Connection connection = new RfcommConnector(remoteDevice, Arrays.asList(SPP_UUID, APP_UUID)).connect();
            
            connectionThread = new ConnectionThread(this, connection);
            
            // The thread is started only when it obtained both streams; otherwise it is dropped
            // and the status goes back to None.
            boolean isInitialized = connectionThread.inputStream != null && connectionThread.outputStream != null;
            logger.d("BT ConnectionThread: Is initialized: %s", (isInitialized ? "YES" : "NO"));
            if (isInitialized) {
                connectionThread.start();

                status = IBluetoothService.BluetoothStatus.Connected;
                if (listener != null) {
                    listener.onUpdatedStatus(address, status);
                }

                return true;
            } else {
                connectionThread = null;

                status = IBluetoothService.BluetoothStatus.None;
                if (listener != null) {
                    listener.onUpdatedStatus(address, status);
                }
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();

            status = IBluetoothService.BluetoothStatus.None;
            if (listener != null) {
                listener.onUpdatedStatus(address, status);
            }
            return false;
        }
    }

    public final synchronized void write(byte[] data) throws InterruptedException {
        ConnectionThread localThread;
        try {
            localThread = connectionThread;
            if (localThread == null) {
                // With no thread there is no link, so callers get InterruptedException instead of
                // a write.
                throw new InterruptedException();
            }

            localThread.bluetoothConnection.logger.d("BT ConnectionThread: Write data with size = %d", data.length);
            localThread.outputStream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write reaches the caller like a missing link.
            throw new InterruptedException(e.toString());
        }
    }
    public final synchronized void cancel() {
        // Status is reset and reported before the link is closed, so listeners learn of the cancel
        // even if closing fails.
        status = IBluetoothService.BluetoothStatus.None;
        if (listener != null) {
            listener.onUpdatedStatus(address, status);
        }

        ConnectionThread localThread = connectionThread;
        if (localThread != null) {
            localThread.bluetoothConnection.logger.d("BT ConnectionThread: Canceling connection");
            localThread.canceled = true;
            try {
                localThread.connection.close();
            } catch (IOException e) {
                e.printStackTrace();
                localThread.bluetoothConnection.logger.e(e, "BT ConnectionThread: failed cancel");
            }

            // Clearing the thread makes later writes throw InterruptedException until connect
            // builds a new one.
            connectionThread = null;
        }
    }
}
