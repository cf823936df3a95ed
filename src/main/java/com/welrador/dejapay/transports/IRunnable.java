/*
 * Declares a generic action that is run with a caller-supplied callback of type TCallback.
 */
package com.welrador.dejapay.transports;

public interface IRunnable<TCallback> {
    void execute(TCallback callback);
}
