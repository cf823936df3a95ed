/*
 * Maps a Wi-Fi HTTP result to a transport callback. A 200 with a non-empty body is a response, a
 * 200 with a null or empty body is an invalid response, any other status is a failed request, and
 * a thrown error goes through ExceptionMapper. Unlike the proxy variant, nothing is logged.
 */
package com.welrador.dejapay.transports;

import com.welrador.dejapay.exception.JalvarioInvalidResponseException;
import com.welrador.dejapay.exception.JalvarioRequestFailedException;

public final class WifiResponseCallback implements IWebCallback {

    public final ITransportCallback callback;

    public final WifiJalvarioTransport transport;

    public WifiResponseCallback(WifiJalvarioTransport transport, ITransportCallback callback) {
        this.transport = transport;
        this.callback = callback;
    }

    @Override
    public void success(Object value) {
        WebResponse response = (WebResponse)value;

        // The pending request is cleared first on both paths, before the caller is told the
        // outcome.
        transport.clearPendingRequest();

        if (response.getStatus() == 200) {
            // The body must be a String; an empty body, such as "", is rejected just like null.
            if (response.getData() == null || ((String)response.getData()).isEmpty()) {
                callback.onError(new JalvarioInvalidResponseException());
            } else {
                callback.onResponse((String) response.getData());
            }
        } else {
            // Any status other than 200 becomes JalvarioRequestFailedException, and the body is
            // ignored.
            callback.onError(new JalvarioRequestFailedException());
        }
    }

    @Override
    public void failure(Throwable t) {
        transport.clearPendingRequest();
        callback.onError(ExceptionMapper.toJalvarioThrowable(t));
    }
}
