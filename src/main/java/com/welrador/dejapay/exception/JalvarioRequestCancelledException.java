/*
 * A JalvarioThrowable subclass built either with no arguments or around the Throwable that caused
 * the cancellation.
 */
package com.welrador.dejapay.exception;

/**
 * Indicates that the request was cancelled.
 */
public class JalvarioRequestCancelledException extends JalvarioThrowable {
    public JalvarioRequestCancelledException() {
        super();
    }

    public JalvarioRequestCancelledException(Throwable cause) {
        super(cause);
    }
}
