/*
 * Turns a proxy HTTP result into a transport callback. A 200 with a non-empty body is a response,
 * a 200 with a null or empty body is an invalid response, any other status is a failed request,
 * and transport errors are mapped through ExceptionMapper. Both paths clear the transport's
 * current request before notifying.
 */
package com.welrador.dejapay.transports;

import com.welrador.dejapay.exception.JalvarioInvalidResponseException;
import com.welrador.dejapay.exception.JalvarioRequestFailedException;

public final class ProxyResponseCallback implements IWebCallback {

    public final ProxyJalvarioTransport transport;

    public final ITransportCallback callback;

    public ProxyResponseCallback(ProxyJalvarioTransport transport, ITransportCallback callback) {
        this.transport = transport;
        this.callback = callback;
    }

    @Override
    public void success(Object value) {
        WebResponse response = (WebResponse)value;

        // Cleared before the callback runs, so when the caller hears the outcome, this request is
        // no longer current.
        ProxyJalvarioTransport.clearPendingRequest(transport);

        if (response.getStatus() == 200) {
            // The body must be a String; an empty string counts as invalid, the same as null.
            if (response.getData() == null || ((String)response.getData()).isEmpty()) {
                transport.logger.e(new JalvarioInvalidResponseException(), "[PROXY] 200 OK status code received, the response is not valid");
                callback.onError(new JalvarioInvalidResponseException());
            } else {
                transport.logger.d("[PROXY] 200 OK status code received, the response is valid");
                callback.onResponse((String) response.getData());
            }
        } else {
            // Any status other than 200, for example 302 or 500, becomes
            // JalvarioRequestFailedException.
            transport.logger.e(new JalvarioRequestFailedException(), "[PROXY] Failed status code %d received", response.getStatus());
            callback.onError(new JalvarioRequestFailedException());
        }
    }

    @Override
    public void failure(Throwable t) {
        ProxyJalvarioTransport.clearPendingRequest(transport);
        transport.logger.e(t, "[PROXY] SPIN request failed");
        // The raw Throwable is logged, while the callback receives its mapped form.
        callback.onError(ExceptionMapper.toJalvarioThrowable(t));
    }
}
