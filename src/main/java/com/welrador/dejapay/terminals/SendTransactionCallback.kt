package com.welrador.dejapay.terminals

import android.content.Context
import com.welrador.dejapay.IRequestCallback
import com.welrador.dejapay.exception.JalvarioThrowable

/**
 * Forwards string results to the wrapped callback and logs them under the "h" tag.
 */
internal class SendTransactionCallback(
    private val terminal: InternalTerminal,
    private val context: Context,
    private val callback: IRequestCallback<String>
) :
    IRequestCallback<String> {
    override fun onResponse(response: String?) {
        // A null response reaches the wrapped callback as an error.
        response?.let {
            terminal.logger.debug(context, "h", it)
            callback.onResponse(it)
        } ?: callback.onError(JalvarioThrowable("Empty response"))
    }

    override fun onError(throwable: JalvarioThrowable?) {
        // An error with a null throwable or null message still reaches the wrapped callback.
        throwable?.message.orEmpty().let {
            callback.onError(throwable)
            terminal.logger.debug(context, "h", it)
        }
    }
}
