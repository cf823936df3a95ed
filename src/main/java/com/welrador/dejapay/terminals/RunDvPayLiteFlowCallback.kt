package com.welrador.dejapay.terminals

import android.content.Context
import com.welrador.dejapay.IRequestCallback
import com.welrador.dejapay.exception.JalvarioThrowable
import com.welrador.dejapay.models.JalvarioTransactionResponse
import org.json.JSONObject

/**
 * Adapts a raw JSON string result into a JalvarioTransactionResponse for the caller's
 * IRequestCallback.
 */
internal class RunDvPayLiteFlowCallback(
    private val terminal: InternalTerminal,
    private val context: Context,
    private val callback: IRequestCallback<JalvarioTransactionResponse>
) : TransactionCallback {
    override fun onSuccess(response: String) {

        terminal.logger.error(
            context,
            InternalTerminal.TAG,
            "Response2: $response"
        )
        terminal.logger.debug(
            context,
            InternalTerminal.TAG,
            "callback terminal is null ${callback == null}"
        )

        // JSONObject throws JSONException on malformed text, which is reported through onFailed.
        val jalvarioTransactionResponse = try {
            InternalIPosTerminal.getResponseMapper().toJalvarioResponse(JSONObject(response))
        } catch (e: Exception) {
            onFailed(e)
            return
        }

        terminal.logger.error(
            context,
            InternalTerminal.TAG,
         "Response3: $jalvarioTransactionResponse"
        )

        // The caller is notified only after mapping succeeds, so it receives exactly one of
        // onResponse or onError per outcome.
        callback.onResponse(jalvarioTransactionResponse)
    }

    override fun onFailed(t: Throwable) {
        terminal.logger.error(
            context,
            InternalTerminal.TAG,
            "Failed with error ${t.cause} and message ${t.message}",
            t
        )
        // The original throwable is wrapped so callers see a single error type.
        callback.onError(JalvarioThrowable(t))
    }
}
