package com.welrador.dejapay.exception;

/**
 * Base of every error the library reports to a request's onError.
 */
public class JalvarioThrowable extends Exception {
    public JalvarioThrowable() {
        super();
    }

    public JalvarioThrowable(String message) {
        super(message);
    }

    public JalvarioThrowable(Throwable cause) {
        super(cause);
    }
}
