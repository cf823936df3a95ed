/*
 * Connects to a payment terminal app on the same device. Terminal info comes over a bound service
 * connection, while transactions and option prompts go out as XML through DvPaymentActivity.
 * getTerminalInfo checks remoteService first. If no terminal is connected, it either answers from
 * stored info or starts and binds the service; otherwise it asks the connected service directly.
 * commitTransaction and showOptions each register a TransactionCallback through the static
 * DvPaymentActivity.setCallback before launching the activity. spinToResponse turns a transaction
 * reply into a ZCreditTransactionResponse.
 */
package com.welrador.dejapay.terminals

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.welrador.dejapay.IRequestCallback
import com.welrador.dejapay.SimpleLogger
import com.welrador.dejapay.UserChoiceConvertor
import com.welrador.dejapay.exception.JalvarioThrowable
import com.welrador.dejapay.ktx.fromBase64
import com.welrador.dejapay.models.JalvarioUserChoiceRequest
import com.welrador.dejapay.models.JalvarioUserChoiceResponse

/**
 * appId only feeds the logger. remoteService keeps the connection state that getTerminalInfo
 * checks on every call.
 */
internal class ZCreditInternalTerminal(appId: String) {
    companion object {
        private const val logTag = "DejaPAY_Library:ZCREDIT"
        /**
         * Exposes the private logTag to other code, although several paths here log under
         * InternalTerminal.TAG instead.
         */
        val TAG: String
            get() = logTag
    }

    /**
     * The target app depends on the device brand, matched case-insensitively. A BRAND of
     * "WizarPOS" or "QTI" selects the first package; any other brand selects the kozen package.
     */
    private val packageName = when {
        Build.BRAND.contains("wizarpos", true) -> "com.dejavoosystems.terminal"
        Build.BRAND.contains("qti", true) -> "com.dejavoosystems.terminal"
        else -> "com.dejavoosystems.terminal.kozen"
    }
    /**
     * The same action is paired with packageName in every start and bind intent, which makes those
     * intents explicit.
     */
    private val serviceAction = "com.dejavoosystems.terminal.InternalTerminalService"

    private val logger = SimpleLogger(appId)
    private val remoteService = InternalRemoteService(logger)

    /**
     * Besides checking, this starts the terminal service as a foreground service on Android 8 and
     * above, so calling it has that side effect. It returns true only when the activity manager
     * and its list of running services are both non-null and non-empty, and some entry's process
     * name equals the kozen ":remote" string.
     */
    private fun isServiceRunning(context :Context): Boolean {
        val activityManager: ActivityManager? = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        activityManager?.getRunningServices(Int.MAX_VALUE)
            ?.firstOrNull { it.service.packageName == "com.jalvario.aura.app.InternalTerminalService" }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(
                Intent()
                .setAction(serviceAction)
                .setPackage(packageName)
            )
        }

        // The list is queried again after the start request and is the only one used for the
        // result.
        val runningServices = activityManager?.getRunningServices(Int.MAX_VALUE)

        if(activityManager != null && runningServices != null && runningServices.isNotEmpty()) {
            return runningServices.any {  it.process == "com.dejavoosystems.terminal.kozen:remote" }
        }
        return false
    }

    /**
     * Returns null when the text does not parse as XML. Otherwise every field is read from under
     * the response element.
     */
    private fun spinToResponse(xml: String): ZCreditTransactionResponse? {
        val document = XmlDocument.fromText(xml) ?: return null
        val res = ZCreditTransactionResponse()
        // Result is true only for a case-insensitive "success". For example, "SUCCESS" gives true,
        // while "failed" or a missing element gives false.
        res.result =
            (document.getFieldValueString("response/result")?.equals("success", true)) ?: false
        res.code = document.getFieldValueInt("response/code")
        res.message = document.getFieldValueString("response/message")
        res.cardNumber = document.getFieldValueString("response/cardNumber")
        res.expDate = document.getFieldValueString("response/expDate")
        res.cardName = document.getFieldValueString("response/cardName")
        res.cardIssuerCode = document.getFieldValueString("response/cardIssuerCode")
        res.cardFinancerCode = document.getFieldValueString("response/cardFinancerCode")
        res.cardBrandCode = document.getFieldValueString("response/cardBrandCode")
        res.referenceNumber = document.getFieldValueString("response/referenceNumber")
        res.voucherNumber = document.getFieldValueString("response/voucherNumber")
        res.approvalNumber = document.getFieldValueString("response/approvalNumber")
        res.isTelApprovalNeeded = document.getFieldValueBoolean("response/isTelApprovalNeeded")
        res.token = document.getFieldValueString("response/token")
        // The receipts and the intOtJSON payload arrive Base64-encoded and are stored decoded.
        res.clientReceipt = document.getFieldValueString("response/clientReceipt")?.fromBase64()
        res.sellerReceipt = document.getFieldValueString("response/sellerReceipt")?.fromBase64()
        res.tpn = document.getFieldValueString("response/tpn")
        res.intotJson = document.getFieldValueString("response/intOtJSON")?.fromBase64()
        res.useAdvancedDuplicatesCheck = document.getFieldValueBoolean("response/useAdvancedDuplicatesCheck")
        res.transactionUniqueID = document.getFieldValueString("response/transactionUniqueID")
        res.transactionUniqueIdForQuery = document.getFieldValueString("response/transactionUniqueIdForQuery")

        return res
    }


    /**
     * When no terminal is connected, this never queries the service directly. It either replies
     * from ZCreditTerminalInfoStorage or starts and binds the service, leaving the reply to the
     * connection built around the callback.
     */
    fun getTerminalInfo(context: Context, callback: IRequestCallback<ZCreditTerminalInfo>) {
        logger.e("Service connected = ${remoteService.isTerminalNotConnected}")
        if(remoteService.isTerminalNotConnected) {
            try {

                // The connection carries the caller's callback and is stored in remoteService
                // before any bind, so a later bind result reaches both.
                val serviceConnection = remoteService.getServiceConnection(context,callback)
                remoteService.conService = serviceConnection
                // The service is reported running but no terminal is connected, so this branch
                // skips binding entirely.
                if(isServiceRunning(context) && remoteService.isTerminalNotConnected) {
                    Log.e("HUEHUE", "Service is alive, but aidl is dead, Try to unbind service")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val terminalInfoStorage = ZCreditTerminalInfoStorage(context)
                        Log.e("HUEHUE", "dddddd")
                        val terminalInfo = ZCreditTerminalInfo()
                        terminalInfo.tpn = terminalInfoStorage.tpn
                        terminalInfo.deviceSerialNumber = terminalInfoStorage.deviceSerialNumber
                        terminalInfo.userName = terminalInfoStorage.userName
                        terminalInfo.terminalName = terminalInfoStorage.terminalName
                        terminalInfo.terminalNumber = terminalInfoStorage.terminalNumber

                        // The stored values are read from SharedPreferences and are empty strings
                        // if never saved. Below Android 8 this branch returns without calling the
                        // callback.
                        callback.onResponse(terminalInfo)
                    }
                    return
                }


                // The service is started before it is bound. Android 8 and above require
                // startForegroundService for this start, and older versions use startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    val startIntent = Intent()
                    startIntent.setPackage(packageName)
                    startIntent.setAction(serviceAction)
                    context.startForegroundService(startIntent)
                }
                else {
                    val startIntent = Intent()
                    startIntent.setPackage(packageName)
                    startIntent.setAction(serviceAction)
                    context.startService(startIntent)
                }


                val bindIntent = Intent()
                bindIntent.setPackage(packageName)
                bindIntent.setAction(serviceAction)
                // BIND_AUTO_CREATE creates the service if it is not already running.
                context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE)
            } catch (t: Throwable) {
                logger.e("Kozen Failed with ${t.message}")
                callback.onError(JalvarioThrowable(t))
            }

            return
        }
        // This is reached only when remoteService already reports a connected terminal.
        remoteService.getTerminalInfo(context, callback)
    }


    fun commitTransaction(
        context: Context,
        transaction: ZCreditTransaction,
        callback: ZCreditTerminalCallback<ZCreditTransactionResponse>
    ) {
        // A PreAuth transaction has its billingType overwritten, which mutates the caller's
        // object.
        if (transaction.transactionType == ZCreditTransactionType.PreAuth) {
            transaction.billingType = ZCreditBillingType.Authorization
        }

        // PreAuth sends the code "5" no matter what billingType holds. Other types send the enum
        // name, or null when billingType is unset.
        val billingType = if (transaction.transactionType == ZCreditTransactionType.PreAuth) {
            "5"
        } else {
            transaction.billingType?.name
        }

        // variants for obeligoAction:
        // "1" capture
        // "2" release
        val obeligoAction: String? =
            if (transaction.transactionType == ZCreditTransactionType.Ticket) {
                // Actions other than Capture and Release are sent by enum name. Non-Ticket
                // transactions send null for both obeligo fields.
                when (transaction.obeligoAction) {
                    ZCreditObeligoAction.Capture -> "1"
                    ZCreditObeligoAction.Release -> "2"
                    else -> transaction.obeligoAction?.name
                }
            } else null

        val obeligoActionReferenceNumber: String? =
            if (transaction.transactionType == ZCreditTransactionType.Ticket) {
                transaction.obeligoActionReferenceNumber
            } else null

        // The request is built under a "transaction" root, with a fixed version 1 and provider
        // "zcredit", followed by the transaction's fields. Enums are sent by name.
        val request = RequestDocument("transaction")
        request.add("version", 1)
        request.add("provider", "zcredit")
        request.add("currency", transaction.currency.name)
        request.add("creditType", transaction.type.name)
        request.add("transactionType", transaction.transactionType.name)
        request.add("amount", transaction.amount)
        request.add("numberOfPayments", transaction.numberOfPayments)
        request.add("firstPayment", transaction.firstPayment)
        request.add("otherPayment", transaction.otherPayment)
        request.add("authNum", transaction.authNum)
        request.add("billingType", billingType)
        request.add("holderId", transaction.holderId)
        request.add("extraData", transaction.extraData)
        request.add("customerPresent", transaction.customerPresent)
        request.add("hideAmount", transaction.hideAmount)
        request.add("customerName", transaction.customerName)
        request.add("customerAddress", transaction.customerAddress)
        request.add("customerEmail", transaction.customerEmail)
        request.add("phoneNumber", transaction.phoneNumber)
        request.add("obeligoAction", obeligoAction)
        request.add("obeligoActionReferenceNumber", obeligoActionReferenceNumber)
        request.add("itemDescription", transaction.itemDescription)
        request.add("track2", transaction.track2)
        request.add("cardNumber", transaction.cardNumber)
        request.add("cvv", transaction.cvv)
        request.add("expDate", transaction.expDate)
        request.add("useAdvancedDuplicatesCheck", transaction.useAdvancedDuplicatesCheck);
        request.add("transactionUniqueID", transaction.transactionUniqueID);
        request.add("transactionUniqueIdForQuery", transaction.transactionUniqueIdForQuery);
        request.add("printReceipt", transaction.printReceipt.name)
        request.add("language", transaction.language)

        val xml = request.asRequest()
        // The request carries card data (track2, card number, cvv), so its body is not logged
        logger.debug(context, logTag, "Send transaction with request")

        // The handler is registered before the activity starts, so the reply has somewhere to go
        // when it comes back.
        DvPaymentActivity.setCallback(object : TransactionCallback {
            override fun onSuccess(response: String) {
                // The reply carries card number, expiry, token and receipts, so its body is not logged
                logger.debug(context, TAG, "Response received")
                // A reply that is not valid XML goes to onError instead of onResponse.
                val res = spinToResponse(response)
                if (res != null) {
                    callback.onResponse(res)
                } else {
                    logger.error(context, TAG, "Response is not parsed")
                    callback.onError(Exception("Response is not parsed"))
                }
            }

            override fun onFailed(t: Throwable) {
                logger.error(
                    context, InternalTerminal.TAG, "Failed with error ${t.cause} and message ${t.message}")
                callback.onError(t)
            }
        })

        logger.debug(context, InternalTerminal.TAG, "Send packet")
        // The activity is launched with the request XML for PaymentApp.DvAndroid, the same app
        // that isInstalled checks for.
        val dvIntent = DvPaymentActivity.getCallingIntent(context, PaymentApp.DvAndroid, xml)
        context.startActivity(dvIntent)
    }

    /**
     * Return true if application is installed on device
     */
    fun isInstalled(context: Context): Boolean {
        return DvPaymentActivity.isAvailable(context, PaymentApp.DvAndroid)
    }

    fun showOptions(
        context: Context,
        request: JalvarioUserChoiceRequest,
        callback: IRequestCallback<JalvarioUserChoiceResponse>
    ) {
        // The same convertor serializes the request and deserializes the reply.
        val convertor = UserChoiceConvertor()
        val xml = convertor.serialize(request)

        logger.debug(context, logTag, "Send showOptions request: $xml")

        DvPaymentActivity.setCallback(object : TransactionCallback {
            override fun onSuccess(data: String) {
                logger.debug(context, InternalTerminal.TAG, "Response $data")
                // The deserialized reply is passed on as-is, without the null check used for
                // transactions.
                callback.onResponse(convertor.deserialize(data))
            }

            override fun onFailed(t: Throwable) {
                logger.error(
                    context, InternalTerminal.TAG, "Failed with error ${t.cause} and message ${t.message}")
                // Failures are wrapped in JalvarioThrowable, whereas commitTransaction passes the
                // raw throwable on.
                callback.onError(JalvarioThrowable(t))
            }
        })

        logger.debug(context, InternalTerminal.TAG, "Send packet: $xml")
        // The !! throws NullPointerException if serialize returned null, so no activity is
        // launched in that case.
        context.startActivity(DvPaymentActivity.getCallingIntent(context, PaymentApp.DvAndroid, xml!!))
    }
}
