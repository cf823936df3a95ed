/*
 * Sends one request string to a Bluetooth device and waits for its reply on the AsyncTask
 * background thread. doInBackground connects through BluetoothService with a
 * BluetoothEventForwarder, strips spaces and newlines, and writes the UTF-8 bytes. It then blocks
 * on a one-count latch that the forwarder or cancel releases. The outcome is packed into a
 * BluetoothResult and passed to the ITransportCallback on the main thread.
 */
package com.welrador.dejapay.transports;

import android.os.AsyncTask;

import com.welrador.dejapay.IDejaPayLogger;
import com.welrador.dejapay.exception.JalvarioInvalidResponseException;
import com.welrador.dejapay.exception.JalvarioRequestCancelledException;
import com.welrador.dejapay.exception.JalvarioRequestTimeoutExpiredException;
import com.welrador.dejapay.exception.JalvarioThrowable;
import com.welrador.dejapay.exception.JalvarioTransportNotConnectedException;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class BluetoothTransportTask extends AsyncTask<String, Void, BluetoothTransportTask.BluetoothResult> {
    private final IBluetoothService bluetoothService;
    private final ITransportCallback callback;
    private final int timeoutSeconds;
    final String mac;
    /**
     * Package-private so that BluetoothEventForwarder can fill it in and release the latch from
     * the connection's thread.
     */
    String response;
    CountDownLatch latch;
    final Charset charset = Charset.forName("UTF-8");
    final IDejaPayLogger logger;
    private boolean cancelled = false;

    static class BluetoothResult {
        private String response;
        private JalvarioThrowable error;

        public BluetoothResult(String response, JalvarioThrowable error) {
            this.response = response;
            this.error = error;
        }

        public boolean hasError() {
            return this.error != null;
        }

        public String getResponse() {
            return response;
        }

        public JalvarioThrowable getError() {
            return error;
        }
    }

    public BluetoothTransportTask(
            IDejaPayLogger logger,
            String mac,
            IBluetoothService service,
            ITransportCallback callback,
            int timeoutSeconds) {
        this.logger = logger;
        this.mac = mac;
        this.bluetoothService = service;
        this.callback = callback;
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    protected void onPostExecute(BluetoothResult bluetoothResult) {
        // This is AsyncTask's own cancel state. cancel below does not set it, so a request stopped
        // that way still reaches onError with JalvarioRequestCancelledException.
        if (!isCancelled()) {
            if (bluetoothResult.hasError()) {
                callback.onError(bluetoothResult.getError());
                logger.e(bluetoothResult.getError(), "Sending packet via bluetooth failed");
            } else {
                callback.onResponse(bluetoothResult.getResponse());
            }
        }
    }

    @Override
    protected BluetoothResult doInBackground(String... params) {
        Charset charset = Charset.forName("UTF-8");
        final BluetoothEventForwarder eventForwarder = new BluetoothEventForwarder(this);
        // The service must be a BluetoothTransport; any other IBluetoothService fails here with
        // ClassCastException.
        boolean connected = ((BluetoothTransport) bluetoothService).connect(mac, eventForwarder);
        if (connected) {
            logger.d("[MAC=%s] Bluetooth device connected", mac);
            // Every space is removed, including ones inside values, so "<a> 1 </a>\n" is sent as
            // "<a>1</a>". Only "\n" is stripped, not "\r".
            String buffData = params[0]
                    .replace(" ", "")
                    .replace("\n", "");
            ByteBuffer byteBuffer = charset.encode(buffData);
            try {
                // Created before the write so that a fast reply finds a latch to count down.
                // Otherwise the forwarder would skip the count-down and this task would wait for
                // the full timeout.
                latch = new CountDownLatch(1);
                ((BluetoothTransport) bluetoothService).write(mac, Arrays.copyOf(byteBuffer.array(), byteBuffer.limit()));
                // released by a response, a disconnect or a cancel request
                if (latch.await(timeoutSeconds, TimeUnit.SECONDS)) {
                    // Checked first because cancel releases the latch the same way a reply does.
                    if (cancelled) {
                        logger.d("[MAC=%s] Request has been canceled", mac);
                        return new BluetoothResult(null, new JalvarioRequestCancelledException());
                    } else if (response != null && response.length() > 0) {
                        return new BluetoothResult(response, null);
                    } else {
                        return new BluetoothResult(null, new JalvarioInvalidResponseException());
                    }
                } else {
                    // On timeout the device is removed from the service before the timeout error
                    // is returned.
                    logger.d("[MAC=%s] Bluetooth sending timeout has been expired", mac);
                    ((BluetoothTransport) bluetoothService).removeDevice(mac);
                    return new BluetoothResult(null, new JalvarioRequestTimeoutExpiredException());
                }
            } catch (InterruptedException e) {
                return new BluetoothResult(null, new JalvarioThrowable(e));
            } finally {
                // Cleared so that later events and cancel calls find no latch to release.
                latch = null;
            }
        } else {
            logger.d("[MAC=%s] Bluetooth device disconnected", mac);
            return new BluetoothResult(null, new JalvarioTransportNotConnectedException());
        }
    }

    /**
     * May be called from any thread. Before the latch exists only the flag is set, so
     * doInBackground still waits for a reply or timeout before it reports the cancel.
     */
    public void cancel() {
        cancelled = true;
        CountDownLatch latch = this.latch;
        if (latch != null) {
            latch.countDown();
        }
    }
}
