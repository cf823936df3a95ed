package com.welrador.dejapay.transports;

/**
 * Holds either a body with its status code or the exception that ended an HTTP request; readers
 * check exception first.
 */
public final class HttpRequestResult {
    public final int responseCode;
    public final String data;
    public final Exception exception;

    public HttpRequestResult(Exception exception) {
        // In the failure form the code is 0 and the data is an empty string, never null.
        this.exception = exception;
        this.responseCode = 0;
        this.data = "";
    }

    public HttpRequestResult(String data, int responseCode) {
        this.exception = null;
        this.responseCode = responseCode;
        this.data = data;
    }
}
