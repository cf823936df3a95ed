/*
 * Manages one Bluetooth link to a single device address. connect opens a socket through
 * RfcommConnector, offering the serial-port and a custom UUID, then starts a
 * ConnectionThread that polls for incoming bytes. Status moves from None to Connecting to
 * Connected, and back to None on failure or disconnect; each change goes to the listener with the
 * address. The poll thread batches incoming bytes into one onReadData call, while sendBytes writes
 * straight to the socket's output stream on the caller's thread.
 */
package com.welrador.dejapay.transports;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.welrador.dejapay.FakeLogger;
import com.welrador.dejapay.IDejaPayLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

class BluetoothDeviceConnection {
    /**
     * The standard Serial Port Profile UUID.
     */
    private static final UUID serialPortUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final UUID customUuid = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
    private final BluetoothAdapter adapter;
    private final String address;
    private ConnectionThread connection;
    private IBluetoothService.BluetoothStatus status = IBluetoothService.BluetoothStatus.None;
    private IBluetoothService.IBluetoothListener listener;
    private IDejaPayLogger logger;

    public BluetoothDeviceConnection(String address, BluetoothAdapter adapter) {
        this.address = address;
        this.adapter = adapter;
        // Stays in use until setLogger replaces it.
        logger = new FakeLogger();
    }

    public boolean connect() {
        // Returns true for Connecting as well as Connected, so repeated calls never open a second
        // socket.
        if (status != IBluetoothService.BluetoothStatus.None) {
            return true;
        }
        try {
            setStatus(IBluetoothService.BluetoothStatus.Connecting);
            BluetoothDevice device = this.adapter.getRemoteDevice(address);
            final Connection socket = new RfcommConnector(
                    device,
                    Arrays.asList(serialPortUuid, customUuid))
                    .connect();
            connection = new ConnectionThread(socket);
            // If the socket's streams could not be obtained, the thread is dropped without
            // starting and status returns to None.
            if (connection.isInitialized()) {
                connection.start();
                setStatus(IBluetoothService.BluetoothStatus.Connected);
                return true;
            }
            connection = null;
            setStatus(IBluetoothService.BluetoothStatus.None);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(IBluetoothService.BluetoothStatus.None);
        }
        return false;
    }

    public synchronized boolean sendBytes(byte[] data) throws InterruptedException {
        try {
            if (connection == null) {
                // A missing connection is reported by throwing, while a failed write returns
                // false, so callers see the two cases differently.
                throw new InterruptedException();
            }
            connection.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized void disconnect() {
        // Status becomes None before the socket closes, so the listener hears of the disconnect
        // first.
        setStatus(IBluetoothService.BluetoothStatus.None);
        if (connection != null) {
            connection.cancel();
            connection = null;
        }
    }

    public void setStatus(IBluetoothService.BluetoothStatus status) {
        this.status = status;
        if (listener != null) {
            listener.onUpdatedStatus(address, status);
        }
    }

    public void setListener(IBluetoothService.IBluetoothListener listener) {
        this.listener = listener;
    }

    private class ConnectionThread extends Thread {
        private final Connection socket;
        private final InputStream inputStream;
        private final OutputStream outputStream;
        /**
         * Set by cancel from another thread; run checks it once per poll.
         */
        private boolean cancelled = false;

        public ConnectionThread(Connection socket) {
            this.socket = socket;
            // Stream errors are caught so the constructor never throws; null streams are how
            // isInitialized reports the failure.
            InputStream instream = null;
            OutputStream outstream = null;
            try {
                instream = this.socket.getInputStream();
                outstream = this.socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
                logger.e(e,"BT ConnectionThread: Input/Output sockets not available");
            }
            inputStream = instream;
            outputStream = outstream;
        }

        public boolean isInitialized() {
            boolean inited = inputStream != null && outputStream != null;
            logger.d("BT ConnectionThread: Is initialized: %s", inited ? "YES" : "NO");
            return inited;
        }

        // Polls the socket and delivers collected bytes once no more data arrives.
        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while (true) {
                if (cancelled) {
                    logger.d("BT ConnectionThread: Stopped Bluetooth connection thread.");
                    return;
                }
                int readBytes = 0;
                try {
                    // Reads only when bytes are reported ready, so read does not block and the
                    // loop keeps reaching the cancel check.
                    if (inputStream.available() > 0) {
                        logger.d("BT ConnectionThread: Available bytes %d in sockets",
                                inputStream.available());
                        readBytes = inputStream.read(buffer);
                        baos.write(buffer, 0, readBytes);
                    }
                    // A reply ends at the first poll that reads nothing after some data. For
                    // example, 1500 bytes ready at once are read as 1024 then 476, and the
                    // following empty poll delivers all 1500 together.
                    if (readBytes == 0 && baos.size() > 0) {
                        logger.d("BT ConnectionThread: %d received bytes from socket", baos.size());
                        if (listener != null) {
                            listener.onReadData(address, baos.toByteArray());
                        }
                        baos = new ByteArrayOutputStream();
                    }
                    // A sender that pauses longer than this sleep between bytes has its reply
                    // split into two onReadData calls.
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.e(e,"BT ConnectionThread: Failed read data from socket");
                    // A lost link closes the socket and resets the status, so connect opens a new one.
                    if (!cancelled) disconnect();
                    break;
                }
            }
        }

        public void write(byte[] bytes) throws IOException {
            logger.d("BT ConnectionThread: Write data with size = %d", bytes.length);
            outputStream.write(bytes);
        }

        public void cancel() {
            logger.d("BT ConnectionThread: Canceling connection");
            cancelled = true;
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
                logger.e(e,"BT ConnectionThread: failed cancel");
            }
        }
    }

    public IBluetoothService.BluetoothStatus getStatus() {
        return status;
    }

    public String getAddress() {
        return address;
    }

    public void setLogger(IDejaPayLogger logger) {
        this.logger = logger;
    }
}
