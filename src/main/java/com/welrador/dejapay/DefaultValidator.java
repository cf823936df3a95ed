/*
 * Base validator that accepts every input; subclasses supply the validate check.
 */
package com.welrador.dejapay;

class DefaultValidator<T> implements IValidator<T> {
    @Override
    public boolean accept(ErrorCollector errors, T input) {
        return true;
    }

    @Override
    public boolean validate(ErrorCollector errors, T input) {
        throw null;
    }
}
