/*
 * Checks a transaction request's amount. accept skips the check for Batch payments and for Void or
 * Status transactions.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.models.JalvarioPaymentType;
import com.welrador.dejapay.models.JalvarioTransactionRequest;
import com.welrador.dejapay.models.JalvarioTransactionType;

public final class AmountValidator extends Validator {
    public final JalvarioTransactionRequest request;

    public AmountValidator(JalvarioTransactionRequest request) {
        this.request = request;
    }

    @Override
    public final boolean accept(ValidationErrors errors, Object value) {
        if (this.request.getPaymentType() == JalvarioPaymentType.Batch || this.request.getTransactionType() == JalvarioTransactionType.Void || this.request.getTransactionType() == JalvarioTransactionType.Status) {
            return false;
        }
        return true;
    }

    @Override
    public final boolean validate(ValidationErrors errors, Object value) {
        Float amount = (Float) value;
        // The comparison is false for NaN and positive infinity, so those, like null, are reported
        // as "'Amount' invalid".
        boolean result = amount != null && amount.floatValue() <= Float.MAX_VALUE;
        if (!result) {
            errors.report("'%s' invalid", "Amount");
        }
        return result;
    }
}
