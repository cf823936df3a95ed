/*
 * Runs payment, status, printout, option-prompt and history requests through a payment app on the
 * same device and hands the results back through IRequestCallback. Each request is converted to a
 * packet and the result handler is stored in the shared DvPaymentActivity callback slot.
 * DvPaymentActivity is then started with that packet, and its result is converted back into a
 * response model. commitTransaction first asks both the DvPay service and the DvPay Lite app for
 * their TPN and runs the flow of whichever matches the request's TPN. Most outcomes are also
 * uploaded through SpinApiLogger.
 */
package com.welrador.dejapay.terminals

import android.content.Context
import android.content.Intent
import android.os.Build
import com.denovo.app.invokeiposgo.interfaces.GetTPNListener
import com.denovo.app.invokeiposgo.models.InvokeApp
import com.welrador.dejapay.GetTransactionRecordsConvertor
import com.welrador.dejapay.IRequestCallback
import com.welrador.dejapay.PrintoutConvertor
import com.welrador.dejapay.SimpleLogger
import com.welrador.dejapay.SpinApiLogger
import com.welrador.dejapay.TransactionConvertor
import com.welrador.dejapay.TransactionLog
import com.welrador.dejapay.UserChoiceConvertor
import com.welrador.dejapay.exception.JalvarioThrowable
import com.welrador.dejapay.models.JalvarioPaymentType
import com.welrador.dejapay.models.JalvarioPrintoutRequest
import com.welrador.dejapay.models.JalvarioPrintoutResponse
import com.welrador.dejapay.models.JalvarioTransactionRequest
import com.welrador.dejapay.models.JalvarioTransactionResponse
import com.welrador.dejapay.models.JalvarioTransactionType
import com.welrador.dejapay.models.JalvarioUserChoiceRequest
import com.welrador.dejapay.models.JalvarioUserChoiceResponse
import com.welrador.dejapay.models.TerminalType
import com.welrador.dejapay.models.requests.JalvarioRequestTransactionRecord
import com.welrador.dejapay.models.requests.JalvarioResponseTransactionRecords
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger

class InternalTerminal(appId : String, private val debugMode : Boolean = false) {

    companion object {
        val TAG = "DejaPAY_Library"
    }

    /**
     * Converters are stateless per call, so one instance serves every request made through this
     * terminal.
     */
    private val transactionConvertor = TransactionConvertor()
    private val printoutConvertor = PrintoutConvertor()
    /**
     * Lazy, so the SpinApiLogger is only built when the first transaction result or failure is
     * uploaded.
     */
    private val spinApiLoggerLazy = lazy { SpinApiLogger() }

    /**
     * The brand check is case-insensitive, so for example a brand of "WizarPOS" selects the first
     * package name, and any brand containing neither word selects the second.
     */
    val dvPayPackage = if (Build.BRAND.contains("wizarpos", true) || Build.BRAND.contains("smartpos", true)) {
        "com.jalvario.dvpay"
    } else {
        "com.jalvario.dvpay.kozen"
    }

    val dvPayAction = "com.jalvario.dvpay.InternalTerminalService"
    internal val logger = SimpleLogger(appId)

    /**
     * Result handler for the XML flow: it keeps the built packet so the uploaded log pairs exactly
     * what was sent with what came back.
     */
    private class RunDvPayFlowCallback(
        private val terminal : InternalTerminal,
        private val context: Context,
        private val request: JalvarioTransactionRequest,
        private val packet : String,
        private val callback : IRequestCallback<JalvarioTransactionResponse>
    ) : TransactionCallback {
        override fun onSuccess(response: String) {
            terminal.logger.debug(context, TAG, "Response1: $response")
            // On success the log holds the sent packet and the raw response; the raw string is
            // then deserialized for the caller.
            terminal.spinApiLoggerLazy.value.uploadTransaction(
                TransactionLog(
                    request.tpn,
                    "InternalAura",
                    packet,
                    response
                ),
                terminal.debugMode
            )
            callback.onResponse(terminal.transactionConvertor.deserialize(response))
        }

        override fun onFailed(t: Throwable) {
            val msg = "Failed with error ${t.cause} and message ${t.message}"
            // On failure the log holds request.toString() rather than the sent packet, with the
            // error text in place of a response.
            terminal.spinApiLoggerLazy.value.uploadTransaction(
                TransactionLog(
                    request.tpn,
                    "InternalAura",
                    request.toString(),
                    msg
                ),
                terminal.debugMode
            )
            terminal.logger.error(context, TAG, msg, t)
            callback.onError(JalvarioThrowable(t))
        }

    }

    /**
     * Result handler for the JSON flow: it keeps the JSON request so it can be logged next to the
     * response.
     */
    private class RunDvPayLiteFlowCallback(
        private val terminal : InternalTerminal,
        private val context: Context,
        private val callback : IRequestCallback<JalvarioTransactionResponse>,
        private val request: JalvarioTransactionRequest,
        private val jsonObject: JSONObject
    ) : TransactionCallback {
        override fun onSuccess(response: String) {
            terminal.logger.error(context, TAG, "Response2: $response")
            terminal.logger.debug(context, TAG, "callback terminal is null ${callback == null}")
            // The response string is parsed as a JSONObject before mapping; a response that is not
            // JSON is reported through onFailed.
            val mappedResponse = try {
                InternalIPosTerminal.getResponseMapper().toJalvarioResponse(JSONObject(response))
            } catch (e: Exception) {
                onFailed(e)
                return
            }
            terminal.logger.error(context, TAG, "Response3: $mappedResponse")
            terminal.spinApiLoggerLazy.value.uploadTransaction(
                TransactionLog(
                    request.tpn,
                    "InternalTerminal",
                    jsonObject.toString(),
                    response
                ),
                terminal.debugMode
            )
            callback.onResponse(mappedResponse)
        }

        override fun onFailed(t: Throwable) {
            val msg = "Failed with error ${t.cause} and message ${t.message}"
            terminal.spinApiLoggerLazy.value.uploadTransaction(
                TransactionLog(
                    request.tpn,
                    "InternalDvPayLite",
                    jsonObject.toString(),
                    msg
                ),
                terminal.debugMode
            )
            terminal.logger.error(context, TAG, msg, t)
            callback.onError(JalvarioThrowable(t))
        }

    }

    /**
     * Created on the first getTerminalInfo or sendTransaction call and never set back to null in
     * this class, so it decides between first-time connect and direct call.
     */
    internal var remoteService: DvPayInternalRemoteService? = null

    /**
     * On the first call, the DvPay service is started and then bound, and the
     * GetTerminalInfoAction holds the callback until the connection is made. Later calls go
     * straight to the existing remote service.
     */
    fun getTerminalInfo(context: Context, callback: IRequestCallback<DvPayTerminalInfo>) {
        if (remoteService == null) {
            val onConnected = GetTerminalInfoAction(this, context, callback)
            remoteService = DvPayInternalRemoteService()
            // From API 26 (O) the service is started with startForegroundService; older versions
            // use startService. Both use the same package and action as the bind below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val intent = Intent().apply {
                    setPackage(dvPayPackage)
                    action = dvPayAction
                }
                context.startForegroundService(intent)
            } else {
                val intent = Intent().apply {
                    setPackage(dvPayPackage)
                    action = dvPayAction
                }
                context.startService(intent)
            }
            // Binding happens only when the remote service yields a connection. With
            // BIND_AUTO_CREATE the service is created if it is not running.
            val connection = remoteService?.getServiceConnection(onConnected)
            if(connection != null) {
                val intent = Intent().apply {
                    setPackage(dvPayPackage)
                    action = dvPayAction
                }
                context.bindService(
                    intent,
                    connection,
                    Context.BIND_AUTO_CREATE
                )
            }
        } else {
            remoteService?.getTerminalInfo(context, logger, callback)
        }
    }

    /**
     * Follows the same first-call connect, later-call direct pattern as getTerminalInfo, with the
     * request string held by SendRemoteTransactionAction for the first call.
     */
    fun sendTransaction(context : Context, request: String, callback: IRequestCallback<String>) {
        logger.error(context, "HUEHUE", request)
        if (remoteService == null) {
            val onConnected = SendRemoteTransactionAction(this, context, request, callback)
            remoteService = DvPayInternalRemoteService()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val intent = Intent().apply {
                    setPackage(dvPayPackage)
                    action = dvPayAction
                }
                context.startForegroundService(intent)
            } else {
                val intent = Intent().apply {
                    setPackage(dvPayPackage)
                    action = dvPayAction
                }
                context.startService(intent)
            }
            val connection = remoteService?.getServiceConnection(onConnected)
            if(connection != null) {
                val intent = Intent().apply {
                    setPackage(dvPayPackage)
                    action = dvPayAction
                }
                context.bindService(
                    intent,
                    connection,
                    Context.BIND_AUTO_CREATE
                )
            }
        } else {
            remoteService?.sendTransaction(
                context,
                logger,
                request,
                object : IRequestCallback<String> {
                    // A null response reaches the caller as an error.
                    override fun onResponse(data: String?) {
                        if (data == null) {
                            callback.onError(JalvarioThrowable("Empty response"))
                            return
                        }
                        logger.debug(context, "h", data)
                        callback.onResponse(data)
                    }

                    override fun onError(error: JalvarioThrowable?) {
                        // An error without a message still reaches the caller's onError.
                        val errorMessage = error?.message.orEmpty()
                        error.let {
                            callback.onError(it)
                            logger.debug(context, "h", errorMessage)
                        }
                    }
                })
        }
    }

    /**
     * Two TPN lookups are issued: one to the DvPay service and one to the DvPay Lite app. A lookup
     * whose TPN matches request.tpn starts that app's flow. Once every lookup made has failed or
     * not matched, the caller gets "Application not installed or not available" once.
     */
    fun commitTransaction(
        context: Context,
        request: JalvarioTransactionRequest,
        callback: IRequestCallback<JalvarioTransactionResponse>
    ) {
        val requestTpn = request.tpn
        // Lookups still to answer; the Lite one is made only while InvokeApp holds an invoker.
        val lookups = AtomicInteger(if (InvokeApp.intentApplication != null) 2 else 1)
        val onDvPayChecked : (Boolean) -> Unit = {
            if (it) {
                runDvPayFlow(context, request, callback)
            } else if (lookups.decrementAndGet() == 0) {
                callback.onError(JalvarioThrowable("Application not installed or not available"))
            }
        }

        // Ask the DvPay terminal service for its TPN
        if(!isInstalled(context)) onDvPayChecked(false)
        else getTerminalInfo(
            context,
            object : IRequestCallback<DvPayTerminalInfo> {
                override fun onResponse(data: DvPayTerminalInfo) {
                    // The comparison ignores case, and a null TPN from the service counts as no
                    // match.
                    val isTerminalEquals = data.tpn?.equals(requestTpn, true) ?: false
                    onDvPayChecked(isTerminalEquals)
                }
                override fun onError(error: JalvarioThrowable?) {
                    onDvPayChecked(false)
                }
            })

        val onDvPayLiteChecked : (Boolean) -> Unit = {
            if(it) {
                runDvPayLiteFlow(context, request, callback)
            } else if (lookups.decrementAndGet() == 0) {
                callback.onError(JalvarioThrowable("Application not installed or not available"))
            }
        }

        // Ask the DvPay Lite application for its TPN
        val tpnRequest = JSONObject(hashMapOf("applicationType" to "applicationType"))
        // Only onGetTPN can lead to the Lite flow. A launch failure or TPN failure reports an
        // error, and onApplicationLaunched does nothing.
        val listener = object : GetTPNListener {
            override fun onApplicationLaunched(response: JSONObject?) {}

            override fun onApplicationLaunchFailed(response: JSONObject?) {
                onDvPayLiteChecked(false)
            }

            override fun onGetTPN(response: JSONObject?) {
                // optString gives an empty string when the key is absent, which matches only an
                // empty request TPN.
                val tpn = response?.optString("tpn")
                onDvPayLiteChecked(tpn?.equals(requestTpn, true) ?: false)
            }

            override fun onTPNFailed(response: JSONObject?) {
                onDvPayLiteChecked(false)
            }
        }
        // Both calls are safe-called, so when intentApplication is null no Lite lookup happens and
        // this listener never fires.
        InvokeApp.intentApplication?.setGetTPNListener(listener)
        InvokeApp.intentApplication?.getTPN(tpnRequest, InvokeApp.activityResultLauncher)
    }

    /**
     * Serializes the request to XML and takes the fields under "request". It rewraps them in a
     * "transaction" document with version 1 and provider "vega", then launches the Aura app with
     * that packet. If parsing fails or yields no fields, the caller gets "Can not parse request"
     * and nothing is launched.
     */
    internal fun runDvPayFlow(
        context: Context,
        request: JalvarioTransactionRequest,
        callback: IRequestCallback<JalvarioTransactionResponse>
    ) {
        val packet = transactionConvertor.serialize(request)
        logger.verbose(context, TAG, "Start transaction with request: $packet")
        val document = XmlDocument.fromText(packet)
        val items = document?.getFields("request") ?: emptyList()
        if (items.isNotEmpty()) {
            val requestDocument = RequestDocument("transaction")
            requestDocument.add("version", 1)
            requestDocument.add("provider", "vega")
            requestDocument.addFields(items)
            val resultPacket = requestDocument.asRequest()
            // The callback must be stored before startActivity so the activity can deliver its
            // result. A later call that overwrites this shared slot takes over the result.
            DvPaymentActivity.setCallback(RunDvPayFlowCallback(this, context, request, resultPacket, callback))
            logger.debug(context, TAG, "Send packet: $resultPacket")
            context.startActivity(
                DvPaymentActivity.getCallingIntent(
                    context,
                    PaymentApp.Aura,
                    resultPacket
                )
            )
        } else {
            val errorMessage = "Can not parse request"
            logger.error(context, TAG, errorMessage)
            callback.onError(JalvarioThrowable(errorMessage))
        }
    }

    /**
     * InternalIPosTerminal builds the JSON request, and its string form is sent to the IPos app.
     * No XML rewrapping takes place on this path.
     */
    internal fun runDvPayLiteFlow(
        context: Context,
        request: JalvarioTransactionRequest,
        callback: IRequestCallback<JalvarioTransactionResponse>
    ) {
        val transactionData = InternalIPosTerminal.sendTransactionRequest(request, callback, logger)
        DvPaymentActivity.setCallback(RunDvPayLiteFlowCallback(this, context, callback, request, transactionData))
        logger.debug(context, TAG, "Send packet: $transactionData")
        context.startActivity(
            DvPaymentActivity.getCallingIntent(
                context,
                PaymentApp.IPos,
                transactionData.toString()
            )
        )
    }

    /**
     * Builds a printout packet the same way runDvPayFlow builds a transaction, but under a
     * "printout" document. The result is deserialized with printoutConvertor and is not uploaded
     * to SpinApiLogger.
     */
    fun print(
        context: Context,
        request: JalvarioPrintoutRequest,
        callback: IRequestCallback<JalvarioPrintoutResponse>
    ) {
        for (item in request.items) {
            item.data().replace("&", "&amp;")
        }
        val packet = printoutConvertor.serialize(request)
        logger.debug(context, TAG, "Start print with request: $packet")
        val document = XmlDocument.fromText(packet)
        val items = document?.getFields("request") ?: emptyList()
        for (xmlField in items) {
            logger.debug(context, "HUEHUE", xmlField.data)
        }
        // Each nested field has "&" replaced by "&amp;" before rewrapping, so for example "A&B" is
        // sent as "A&amp;B".
        for (item in items) {
            for (field in item.fields) {
                field.data = field.data.replace("&", "&amp;")
                logger.error(context, "HUEHUE", field.data)
            }
        }
        if ( items.isNotEmpty()) {
            val requestDocument = RequestDocument("printout")
            requestDocument.add("version", 1)
            requestDocument.add("provider", "vega")
            requestDocument.addFields(items)
            val resultPacket = requestDocument.asRequest()
            DvPaymentActivity.setCallback(object : TransactionCallback {
                override fun onSuccess(response: String) {
                    logger.debug(context, TAG, "Response $response")
                    callback.onResponse(printoutConvertor.deserialize(response))
                }

                override fun onFailed(t: Throwable) {
                    logger.error(context, TAG, "Failed with error ${t.cause} and message ${t.message}")
                    callback.onError(JalvarioThrowable(t))
                }
            })

            logger.debug(context, TAG, "Send packet: $resultPacket")
            context.startActivity(
                DvPaymentActivity.getCallingIntent(
                    context,
                    PaymentApp.Aura,
                    resultPacket
                )
            )
        } else {
            val errorMessage = "Can not parse request"
            logger.error(context, TAG, errorMessage)
            callback.onError(JalvarioThrowable(errorMessage))
        }

    }

    /**
     * Same as the overload below with an empty authentication key.
     */
    fun getTransaction(
        context: Context,
        request: JalvarioRequestTransactionRecord,
        terminalTpn: String,
        callback: IRequestCallback<JalvarioTransactionResponse>,
        terminalType: TerminalType
    ) {
        getTransaction(context, request, terminalTpn,"",  callback,terminalType)
    }

    /**
     * Looks up one transaction by sending a Status transaction through commitTransaction, so it
     * takes the same TPN-matching path as a payment.
     */
    fun getTransaction(
        context: Context,
        request: JalvarioRequestTransactionRecord,
        terminalTpn: String, authKey : String,
        callback: IRequestCallback<JalvarioTransactionResponse>,
        terminalType: TerminalType
    ) {
        val paymentRequest = JalvarioTransactionRequest(terminalType).apply {
            tpn = terminalTpn
            this.authenticationKey = authKey
            paymentType = request.paymentType
            transactionType = JalvarioTransactionType.Status
            referenceId = request.refId
            isSignatureCapable = true
            invoiceNumber = request.invoiceId
            receiptType = request.returnReceipt
            printReceipt = request.printReceipt
            setOnBypassSignature()
            // transNum is only copied when it is positive, so 0 or a negative number leaves the
            // request's own default in place.
            if (request.transNum > 0) {
                transNum = request.transNum
            }
        }
        commitTransaction(context, paymentRequest, callback)
    }

    /**
     * The serialized user-choice packet is sent to Aura as is, with no rewrapping, and the
     * converter instance is reused to read the reply.
     */
    fun showOptions(
        context: Context,
        request: JalvarioUserChoiceRequest,
        callback: IRequestCallback<JalvarioUserChoiceResponse>
    ) {
        val converter = UserChoiceConvertor()
        logger.debug(context, TAG, "Show options")
        val packet = converter.serialize(request)
        DvPaymentActivity.setCallback(object : TransactionCallback {
            override fun onSuccess(data: String) {
                logger.debug(context, TAG, "Response $data")
                callback.onResponse(converter.deserialize(data))
            }

            override fun onFailed(t: Throwable) {
                logger.error(context, TAG, "Failed with error ${t.cause} and message ${t.message}")
                callback.onError(JalvarioThrowable(t))
            }
        })
        logger.debug(context, TAG, "Send packet: $packet")
        context.startActivity(
            DvPaymentActivity.getCallingIntent(
                context,
                PaymentApp.Aura,
                packet
            )
        )
    }

    /**
     * Same as the overload below with an empty authentication key.
     */
    fun getTransactions(
        context: Context,
        paymentType: JalvarioPaymentType?,
        transNumberFrom: Int,
        transactionsLimit: Int,
        tpn: String,
        callback: IRequestCallback<JalvarioResponseTransactionRecords>
    ) {
        getTransactions(context, paymentType, transNumberFrom, transactionsLimit, tpn, "", callback)
    }

    fun getTransactions(
        context: Context,
        paymentType: JalvarioPaymentType?,
        transNumberFrom: Int,
        transactionsLimit: Int,
        tpn: String,
        authKey : String,
        callback: IRequestCallback<JalvarioResponseTransactionRecords>
    ) {
        val converter = GetTransactionRecordsConvertor()
        // The requested range is inclusive: from 10 with a limit of 5 asks for 10 through 14. A
        // limit of 0 gives an end one below the start.
        val request = converter.serialize(
            tpn, paymentType, "1",
            authKey,
            transNumberFrom, transNumberFrom + transactionsLimit - 1
        )
        DvPaymentActivity.setCallback(object : TransactionCallback {
            override fun onSuccess(data: String) {
                logger.debug(context, TAG, "Response $data")
                val res = converter.deserialize(data)
                // Records are renumbered in the order received, starting at transNumberFrom, so
                // three records for a start of 10 become 10, 11 and 12 whatever numbers the reply
                // carried.
                var startIndex = transNumberFrom
                for (record in res.records) {
                    record.transNumber = startIndex
                    startIndex += 1
                }
                logger.debug(context, TAG, "Response ${res.message}")
                callback.onResponse(res)
            }

            override fun onFailed(t: Throwable) {
                logger.error(context, TAG, "Failed with error ${t.cause} and message ${t.message}")
                callback.onError(JalvarioThrowable(t))
            }
        })
        logger.debug(context, TAG, "Send packet: $request")
        context.startActivity(
            DvPaymentActivity.getCallingIntent(
                context,
                PaymentApp.Aura,
                request
            )
        )
    }

    /**
     * Checks only for the Aura payment app, not the IPos app used by the Lite flow.
     */
    fun isInstalled(context: Context): Boolean {
        return DvPaymentActivity.isAvailable(context, PaymentApp.Aura)
    }

}
