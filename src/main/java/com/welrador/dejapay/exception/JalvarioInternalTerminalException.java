/*
 * Carries the error text and error code reported by the terminal as two unchanging strings,
 * optionally wrapping an underlying cause, and returns them through the getters.
 */
package com.welrador.dejapay.exception;

/**
 * Exception thrown when the Jalvario Terminal internally throws an error.
 */
public class JalvarioInternalTerminalException extends JalvarioThrowable {
    private final String error;
    private final String errorCode;

    public JalvarioInternalTerminalException(String error, String errorCode) {
        this.error = error;
        this.errorCode = errorCode;
    }

    /**
     * Same as the two-argument form, but also hands the cause to the superclass.
     */
    public JalvarioInternalTerminalException(String error, String errorCode, Throwable e) {
        super(e);
        this.error = error;
        this.errorCode = errorCode;
    }

    public String getError() {
        return error;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
