/*
 * Wraps a terminal, context, request and callback as a Boolean handler, so a yes/no confirmation
 * can decide whether the DvPayLite flow starts.
 */
package com.welrador.dejapay.terminals

import android.content.Context

import com.welrador.dejapay.IRequestCallback
import com.welrador.dejapay.models.JalvarioTransactionRequest
import com.welrador.dejapay.models.JalvarioTransactionResponse

private class RunDvPayLiteFlowLambda(
    val terminal: InternalTerminal,
    val context: Context,
    val request: JalvarioTransactionRequest,
    val callback: IRequestCallback<JalvarioTransactionResponse>
) : (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) {
        // A false answer returns at once, and the callback receives nothing from this handler.
        if (confirmed) {
            terminal.runDvPayLiteFlow(context, request, callback)
        }
    }
}
