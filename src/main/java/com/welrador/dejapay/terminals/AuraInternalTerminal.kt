/*
 * Drives the Aura payment app from inside this process. Each request is turned into an XML string
 * by a convertor, a TransactionCallback is registered with DvPaymentActivity, and then that
 * activity is started with the XML. The activity's string result is deserialized by the same
 * convertor and handed to the caller's IRequestCallback. Failures are wrapped in JalvarioThrowable
 * and sent to onError. getTransaction reuses commitTransaction with a Status request, and
 * getTransactions gives each returned record a sequential transaction number.
 */
package com.welrador.dejapay.terminals

import android.content.Context
import android.os.Build
import android.util.Log
import com.welrador.dejapay.GetTransactionRecordsConvertor
import com.welrador.dejapay.IRequestCallback
import com.welrador.dejapay.PrintoutConvertor
import com.welrador.dejapay.TransactionConvertor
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

internal class AuraInternalTerminal {
    /**
     * Kept as one instance, so commitTransaction serializes the request and deserializes the reply
     * with the same convertor; getTransaction reaches it through commitTransaction.
     */
    val transactionConvertor = TransactionConvertor()
    private val printoutConvertor = PrintoutConvertor()
    /**
     * Read once from the platform build info when the instance is created and not refreshed
     * afterwards.
     */
    val serialNumber: String = Build.SERIAL

    fun commitTransaction(context: Context, request: JalvarioTransactionRequest, callback: IRequestCallback<JalvarioTransactionResponse>) {
        val xmlRequest = transactionConvertor.serialize(request)

        // An empty XML string means the request could not be serialized, so the payment app is not
        // launched and the caller gets onError instead.
        if (xmlRequest.isNotEmpty()) {

            // The listener is registered before startActivity, so it is already in place when the
            // launched activity reports back.
            DvPaymentActivity.setCallback(object : TransactionCallback {
                override fun onSuccess(response: String) {
                    Log.d(
                        "InternalTerminal",
                        "Response $response"
                    )
                    // The raw reply is logged before parsing, so it appears in the log even if
                    // deserialize fails.
                    callback.onResponse(transactionConvertor.deserialize(response))
                }

                override fun onFailed(t: Throwable) {
                    Log.e("InternalTerminal", "Failed", t)
                    // Failures from the activity side are wrapped, so the caller gets the same
                    // error type as in the parse-failure branch below.
                    callback.onError(JalvarioThrowable(t))
                }
            })
            context.startActivity(
                DvPaymentActivity.getCallingIntent(
                    context,
                    PaymentApp.Aura,
                    xmlRequest
                )
            )

        } else {
            callback.onError(JalvarioThrowable("Can not parse request"))
        }
    }

    fun print(context: Context, request: JalvarioPrintoutRequest, callback: IRequestCallback<JalvarioPrintoutResponse>) {
        val xmlRequest = printoutConvertor.serialize(request)

        // Same empty-string check and launch sequence as commitTransaction, but the printout
        // convertor handles both directions.
        if (xmlRequest.isNotEmpty()) {

            DvPaymentActivity.setCallback(object : TransactionCallback {
                override fun onSuccess(response: String) {
                    Log.d(
                        "InternalTerminal",
                        "Response $response"
                    )
                    callback.onResponse(printoutConvertor.deserialize(response))
                }

                override fun onFailed(t: Throwable) {
                    Log.e("InternalTerminal", "Failed", t)
                    callback.onError(JalvarioThrowable(t))
                }
            })
            context.startActivity(
                DvPaymentActivity.getCallingIntent(
                    context,
                    PaymentApp.Aura,
                    xmlRequest
                )
            )

        } else {
            callback.onError(JalvarioThrowable("Can not parse request"))
        }
    }

    fun getTransaction(context: Context, record: JalvarioRequestTransactionRecord, callback: IRequestCallback<JalvarioTransactionResponse>) {
        // Builds a Status query for an earlier transaction from the record's identifiers and
        // receipt flags; signature bypass is always requested.
        val request = JalvarioTransactionRequest(TerminalType.DvPay).apply {
            paymentType = record.paymentType
            transactionType = JalvarioTransactionType.Status
            referenceId = record.refId
            isSignatureCapable = true
            invoiceNumber = record.invoiceId
            receiptType = record.returnReceipt
            printReceipt = record.printReceipt
            setOnBypassSignature()

            // transNum is copied only when it is positive; for 0 or a negative number the request
            // keeps its own default.
            if (record.transNum > 0) {
                transNum = record.transNum
            }
        }

        // Sent through the normal transaction path, so the reply arrives as a
        // JalvarioTransactionResponse through the same convertor and callback handling.
        commitTransaction(context, request, callback)
    }

    fun showOptions(context: Context, request: JalvarioUserChoiceRequest, callback: IRequestCallback<JalvarioUserChoiceResponse>) {
        // A fresh convertor is made for each call, and the callback closure keeps it for
        // deserializing the reply.
        val convertor = UserChoiceConvertor()
        val xmlRequest = convertor.serialize(request)
        DvPaymentActivity.setCallback(object : TransactionCallback {
            override fun onSuccess(data: String) {
                Log.d(
                    "InternalTerminal",
                    "Response $data"
                )
                callback.onResponse(convertor.deserialize(data))
            }

            override fun onFailed(t: Throwable) {
                Log.e("InternalTerminal", "Failed", t)
                callback.onError(JalvarioThrowable(t))
            }
        })
        // Unlike commitTransaction and print, the serialized text is passed on without an
        // emptiness check.
        context.startActivity(DvPaymentActivity.getCallingIntent(context, PaymentApp.Aura, xmlRequest))
    }

    fun getTransactions(context: Context, paymentType: JalvarioPaymentType?, offset: Int, limit: Int, callback: IRequestCallback<JalvarioResponseTransactionRecords>) {
        val convertor = GetTransactionRecordsConvertor()
        // The end value is offset + limit - 1. For example, offset 10 with limit 5 sends start 10
        // and end 14, which covers five positions counted inclusively. A limit of 0 gives an end
        // one below the offset.
        val xmlRequest = convertor.serialize("", paymentType, "1", "", offset, offset + limit - 1)

        DvPaymentActivity.setCallback(object : TransactionCallback {
            override fun onSuccess(data: String) {
                Log.d(
                    "InternalTerminal",
                    "Response $data"
                )
                // Records are numbered consecutively starting from the requested offset
                val receivedRecords = convertor.deserialize(data).apply {
                    // Numbers come from each record's position in the list, not from the reply.
                    // With offset 10, the first three records become 10, 11 and 12.
                    var transNumber = offset

                    for (record in records) {
                        record.transNumber = transNumber
                        transNumber++
                    }
                }
                callback.onResponse(receivedRecords)
            }

            override fun onFailed(t: Throwable) {
                Log.e("InternalTerminal", "Failed", t)
                callback.onError(JalvarioThrowable(t))
            }
        })
        context.startActivity(DvPaymentActivity.getCallingIntent(context, PaymentApp.Aura, xmlRequest))
    }

    /**
     * Whether Aura is available is decided entirely by DvPaymentActivity.
     */
    fun isInstalled(context: Context): Boolean {
        return DvPaymentActivity.isAvailable(context, PaymentApp.Aura)
    }
}
