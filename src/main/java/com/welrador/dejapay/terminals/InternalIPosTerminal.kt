/*
 * Prepares requests for, and handles results from, the on-device DvPayLite payment app.
 * sendTransactionRequest turns a JalvarioTransactionRequest into the flat JSON the app expects, and
 * it picks a different field set for settle, tip adjust and all other types. getListener supplies
 * the TransactionListener whose success and failure callbacks pass the JSON results through the
 * shared IPosJalvarioResponseMapper and hand them to the caller's callback. As a singleton object,
 * it holds only constants and that one mapper.
 */
package com.welrador.dejapay.terminals

import com.denovo.app.invokeiposgo.interfaces.TransactionListener
import com.welrador.dejapay.ICallback
import com.welrador.dejapay.IRequestCallback
import com.welrador.dejapay.SimpleLogger
import com.welrador.dejapay.models.JalvarioPaymentType
import com.welrador.dejapay.models.JalvarioTransactionRequest
import com.welrador.dejapay.models.JalvarioTransactionResponse
import com.welrador.dejapay.models.JalvarioTransactionType
import com.welrador.dejapay.transports.IJalvarioTransport
import org.json.JSONObject
import java.math.BigDecimal

object InternalIPosTerminal {
    const val APPLICATION_TYPE_FIELD = "applicationType"
    const val TPN_FIELD = "tpn"
    const val CREDIT_VALUE = "CREDIT"
    val TAG = "InternalIPosTerminal"
    private val responseMapper = IPosJalvarioResponseMapper()

    /**
     * The tpn argument is not read, so every terminal number gets the same answer.
     */
    fun getState(tpn: String, callback: ICallback<IJalvarioTransport.State>) {
        // Always reports the connected state
        callback.call(IJalvarioTransport.State.Connected)
    }

    /**
     * Only builds and returns the request JSON. Nothing is delivered from this method.
     */
    fun sendTransactionRequest(request: JalvarioTransactionRequest, callback: IRequestCallback<JalvarioTransactionResponse>, logger: SimpleLogger): JSONObject {

        val type = request.transactionType
        // The fields to send on the terminal
        val mapObject: MutableMap<String, String> = HashMap()
        val obj: JSONObject =
        if(type.toTransactionType().name == "SETTLE") {
            mapObject["type"] = "SETTLE"
            mapObject[APPLICATION_TYPE_FIELD] = "DVPAYLITE"
            JSONObject(mapObject)
        } else {
            // separating version for TIP ADJUST transaction type
            // with terminal's refId should be used
            if (request.transactionType.toTransactionType() == IPosTransactionType.TIP_ADJUST) {
                // The underscore is replaced, so the app receives "TIP ADJUST". Unlike the general
                // branch, the amount is sent as given, without subtracting the tip, and no
                // authentication key, tpn or receipt type is added.
                mapObject["type"] = "TIP_ADJUST".replace("_", " ")
                mapObject["amount"] = request.amount.toString()
                mapObject["tip"] = request.tip.toString()
                mapObject[APPLICATION_TYPE_FIELD] = "DVPAYLITE"
                mapObject["refId"] = request.referenceId
                JSONObject(mapObject)
            } else {
                mapObject["type"] = request.transactionType.toTransactionType().name
                // Tip is always sent; no tip is sent as 0.0
                mapObject["tip"] = (request.tip ?: 0f).toString()
                mapObject[APPLICATION_TYPE_FIELD] = "DVPAYLITE"
                mapObject["refId"] = request.referenceId
                // When no receipt type is requested, "No" is sent.
                var printerType = request.printReceipt?.name
                if (printerType == null) printerType = "No"
                mapObject["receiptType"] = printerType
                mapObject["authenticationKey"] = request.authenticationKey.orEmpty()
                mapObject[TPN_FIELD] = request.tpn.orEmpty()
                // Amount
                if(request.tip == null) {
                    mapObject["amount"] = request.amount.toString()
                } else {
                    // amount - tip
                    val amount = BigDecimal(request.amount.toFloat().toString())
                    val tip = BigDecimal(request.tip.toFloat().toString())
                    val subTotal = amount.subtract(tip).toString()
                    mapObject["amount"] = subTotal
                }

                // Payment type
                var payment: String? = null
                // Payment types not listed here leave paymentType out of the request entirely.
                when (request.paymentType) {
                    JalvarioPaymentType.Credit -> payment = CREDIT_VALUE
                    JalvarioPaymentType.Debit -> payment = "DEBIT"
                    JalvarioPaymentType.EBT_Food -> payment = "EBT_Food"
                    JalvarioPaymentType.EBT_Cash -> payment = "EBT_Cash"
                    JalvarioPaymentType.Gift -> payment = "GIFT"
                    else -> {}
                }
                if (payment != null) {
                    mapObject["paymentType"] = payment
                }
                // Only this branch logs the request. Settle and tip-adjust requests are not
                // logged.
                JSONObject(mapObject).also {
                    // The authentication key is left out of the log
                    val logged = JSONObject(mapObject.filterKeys { key -> key != "authenticationKey" })
                    logger.v("Request to DvPayLite: $logged")
                }
            }
        }
        return obj
    }

    /**
     * A null msg reaches the callback as null rather than as a mapped response. With a null
     * callback, the result is dropped after it is logged.
     */
    fun getListener(callback: IRequestCallback<JalvarioTransactionResponse>?, logger: SimpleLogger, transactionType: JalvarioTransactionType): TransactionListener {
        return object : TransactionListener {
            override fun onApplicationLaunched(msg: JSONObject?) {
                logger.v("Internal DvPayLite started: $msg")
            }

            override fun onApplicationLaunchFailed(msg: JSONObject?) {
                logger.w("Internal DvPayLite couldn't start: $msg")
            }

            override fun onTransactionSuccess(msg: JSONObject?) {
                logger.d(TAG, "Terminal success response: $msg")
                callback?.onResponse(msg?.let { getResponseMapper().toJalvarioResponse(it) })
            }

            override fun onTransactionFailed(msg: JSONObject?) {
                logger.w(TAG, "Terminal error response: $msg")
                callback?.onResponse(msg?.let { getResponseMapper().toJalvarioThrowable(it) })
            }

        }
    }

    /**
     * Refund and Return both become REFUND. Any type not listed maps to UNDEFINED, and its name is
     * then sent as the type in the general branch.
     */
    private fun JalvarioTransactionType.toTransactionType(): IPosTransactionType {
        return when (this) {
            JalvarioTransactionType.Sale -> IPosTransactionType.SALE
            JalvarioTransactionType.Refund -> IPosTransactionType.REFUND
            JalvarioTransactionType.Return -> IPosTransactionType.REFUND
            JalvarioTransactionType.Ticket -> IPosTransactionType.TICKET
            JalvarioTransactionType.Void -> IPosTransactionType.VOID
            JalvarioTransactionType.Auth -> IPosTransactionType.PRE_AUTH
            JalvarioTransactionType.IncAuth -> IPosTransactionType.INC_AUTH
            JalvarioTransactionType.Settle -> IPosTransactionType.SETTLE
            JalvarioTransactionType.TipAdjust -> IPosTransactionType.TIP_ADJUST
            JalvarioTransactionType.Redeem -> IPosTransactionType.REDEEM
            else -> IPosTransactionType.UNDEFINED
        }
    }

    /**
     * Every caller gets the same mapper instance, created once along with the object.
     */
    fun getResponseMapper(): IPosJalvarioResponseMapper {
        return responseMapper
    }
}
