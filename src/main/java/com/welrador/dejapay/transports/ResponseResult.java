/*
 * Holds either a response body with its status, or the exception that ended the request; the
 * exception form uses status 0 and empty data.
 */
package com.welrador.dejapay.transports;

public final class ResponseResult {
    public final int status;
    public final String data;
    public final Exception exception;

    public ResponseResult(String data, int status) {
        this.exception = null;
        this.status = status;
        this.data = data;
    }

    public ResponseResult(Exception exception) {
        this.status = 0;
        this.data = "";
        this.exception = exception;
    }
}
