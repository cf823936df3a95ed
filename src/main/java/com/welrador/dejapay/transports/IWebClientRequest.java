/*
 * Combines cancel with execute, whose callback receives a WebResponse of T on success.
 */
package com.welrador.dejapay.transports;

public interface IWebClientRequest<T> extends ICancelable, IRunnable<IWebCallback<WebResponse<T>>> {
}
