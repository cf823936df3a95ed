/*
 * Task that sends a transaction JSON string through the terminal's remote service, using the
 * terminal's logger. It wraps the callback in a terminal-aware send callback for the reply. When
 * there is no service, nothing is sent.
 */
package com.welrador.dejapay.terminals

import android.content.Context
import com.welrador.dejapay.IRequestCallback

class SendRemoteTransactionAction(
    private val terminal: InternalTerminal,
    private val context: Context,
    private val transactionJson: String,
    private val callback: IRequestCallback<String>
) : () -> Unit {
    override fun invoke() {
        terminal.remoteService?.sendTransaction(
            context,
            terminal.logger,
            transactionJson,
            SendTransactionCallback(terminal, context, callback)
        )
    }
}
