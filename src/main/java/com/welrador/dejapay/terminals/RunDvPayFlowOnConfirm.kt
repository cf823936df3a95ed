/*
 * Handler for a yes-or-no confirmation. True starts the DvPay flow with the stored context,
 * request and callback. False does nothing, so the callback gets no response on that path.
 */
package com.welrador.dejapay.terminals

import android.content.Context
import com.welrador.dejapay.IRequestCallback
import com.welrador.dejapay.models.JalvarioTransactionResponse
import com.welrador.dejapay.models.JalvarioTransactionRequest

class RunDvPayFlowOnConfirm(
    private val terminal: InternalTerminal,
    private val context: Context,
    private val request: JalvarioTransactionRequest,
    private val callback: IRequestCallback<JalvarioTransactionResponse>
) : (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) {
        if (confirmed) terminal.runDvPayFlow(context, request, callback)
    }
}
