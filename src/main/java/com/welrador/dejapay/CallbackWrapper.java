/*
 * Holds a TransactionCallback in a public final delegate field and carries the Marker interface.
 */
package com.welrador.dejapay;

public final class CallbackWrapper implements Marker {

    public final TransactionCallback delegate;

    public CallbackWrapper(TransactionCallback transactionCallback) {
        this.delegate = transactionCallback;
    }

}
