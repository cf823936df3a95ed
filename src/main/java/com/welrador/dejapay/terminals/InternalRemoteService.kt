/*
 * Binds to an internal terminal service, asks it for its parameters and turns them into a
 * ZCreditTerminalInfo that is handed to a callback. The ServiceConnection from
 * getServiceConnection stores the binder as internalTerminal and then requests terminal info right
 * away. If no binder is held, the request is queued in pendingCommands as an
 * InternalTerminalInfoResponder. A non-null response is written to ZCreditTerminalInfoStorage and
 * the binder is cleared, so each fetch ends the binding. A null parameter map instead yields the
 * values stored last time.
 */
package com.welrador.dejapay.terminals

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import com.jalvario.aura.app.IInternalTerminal
import com.welrador.dejapay.IRequestCallback
import com.welrador.dejapay.SimpleLogger
import java.util.concurrent.LinkedBlockingQueue

/**
 * These are the map keys read from the terminal's parameters in generateTerminalInfo.
 */
const val KEY_TPN = "TPN"
const val KEY_USER_NAME = "USER_NAME"
const val KEY_TERMINAL_NUMBER = "TERMINAL_NUMBER"
const val KEY_TERMINAL_NAME = "TERMINAL_NAME"
const val KEY_DEVICE_SERIAL_NUMBER = "DEVICE_SERIAL_NUMBER"
const val KEY_AUTH_KEY = "AUTH_KEY"

open class InternalRemoteService(private val logger: SimpleLogger) {
    open var internalTerminal: IInternalTerminal? = null
    var conService: ServiceConnection? = null

    /**
     * Deferred requests, run in FIFO order by checkForAwaitingCommands; each one is a
     * zero-argument function that calls getTerminalInfo again.
     */
    private val pendingCommands: LinkedBlockingQueue<() -> Unit> = LinkedBlockingQueue()

    val isTerminalNotConnected: Boolean
        get() = internalTerminal == null

    companion object {
        val TAG = InternalRemoteService::class.simpleName ?: "InternalRemoteService"
    }

    open fun getServiceConnection(context: Context, callback: IRequestCallback<ZCreditTerminalInfo>) : ServiceConnection {
        return object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                logger.e(TAG, "Service $name connected on the side of the library")
                internalTerminal = IInternalTerminal.Stub.asInterface(service)
                logger.e(TAG, internalTerminal.toString())

                getTerminalInfo(context, callback)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                logger.e(TAG, "onServiceDisconnected $name")
                // With the binder cleared, later getTerminalInfo calls are queued instead of
                // calling the service.
                internalTerminal = null
            }
        }
    }

    /**
     * Runs the requests queued so far on the calling thread, so their callbacks fire from here; one
     * that queues itself again, as it does while no binder is held, waits for the next call.
     */
    fun checkForAwaitingCommands() {
        repeat(pendingCommands.size) {
            pendingCommands.take().invoke()
        }
    }

    /**
     * Queued form of a getTerminalInfo call; it captures the context and callback so the same
     * request can be replayed later.
     */
    class InternalTerminalInfoResponder(private val context: Context, private val callback: IRequestCallback<ZCreditTerminalInfo>,
                                        private val self: InternalRemoteService) : () -> Unit {
        override fun invoke() {
            self.getTerminalInfo(context, callback)
        }
    }

    open fun getTerminalInfo(context: Context, callback: IRequestCallback<ZCreditTerminalInfo>) {
        val commandHandler = { response: Map<String, String>? ->
            callback.onResponse(generateTerminalInfo(response, context))
        }

        if (internalTerminal != null) {
            // A null parameter map from the terminal takes the stored-values branch of
            // generateTerminalInfo.
            commandHandler(internalTerminal!!.parameters as MutableMap<String, String>?)
        } else {
            // retried from checkForAwaitingCommands once the terminal is bound
            pendingCommands.add(InternalTerminalInfoResponder(context, callback, this))
        }
    }

    fun generateTerminalInfo(response: Map<String, String>?, context: Context): ZCreditTerminalInfo {
        val storage: TerminalInfoStorage = ZCreditTerminalInfoStorage(context)

        if (response != null) {
            // The binder is dropped and, when conService has been set, the connection is unbound
            // before any keys are read.
            internalTerminal = null
            conService?.let { context.unbindService(it) }

            // All five keys are required; the !! turns a missing key into a NullPointerException
            // before anything is stored.
            val tpn = response[KEY_TPN]!!
            val sn = response[KEY_DEVICE_SERIAL_NUMBER]!!
            val un = response[KEY_USER_NAME]!!
            val tn = response[KEY_TERMINAL_NUMBER]!!
            val tname = response[KEY_TERMINAL_NAME]!!

            logger.e("HUEHUE tpn: $tpn, SN: $sn")
            // These stored values back the null-response branch below, so the last successful
            // fetch can be returned without a binder.
            storage.tpn = tpn
            storage.deviceSerialNumber = sn
            storage.userName = un
            storage.terminalNumber = tn
            storage.terminalName = tname

            logger.e("MES FIN")

            return ZCreditTerminalInfo().also { zinfo ->
                zinfo.tpn = tpn
                zinfo.deviceSerialNumber = sn
                zinfo.userName = un
                zinfo.terminalName = tname
                zinfo.terminalNumber = tn
            }
        } else {
            return ZCreditTerminalInfo().also { zinfo ->
                zinfo.tpn = storage.tpn
                zinfo.deviceSerialNumber = storage.deviceSerialNumber
                zinfo.userName = storage.userName
                zinfo.terminalName = storage.terminalName
                zinfo.terminalNumber = storage.terminalNumber
            }
        }
    }
}
