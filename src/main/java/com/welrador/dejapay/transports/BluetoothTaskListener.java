/*
 * Relays Bluetooth service events into the BluetoothSendTask it wraps. Incoming bytes become the
 * task's response, and a status of None becomes an empty response; either one releases the task's
 * waiting latch. Events for any other MAC are only logged.
 */
package com.welrador.dejapay.transports;

import java.util.concurrent.CountDownLatch;

public final class BluetoothTaskListener implements IBluetoothService.IBluetoothListener {

    public final BluetoothSendTask task;

    public BluetoothTaskListener(BluetoothSendTask task) {
        this.task = task;
    }

    @Override
    public void onReadData(String mac, byte[] data) {
        // Decodes with the task's charset, which its constructor sets to UTF-8, the same charset
        // the request is encoded with.
        String reply = new String(data, task.charset);

        task.logger.d("[MAC=%s] Bluetooth onReadData = %s", mac, reply);

        // The MAC comparison is exact and case-sensitive, unlike removeDevice in
        // BluetoothTransport.
        if (mac.equals(task.mac)) {
            // The response is stored before countDown, so the thread released from await sees it.
            task.response = reply;
            CountDownLatch latch = task.responseLatch;
            // The latch is null when no request is waiting, because the task clears it in a
            // finally block; late data is then kept but wakes nothing.
            if (latch != null) latch.countDown();
        }
    }

    @Override
    public void onUpdatedStatus(String mac, IBluetoothService.BluetoothStatus status) {
        task.logger.d("[MAC=%s] Bluetooth updated status: %s", mac, status.name());
        // an empty response releases the waiting task when the link is gone
        if (mac.equals(task.mac) && status == IBluetoothService.BluetoothStatus.None) {
            // The task treats this empty string as JalvarioInvalidResponseException, not as a
            // reply.
            task.response = "";
            CountDownLatch latch = task.responseLatch;
            if (latch != null) latch.countDown();
        }
    }
}
