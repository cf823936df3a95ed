/*
 * Pairs a value with the validator that TransactionRequestValidator applies to it.
 */
package com.welrador.dejapay;

public final class ValidationEntry {
    public final Object value;
    public final Validator validator;

    public ValidationEntry(Object value, Validator validator) {
        this.value = value;
        this.validator = validator;
    }
}
