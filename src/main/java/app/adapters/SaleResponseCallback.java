/*
 * Adapts a raw terminal transaction result into a sale result before handing it on. Errors pass
 * straight to the wrapped callback, while a reply is cast to JalvarioTransactionResponse and
 * repackaged as a JalvarioResponseSale carrying the total, tip, reference id and message.
 */
package app.adapters;

import com.welrador.dejapay.IRequestCallback;
import com.welrador.dejapay.exception.JalvarioThrowable;
import com.welrador.dejapay.models.JalvarioTransactionResponse;
import com.welrador.dejapay.models.requests.JalvarioResponseSale;

public final class SaleResponseCallback implements IRequestCallback {

    /**
     * Receives every result; the adapter keeps no other state.
     */
    public final IRequestCallback callback;

    public SaleResponseCallback(IRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(JalvarioThrowable jalvarioThrowable) {
        this.callback.onError(jalvarioThrowable);
    }

    @Override
    public final void onResponse(Object obj) {
        // Assumes the reply is always a JalvarioTransactionResponse; any other type throws
        // ClassCastException here, before the wrapped callback is told anything.
        JalvarioTransactionResponse jalvarioTransactionResponse = (JalvarioTransactionResponse) obj;
        this.callback.onResponse(JalvarioResponseSale.builder()
                .setAmount(jalvarioTransactionResponse.getTotalAmount(""))
                .setTip(jalvarioTransactionResponse.getTip(""))
                .setReferenceId(jalvarioTransactionResponse.getReferenceId())
                .setSuccess(jalvarioTransactionResponse.getResultCode() == JalvarioTransactionResponse.ResultCode.Succeded)
                .setErrorMessage(jalvarioTransactionResponse.getMessage())
                .build());
    }
}
