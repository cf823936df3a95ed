/*
 * Immutable pair of an HTTP status code and the response data, as passed to web callbacks.
 */
package com.welrador.dejapay.transports;

public class WebResponse<T> {

    private final int status;
    private final T data;


    public WebResponse(int status, T data) {
        this.status = status;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

}
