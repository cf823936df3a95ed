/*
 * Wraps a bound DvPay service. The ServiceConnection stores the IInternalTerminal binder when the
 * service connects and clears it when it disconnects. Calls made while no binder is held are
 * queued as lambdas and run in order as soon as the connection arrives, before the onConnected
 * hook fires. Terminal parameters come back as a string-keyed map and are copied into a
 * DvPayTerminalInfo.
 */
package com.welrador.dejapay.terminals

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.jalvario.dvpay.IInternalTerminal
import com.welrador.dejapay.IRequestCallback
import com.welrador.dejapay.SimpleLogger
import java.util.concurrent.LinkedBlockingQueue

class DvPayInternalRemoteService {

    /**
     * Null until onServiceConnected, and null again after onServiceDisconnected. Every call checks
     * it to choose between running now and queueing.
     */
    var dvPayInternalTerminal: IInternalTerminal? = null

    // Commands queued while the service is not yet connected
    val commands = LinkedBlockingQueue<() -> Unit>()

    fun getServiceConnection(
        onConnected: () -> Unit
    ) = object : ServiceConnection {

        override fun onServiceConnected(name : ComponentName?, service : IBinder?) {
            Log.d(TAG, "Service connected on the side of the library to DvPay")
            dvPayInternalTerminal = IInternalTerminal.Stub.asInterface(service)
            // Queued commands run before onConnected, so the caller's hook runs only after all
            // earlier requests have been dispatched.
            checkForAwaitingCommands()
            onConnected.invoke()
        }

        override fun onServiceDisconnected(name : ComponentName?) {
            Log.v(TAG, "onServiceDisconnected")
            dvPayInternalTerminal = null
        }
    }

    fun checkForAwaitingCommands() {
        // The isEmpty check keeps take from blocking. Commands run in the order they were added,
        // on the thread that calls this method.
        while (!commands.isEmpty())
            commands.take().invoke()
    }

    fun getTerminalInfo(
        context: Context,
        logger: SimpleLogger,
        callback: IRequestCallback<DvPayTerminalInfo>
    ) {
        logger.debug(context, TAG, "Get terminal info")
        if (dvPayInternalTerminal != null)
            callback.onResponse(generateTerminalInfo(dvPayInternalTerminal?.parameters as MutableMap<String, Any?>?))
        else {
            val responderCallback = TerminalInfoResponder(callback, this)
            commands.add(responderCallback)
        }
    }

    fun sendTransaction(
        context: Context,
        logger: SimpleLogger,
        request : String,
        callback: IRequestCallback<String>
    ) {
        logger.debug(context, TAG, "Get terminal info")

        if (dvPayInternalTerminal != null)
            dvPayInternalTerminal?.sendTransaction(
                request,
                SendTransactionResponseCallback(callback)
            )
        else
            commands.add(SendTransactionAction(this, request, callback))
    }

    internal fun generateTerminalInfo(response: Map<String, Any?>?): DvPayTerminalInfo {
        val info = DvPayTerminalInfo()
        response?.let {
            // Missing keys become empty strings, and a value that is not a String throws
            // ClassCastException.
            info.tpn = it[KEY_TPN] as String? ?: ""
            info.deviceSerialNumber = it[KEY_DEVICE_SERIAL_NUMBER] as String? ?: ""
            info.userName = it[KEY_USER_NAME] as String? ?: ""
            info.terminalNumber = it[KEY_TERMINAL_NUMBER] as String? ?: ""
            info.terminalName = it[KEY_TERMINAL_NAME] as String? ?: ""
            // Only authKey stays null when its key is absent; with a null map it keeps its default
            // empty string.
            info.authKey = it[KEY_AUTH_KEY] as String?
        }

        return info
    }

    companion object {

        private val logTag: String = DvPayInternalRemoteService::class.simpleName
            ?: "DvPayInternalRemoteService"

        val TAG: String
            get() = logTag
    }
}
