/*
 * Handler for a yes-or-no choice about the DvPay Lite flow. Only when the answer is true does it
 * clear the shared InvokeApp intent and result launcher and then start runDvPayLiteFlow with the
 * stored request and callback. On false, nothing changes and nothing is called.
 */
package com.welrador.dejapay.terminals

import android.content.Context
import com.denovo.app.invokeiposgo.models.InvokeApp
import com.welrador.dejapay.IRequestCallback
import com.welrador.dejapay.models.JalvarioTransactionResponse
import com.welrador.dejapay.models.JalvarioTransactionRequest

class RunDvPayLiteFlowOnConfirm(
    private val terminal: InternalTerminal,
    private val context: Context,
    private val request: JalvarioTransactionRequest,
    private val callback: IRequestCallback<JalvarioTransactionResponse>
) : (Boolean) -> Unit {
    override fun invoke(showDvPayLite: Boolean) {
        if (showDvPayLite) {
            // Both shared InvokeApp fields are reset before the Lite flow starts, so it does not
            // begin with the values left over from an earlier invocation.
            InvokeApp.intentApplication = null
            InvokeApp.activityResultLauncher = null
            terminal.runDvPayLiteFlow(context, request, callback)
        }
    }
}
