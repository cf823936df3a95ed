/*
 * Binder callback that passes each reply string from the DvPay service, which may be null,
 * straight to the caller's IRequestCallback.
 */
package com.welrador.dejapay.terminals

import com.jalvario.dvpay.IInternalTerminalCallback
import com.welrador.dejapay.IRequestCallback

class SendTransactionResponseCallback(
    private val callback: IRequestCallback<String>
) : IInternalTerminalCallback.Stub() {

    override fun onResponse(response: String?) {
        callback.onResponse(response)
    }
}
