/*
 * Receives either a typed success value or a Throwable failure from a web request.
 */
package com.welrador.dejapay.transports;

public interface IWebCallback<T> {
    void success(T data);
    void failure(Throwable error);
}
