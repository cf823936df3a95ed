/*
 * Task that reads the internal terminal's parameters and passes them, together with the context,
 * to generateTerminalInfo; the result goes to the callback, and when there is no terminal, null
 * parameters are passed.
 */
package com.welrador.dejapay.terminals

import android.content.Context
import com.welrador.dejapay.IRequestCallback

class InternalTerminalInfoResponder(
    private val context: Context,
    private val callback: IRequestCallback<ZCreditTerminalInfo>,
    private val service: InternalRemoteService
) : () -> Unit {
    override fun invoke() {
        val params = service.internalTerminal?.parameters as MutableMap<String, String>?
        callback.onResponse(service.generateTerminalInfo(params, context))
    }
}
