/*
 * Wraps a client request so it can be started with a completion callback and cancelled.
 */
package com.welrador.dejapay.transports;

public class WebRequest<T> implements ICancelable {

    private final IWebClientRequest client;

    public WebRequest(IWebClientRequest<T> client) {
        this.client = client;
    }

    public ICancelable enqueue(IWebCallback<WebResponse<T>> onCompletion) {
        // The client itself is returned as the cancel handle.
        client.execute(onCompletion);
        return client;
    }

    @Override
    public void cancel() {
        client.cancel();
    }
}
