/*
 * Task that reads the DvPay internal terminal's parameters and passes the generated terminal info
 * to the callback; when there is no terminal, null parameters are passed.
 */
package com.welrador.dejapay.terminals

import com.welrador.dejapay.IRequestCallback

class TerminalInfoResponder(
    private val callback: IRequestCallback<DvPayTerminalInfo>,
    private val service: DvPayInternalRemoteService
) : () -> Unit {
    override fun invoke() {
        val params = service.dvPayInternalTerminal?.parameters as MutableMap<String, String>?
        callback.onResponse(service.generateTerminalInfo(params))
    }
}
