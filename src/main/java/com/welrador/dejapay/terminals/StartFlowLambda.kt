/*
 * Captures a terminal, context, request and callback as a Boolean handler that commits the
 * transaction only when a confirmation arrives as true.
 */
package com.welrador.dejapay.terminals

import android.content.Context

import com.welrador.dejapay.IRequestCallback
import com.welrador.dejapay.models.JalvarioTransactionRequest
import com.welrador.dejapay.models.JalvarioTransactionResponse

private class StartFlowLambda(
    val terminal: InternalTerminal,
    val context: Context,
    val request: JalvarioTransactionRequest,
    val callback: IRequestCallback<JalvarioTransactionResponse>
) : (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) {
        // On false no commit happens, and the callback is not invoked here.
        if (confirmed) {
            terminal.commitTransaction(context, request, callback)
        }
    }
}
