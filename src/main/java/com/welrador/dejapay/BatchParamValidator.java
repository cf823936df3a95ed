/*
 * Runs the RequiredValidator check named "Param" on the request's parameter only when the payment
 * type is Batch; for any other payment type, accept returns false and no check runs.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.models.JalvarioPaymentType;
import com.welrador.dejapay.models.JalvarioTransactionRequest;

public final class BatchParamValidator extends RequiredValidator {

    public final JalvarioTransactionRequest request;

    public BatchParamValidator(JalvarioTransactionRequest request) {
        super("Param");
        this.request = request;
    }

    @Override
    public final boolean accept(ValidationErrors errors, Object value) {
        return this.request.getPaymentType() == JalvarioPaymentType.Batch;
    }
}
