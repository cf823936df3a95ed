/*
 * Wraps any failure raised while building a connection into one checked type.
 */
package com.welrador.dejapay.transports;

public final class ConnectionException extends Exception {
    private static final long serialVersionUID = 1L;
    
    public ConnectionException(Exception e) {
        super(e);
    }
}
