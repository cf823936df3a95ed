/*
 * Task that asks the terminal's remote service for terminal info, using the terminal's own logger;
 * when there is no service, the callback is never called.
 */
package com.welrador.dejapay.terminals

import android.content.Context
import com.welrador.dejapay.IRequestCallback

class GetTerminalInfoAction(
    private val terminal: InternalTerminal,
    private val context: Context,
    private val callback: IRequestCallback<DvPayTerminalInfo>
) : () -> Unit {
    override fun invoke() {
        terminal.remoteService?.getTerminalInfo(context, terminal.logger, callback)
    }
}
