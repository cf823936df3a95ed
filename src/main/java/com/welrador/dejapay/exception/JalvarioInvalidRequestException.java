/*
 * Wraps the list of error strings that explain why a request was rejected, keeps the list as given
 * without copying it, and prints it through toString.
 */
package com.welrador.dejapay.exception;

import java.util.List;

/**
 * Exception thrown when a request is rejected as invalid; carries the reported errors.
 */
public class JalvarioInvalidRequestException extends JalvarioThrowable {
    private final List<String> errors;

    public JalvarioInvalidRequestException(List<String> errors) {
        this.errors = errors;
    }

    public List<String> getErrors() {
        return this.errors;
    }

    public String toString() {
        return "JalvarioInvalidRequestException{errors=" + this.errors + '}';
    }
}
