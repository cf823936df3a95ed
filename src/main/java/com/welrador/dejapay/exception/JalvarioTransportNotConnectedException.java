package com.welrador.dejapay.exception;

/**
 * Indicates that the transport could not reach the terminal.
 */
public class JalvarioTransportNotConnectedException extends JalvarioThrowable {
    public JalvarioTransportNotConnectedException() {
        super();
    }

    public JalvarioTransportNotConnectedException(Throwable cause) {
        super(cause);
    }
}
