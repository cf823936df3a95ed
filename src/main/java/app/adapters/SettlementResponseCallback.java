/*
 * Wraps another callback so that settlement replies arrive as JalvarioResponseSettlement. Errors
 * are forwarded unchanged, and a reply is cast and repackaged with the raw transaction response,
 * its message and its ext data attached.
 */
package app.adapters;

import com.welrador.dejapay.IRequestCallback;
import com.welrador.dejapay.exception.JalvarioThrowable;
import com.welrador.dejapay.models.JalvarioTransactionResponse;
import com.welrador.dejapay.models.requests.JalvarioResponseSettlement;

public final class SettlementResponseCallback implements IRequestCallback {

    public final IRequestCallback callback;

    public SettlementResponseCallback(IRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(JalvarioThrowable jalvarioThrowable) {
        this.callback.onError(jalvarioThrowable);
    }

    @Override
    public final void onResponse(Object obj) {
        // Any other reply type throws ClassCastException here, so the wrapped callback then
        // receives nothing from this call.
        JalvarioTransactionResponse jalvarioTransactionResponse = (JalvarioTransactionResponse) obj;
        this.callback.onResponse(JalvarioResponseSettlement.builder()
                .setTransactionResponse(jalvarioTransactionResponse)
                .setSuccess(jalvarioTransactionResponse.getResultCode() == JalvarioTransactionResponse.ResultCode.Succeded)
                .setErrorMessage(jalvarioTransactionResponse.getMessage())
                .setExtData(jalvarioTransactionResponse.getExtDatas())
                .build());
    }
}
