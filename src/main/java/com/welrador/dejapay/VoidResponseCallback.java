/*
 * Adapts the raw transaction reply for a void into a JalvarioResponseVoid and hands it to the
 * wrapped callback. The payment type comes from the sale being voided, and errors pass through
 * unchanged.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.exception.JalvarioThrowable;
import com.welrador.dejapay.models.JalvarioTransactionResponse;
import com.welrador.dejapay.models.requests.JalvarioResponseSale;
import com.welrador.dejapay.models.requests.JalvarioResponseVoid;

public final class VoidResponseCallback implements IRequestCallback {

    public final IRequestCallback callback;
    public final JalvarioResponseSale sale;

    public VoidResponseCallback(JalvarioResponseSale sale, IRequestCallback callback) {
        this.callback = callback;
        this.sale = sale;
    }

    public final void onResponse(JalvarioTransactionResponse response) {
        // Success is true only when the result code equals Succeded; the message, receipts and
        // reference id are copied regardless.
        JalvarioResponseVoid result = JalvarioResponseVoid.builder().setPaymentType(this.sale.getType())
                .setReceipts(response.getRawReceipts()).setRefId(response.getReferenceId())
                .setResponse(response).setSuccess(response.getResultCode() == JalvarioTransactionResponse.ResultCode.Succeded)
                .setErrorMessage(response.getMessage()).build();
        this.callback.onResponse(result);
    }

    @Override
    public final void onError(JalvarioThrowable throwable) {
        this.callback.onError(throwable);
    }

    @Override
    public final void onResponse(Object result) {
        onResponse((JalvarioTransactionResponse) result);
    }
}
