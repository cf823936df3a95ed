/*
 * Reduces a reachability check to a state. Status 200 means Connected; any other status or a
 * failed request means Disconnected. Unlike StatusCallback, it never reports None.
 */
package com.welrador.dejapay.transports;

import com.welrador.dejapay.ICallback;

public final class ConnectionStateCallback implements IWebCallback {

    public final ICallback callback;

    public ConnectionStateCallback(ICallback callback) {
        this.callback = callback;
    }

    @Override
    public void success(Object value) {
        WebResponse response = (WebResponse)value;

        // Only the status is checked; the body is ignored, so an empty 200 still counts as
        // Connected.
        if (response.getStatus() == 200) {
            callback.call(IJalvarioTransport.State.Connected);
        } else {
            callback.call(IJalvarioTransport.State.Disconnected);
        }
    }

    @Override
    public void failure(Throwable throwable) {
        callback.call(IJalvarioTransport.State.Disconnected);
    }
}
