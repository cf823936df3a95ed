/*
 * Pairs a value with the validator that TransactionRequestValidator applies to it.
 */
package com.welrador.dejapay;

public final class ValidationEntry {
    public final Object value;
    public final Validator validator;

    public ValidationEntry(Object value2, Validator validator2) {
        this.value = value2;
        this.validator = validator2;
    }
}
