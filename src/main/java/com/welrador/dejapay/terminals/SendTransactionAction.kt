/*
 * Task that sends a transaction JSON string to the DvPay internal terminal and wraps the callback
 * for its reply; when there is no terminal, nothing is sent and the callback is never called.
 */
package com.welrador.dejapay.terminals

import com.welrador.dejapay.IRequestCallback

class SendTransactionAction(
    private val service: DvPayInternalRemoteService,
    private val transactionJson: String,
    private val callback: IRequestCallback<String>
) : () -> Unit {
    override fun invoke() {
        service.dvPayInternalTerminal?.sendTransaction(
            transactionJson,
            SendTransactionResponseCallback(callback)
        )
    }
}
