/*
 * Field validator for the transaction type whose validate always returns true, so it never reports
 * an error.
 */
package com.welrador.dejapay;

public final class TransactionTypeValidator extends Validator {

    @Override
    public final boolean validate(ValidationErrors errors, Object value) {
        return true;
    }
}
