/*
 * Carries a Bluetooth send outcome to onPostExecute; BluetoothSendTask fills either data or error,
 * never both.
 */
package com.welrador.dejapay.transports;

import com.welrador.dejapay.exception.JalvarioThrowable;

public final class SendResult {
    public final String data;
    public final JalvarioThrowable error;

    public SendResult(String data, JalvarioThrowable error) {
        this.data = data;
        this.error = error;
    }
}
