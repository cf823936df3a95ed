package com.welrador.dejapay.exception;

/**
 * Indicates that no reply came before the request timed out.
 */
public class JalvarioRequestTimeoutExpiredException extends JalvarioThrowable {
    public JalvarioRequestTimeoutExpiredException() {
        super();
    }

    public JalvarioRequestTimeoutExpiredException(Throwable cause) {
        super(cause);
    }
}
