/*
 * Receives either a string response or a JalvarioThrowable error for a packet sent by a transport.
 */
package com.welrador.dejapay.transports;

import com.welrador.dejapay.exception.JalvarioThrowable;

public interface ITransportCallback {
    void onResponse(String value);
    void onError(JalvarioThrowable error);
}
