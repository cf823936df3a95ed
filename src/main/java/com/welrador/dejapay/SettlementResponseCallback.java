/*
 * Wraps a settlement callback. The raw transaction reply becomes a JalvarioResponseSettlement
 * carrying the reply, a success flag, its message and its ext data, and errors go to the wrapped
 * callback unchanged.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.exception.JalvarioThrowable;
import com.welrador.dejapay.models.JalvarioTransactionResponse;
import com.welrador.dejapay.models.requests.JalvarioResponseSettlement;

public final class SettlementResponseCallback implements IRequestCallback {

    public final IRequestCallback callback;

    public SettlementResponseCallback(IRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(JalvarioThrowable throwable) {
        this.callback.onError(throwable);
    }

    @Override
    public final void onResponse(Object result) {
        // Any object other than a JalvarioTransactionResponse makes this cast throw; success
        // requires the Succeded result code.
        JalvarioTransactionResponse response = (JalvarioTransactionResponse) result;
        JalvarioResponseSettlement settlement = JalvarioResponseSettlement.builder().setTransactionResponse(response)
                .setSuccess(response.getResultCode() == JalvarioTransactionResponse.ResultCode.Succeded)
                .setErrorMessage(response.getMessage()).setExtData(response.getExtDatas()).build();
        this.callback.onResponse(settlement);
    }
}
