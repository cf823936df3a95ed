/*
 * Holds one queued value with its validator, stored untyped so ValidationBuilder can keep mixed
 * types in one list.
 */
package com.welrador.dejapay;

class ValueValidatorPair {
    private Object value;
    private IValidator validator;

    public ValueValidatorPair(Object value, IValidator validator) {
        this.value = value;
        this.validator = validator;
    }

    public Object getValue() {
        return value;
    }

    public IValidator getValidator() {
        return validator;
    }
}
