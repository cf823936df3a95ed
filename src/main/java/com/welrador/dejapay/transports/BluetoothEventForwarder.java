/*
 * Bridges connection events to one BluetoothTransportTask. Data from the task's mac is decoded
 * with the task's charset and stored as its response. A status drop to None stores an empty
 * response. Either event releases the task's latch, waking its waiting thread; events for other
 * addresses are only logged.
 */
package com.welrador.dejapay.transports;

import com.welrador.dejapay.IDejaPayLogger;

import java.util.concurrent.CountDownLatch;

class BluetoothEventForwarder implements IBluetoothService.IBluetoothListener {
    final BluetoothTransportTask requestTask;

    BluetoothEventForwarder(BluetoothTransportTask task) {
        this.requestTask = task;
    }

    @Override
    public void onReadData(String address, byte[] data) {
        String response = new String(data, this.requestTask.charset);
        IDejaPayLogger logger = this.requestTask.logger;
        logger.d("[MAC=%s] Bluetooth onReadData = %s", address, response);
        if (address.equals(this.requestTask.mac)) {
            this.requestTask.response = response;
            // Copied to a local because the task sets latch to null from its own thread when it
            // finishes.
            CountDownLatch latch = requestTask.latch;
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    @Override
    public void onUpdatedStatus(String address, IBluetoothService.BluetoothStatus status) {
        IDejaPayLogger logger = this.requestTask.logger;
        logger.d(
                "[MAC=%s] Bluetooth updated status: %s", address, status.name());
        if (address.equals(requestTask.mac)) {
            if (status == IBluetoothService.BluetoothStatus.None) {
                // An empty response lets the task end at once with an invalid-response error
                // instead of waiting out the timeout.
                requestTask.response = "";
                CountDownLatch latch = requestTask.latch;
                if (latch != null) {
                    latch.countDown();
                }
            }
        }
    }
}
