package com.welrador.dejapay;

/**
 * Holds a value together with its validator. Both are raw types, so the two are not checked
 * against each other's type.
 */
class ValueValidatorPair {
    private Object value;
    private Validator validator;

    public ValueValidatorPair(Object value, Validator validator) {
        this.value = value;
        this.validator = validator;
    }

    public Object getValue() {
        return value;
    }

    public Validator getValidator() {
        return validator;
    }
}
