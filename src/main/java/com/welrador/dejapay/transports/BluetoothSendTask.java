/*
 * Sends one request string to a Bluetooth device on a background thread and waits for a single
 * reply. doInBackground connects through BluetoothTransport with a BluetoothTaskListener, writes
 * the compacted request, then blocks on responseLatch until the listener counts it down or
 * timeoutSeconds pass. The listener and this task share response and responseLatch. The outcome
 * travels as a SendResult to onPostExecute, which reports it to the callback on the main thread.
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

public final class BluetoothSendTask extends AsyncTask<String, Void, SendResult> {

    //region Properties

    public final IDejaPayLogger logger;

    public final String mac;

    public final BluetoothLink link;

    public final ITransportCallback callback;

    public final int timeoutSeconds;

    public final Charset charset;

    /**
     * Set to a fresh latch of count one only while a request awaits its reply; otherwise null.
     */
    public CountDownLatch responseLatch;

    public String response;

    /**
     * Read only after the latch is released, so a cancellation shows up only once a reply, a
     * disconnect or a timeout wakes the wait.
     */
    public boolean cancelled = false;

    //endregion

    //region Initialization

    public BluetoothSendTask(IDejaPayLogger logger, String mac, BluetoothLink link, ITransportCallback callback, int timeoutSeconds) {
        charset = Charset.forName("UTF-8");

        this.logger = logger;

        this.mac = mac;
        this.link = link;

        this.callback = callback;

        this.timeoutSeconds = timeoutSeconds;
    }

    //endregion

    //region Background process

    @Override
    public SendResult doInBackground(String[] params) {
        String data = params[0];

        final BluetoothTaskListener listener = new BluetoothTaskListener(this);

        // The cast requires link to be a BluetoothTransport. connect also swaps this task's
        // listener in as the one receiving events for the MAC.
        if (((BluetoothTransport) link).connect(mac, listener)) {
            logger.d("[MAC=%s] Bluetooth device connected", mac);

            // send request to bluetooth
            data = data.replace(" ", "");
            data = data.replace("\n", "");

            ByteBuffer sendBuffer = Charset.forName("UTF-8").encode(data);

            try {
                final CountDownLatch latch = new CountDownLatch(1);

                // The latch is published before write, so a reply that arrives right away still
                // finds a latch to count down.
                responseLatch = latch;
                ((BluetoothTransport) link).write(mac, Arrays.copyOf(sendBuffer.array(), sendBuffer.limit()));

                // await returns false only when timeoutSeconds elapse with the count still at one.
                boolean responseGot = responseLatch.await(timeoutSeconds, TimeUnit.SECONDS);

                if (!responseGot) {
                    // On timeout the connection is cancelled and removed from the transport, so
                    // the next send for this MAC builds a new one.
                    logger.d("[MAC=%s] Bluetooth sending timeout has been expired", mac);

                    ((BluetoothTransport) link).removeDevice(mac);

                    return new SendResult(null, new JalvarioRequestTimeoutExpiredException());
                } else if (cancelled) {
                    logger.d("[MAC=%s] Request has been canceled", mac);

                    return new SendResult(null, new JalvarioRequestCancelledException());
                } else {

                    String result = response;

                    // A null response, or the empty string set when the status becomes None, is
                    // reported as an invalid response.
                    if (result != null && result.length() > 0) {
                        return new SendResult(response, null);
                    } else {
                        return new SendResult(null, new JalvarioInvalidResponseException());
                    }
                }

            } catch (InterruptedException e) {
                return new SendResult(null, new JalvarioThrowable(e));
            } finally {
                // Runs on every path, so events that arrive after this point find no latch.
                responseLatch = null;
            }

        } else {
            logger.d("[MAC=%s] Bluetooth device disconnected", mac);

            return new SendResult(null, new JalvarioTransportNotConnectedException());
        }
    }

    @Override
    public void onPostExecute(SendResult result) {
        // If the AsyncTask itself was cancelled, the callback is never called.
        if (!isCancelled()) {
            if (result.error != null) {
                callback.onError(result.error);
                logger.e(result.error, "Sending packet via bluetooth failed");
            } else {
                callback.onResponse(result.data);
            }
        }
    }

    //endregion
}
