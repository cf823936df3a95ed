/*
 * Declares a single cancel operation, which the web request interface here extends.
 */
package com.welrador.dejapay.transports;

public interface ICancelable {
    void cancel();
}
