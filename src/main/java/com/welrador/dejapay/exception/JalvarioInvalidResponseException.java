/*
 * Signals that the terminal answered but did not send the expected response; the four constructors
 * cover every mix of message and cause.
 */
package com.welrador.dejapay.exception;

/**
 * Exception thrown during a request when the Jalvario terminal responds but did not return an expected response.
 */
public class JalvarioInvalidResponseException extends JalvarioThrowable {
    public JalvarioInvalidResponseException() {
        super();
    }

    public JalvarioInvalidResponseException(String message) {
        super(message);
    }

    public JalvarioInvalidResponseException(Throwable cause) {
        super(cause);
    }

    /**
     * The cause is attached with initCause after the message-only superclass constructor has run.
     */
    public JalvarioInvalidResponseException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
