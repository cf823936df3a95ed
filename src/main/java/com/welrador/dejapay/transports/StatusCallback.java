/*
 * Turns a status endpoint body into a terminal state. "Online" in any letter case means Connected,
 * any other text means Disconnected, and a failed request or an unreadable body means None.
 */
package com.welrador.dejapay.transports;

import com.welrador.dejapay.ICallback;

public final class StatusCallback implements IWebCallback {

    public final ICallback callback;

    public StatusCallback(ICallback callback) {
        this.callback = callback;
    }

    @Override
    public void success(Object value) {
        WebResponse response = (WebResponse)value;

        try {
            // For example "ONLINE" gives Connected and "Offline" gives Disconnected. A null body
            // throws here and ends up as None.
            boolean connected = ((String)response.getData()).equalsIgnoreCase("Online");
            callback.call(connected ? IJalvarioTransport.State.Connected : IJalvarioTransport.State.Disconnected);
        } catch (Exception e) {
            e.printStackTrace();
            callback.call(IJalvarioTransport.State.None);
        }
    }

    @Override
    public void failure(Throwable throwable) {
        callback.call(IJalvarioTransport.State.None);
    }
}
