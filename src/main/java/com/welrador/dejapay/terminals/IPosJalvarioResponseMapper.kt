/*
 * Turns JSON results from the DvPayLite app into JalvarioTransactionResponse objects, with one
 * method per outcome: toJalvarioResponse for a completed transaction, toJalvarioThrowable for an
 * error and toSettleJalvarioResponse for a batch settle. Each method builds a fresh response and
 * reads fields with optString, so a missing key gives an empty string instead of an exception,
 * except where nested JSON is parsed. Details with no typed field go into an ordered ext-data map
 * passed to setExtData. The class keeps no state, so one instance can be shared, as
 * InternalIPosTerminal does.
 */
package com.welrador.dejapay.terminals

import com.welrador.dejapay.models.JalvarioTransactionResponse
import com.welrador.dejapay.models.JalvarioTransactionType
import org.json.JSONObject
import java.net.URLDecoder

class IPosJalvarioResponseMapper {

    /**
     * The result is always marked Succeded here, because failures go through toJalvarioThrowable
     * instead. The authentication code and reference id are also copied into ext data further
     * down, so each appears in two places.
     */
    fun toJalvarioResponse(jsonObject: JSONObject): JalvarioTransactionResponse {
        val result = JalvarioTransactionResponse()
        result.authenticationCode = jsonObject.optString("authCode")
        result.referenceId = jsonObject.optString("refId")
        result.resultCode = JalvarioTransactionResponse.ResultCode.Succeded
        result.responseMessage = jsonObject.optString("respMsg")
        // The signature text is stored as its UTF-8 bytes, which is the default charset of
        // Kotlin's toByteArray. A missing sign gives an empty array.
        result.sign = jsonObject.optString("sign").toByteArray()
        // Only the exact text "1" means Sale. Any other value, including a missing key, is treated
        // as Void.
        result.transactionType = if (jsonObject.optString("transaction_type") == "1") JalvarioTransactionType.Sale else JalvarioTransactionType.Void

        // Receipt details
        val rawReceipts = HashMap<JalvarioTransactionResponse.ReceiptType, String>()
        // Both receipts are stored even when absent, as empty strings, so both keys are always
        // present in the map.
        rawReceipts[JalvarioTransactionResponse.ReceiptType.Customer] = jsonObject.optString("customer")
        rawReceipts[JalvarioTransactionResponse.ReceiptType.Merchant] = jsonObject.optString("merchant")
        result.rawReceipts = rawReceipts
        result.isVoided()

        // Put detailed information to ext data result
        val msg = ""
        // LinkedHashMap keeps the tags in insertion order, so ext data comes out in the order
        // written below.
        val extData = LinkedHashMap<String, String>()

        // The dollar sign is stripped, so "$12.50" becomes "12.50". Other symbols and thousands
        // separators are left as they are.
        extData[ExtDataTags.amount] = jsonObject.optString("amount_paid").replace("$", "") // String
        extData[ExtDataTags.invNum] = jsonObject.optString("invoice_no") // String
        extData[ExtDataTags.cardType] = jsonObject.optString("card_type") // String
        extData[ExtDataTags.batchNum] = jsonObject.optString("batchNo") // String
        var amount = jsonObject.optString("tipAmount")  // String
        extData[ExtDataTags.tip] = amount

        amount = ""
        // Cashback has no source in this JSON and is always stored empty, as are the other tags
        // set to "" below. They still get keys, so every tag exists in the map.
        extData[ExtDataTags.cashback] = amount // String

        amount = jsonObject.optString("fee")  // String
        extData[ExtDataTags.fee] = amount
        extData[ExtDataTags.last4] = jsonObject.optString("last_4_digits") // String

        var data = ""
        extData[ExtDataTags.bin] = data

        data = ""
        extData[ExtDataTags.name] = data

        data = jsonObject.optString("expDate") ?: "" // String
        extData[ExtDataTags.expDate] = data

        data = ""
        extData[ExtDataTags.svc] = data

        amount = jsonObject.optString("totalAmount")  // String
        extData[ExtDataTags.totalAmt] = amount

        data = jsonObject.optString("disclaimer") // String
        extData[ExtDataTags.disclaimer] = data

        data = ""
        extData[ExtDataTags.donation] = data

        data = ""
        extData[ExtDataTags.shFee] = data

        data = ""
        extData[ExtDataTags.rwdPoints] = data

        data = ""
        extData[ExtDataTags.rwdBalance] = data

        data = ""
        extData[ExtDataTags.rwdIssued] = data

        data = ""
        extData[ExtDataTags.ebtFSLedgerBalance] = data

        data = ""
        extData[ExtDataTags.ebtFSAvailBalance] = data

        data = ""
        extData[ExtDataTags.ebtFSBeginBalance] = data

        data = ""
        extData[ExtDataTags.ebtCashLedgerBalance] = data

        data = ""
        extData[ExtDataTags.ebtCashAvailBalance] = data

        data = ""
        extData[ExtDataTags.ebtCashBeginBalance] = data

        data = ""
        extData[ExtDataTags.rewardCode] = data

        data = ""
        extData[ExtDataTags.acqRefData] = data

        data = ""
        extData[ExtDataTags.processData] = data

        // refNo repeats refId, which was already set as referenceId above.
        data = jsonObject.optString("refId") // String
        extData[ExtDataTags.refNo] = data

        data = ""
        extData[ExtDataTags.rewardQR] = data

        // The language is fixed to English and is not read from the response.
        data = "English"
        extData[ExtDataTags.language] = data

        data = ""
        extData[ExtDataTags.entryType] = data

        data = ""
        extData[ExtDataTags.tableNum] = data

        data = ""
        extData[ExtDataTags.clerkId] = data

        data = ""
        extData[ExtDataTags.ticketNum] = data

        data = ""
        extData[ExtDataTags.controlNum] = data

        data = ""
        extData[ExtDataTags.taxCity] = data

        data = ""
        extData[ExtDataTags.taxState] = data

        data = ""
        extData[ExtDataTags.taxReducedState] = data

        data = ""
        extData[ExtDataTags.cust1] = data

        data = ""
        extData[ExtDataTags.cust1Value] = data

        data = ""
        extData[ExtDataTags.cust2] = data

        data = ""
        extData[ExtDataTags.cust2Value] = data

        data = ""
        extData[ExtDataTags.cust3] = data

        data = ""
        extData[ExtDataTags.cust3Value] = data

        data = ""
        extData[ExtDataTags.first4] = data

        data = ""
        extData[ExtDataTags.taxAmount] = data

        data = ""
        extData[ExtDataTags.avsRsp] = data

        data = ""
        extData[ExtDataTags.cvvRsp] = data

        data = jsonObject.optString("date") // String
        extData[ExtDataTags.date] = data

        data = jsonObject.optString("time") // String
        extData[ExtDataTags.time] = data

        data = jsonObject.optString("authCode") // String
        extData[ExtDataTags.authCode] = data

        data = jsonObject.optString("status") // String
        extData[ExtDataTags.status] = data

        data = jsonObject.optString("rrn") // String
        extData[ExtDataTags.rrn] = data

        data = jsonObject.optString("emvAID") // String
        extData[ExtDataTags.aid] = data

        data = jsonObject.optString("emvAppName") // String
        extData[ExtDataTags.appName] = data

        data = jsonObject.optString("emvTC") // String
        extData[ExtDataTags.tc] = data

        data = jsonObject.optString("emvTSI") // String
        extData[ExtDataTags.tsi] = data

        data = jsonObject.optString("emvTVR") // String
        extData[ExtDataTags.tvr] = data

        data = jsonObject.optString("transId") // String
        extData[ExtDataTags.transactionID] = data

        var transactionData: JSONObject
        // The nested extData arrives as a JSON string. If it is missing or not valid JSON, the
        // parse throws and an empty object is used instead, so the three amounts below become
        // empty strings and the rest of the mapping is kept.
        try {
            transactionData = JSONObject(jsonObject.optString("extData"))
        } catch (ex: Exception) {
            transactionData = JSONObject()
        }

        data = transactionData.optString("dueAmnt") // String
        extData[ExtDataTags.dueAmnt] = data

        data = transactionData.optString("approvedAmnt") // String
        extData[ExtDataTags.approvedAmnt] = data

        data = transactionData.optString("GiftBalAmount") // String
        extData[ExtDataTags.giftBalAmount] = data

        result.setExtData(msg, extData)

        return result
    }

    /**
     * Builds a Failed response carrying only the error code and message. Receipts, type and ext
     * data keep the defaults of a new JalvarioTransactionResponse.
     */
    fun toJalvarioThrowable(jsonObject: JSONObject): JalvarioTransactionResponse {
        val result = JalvarioTransactionResponse()
        result.resultCode = JalvarioTransactionResponse.ResultCode.Failed
        result.errorCode = jsonObject.optString("error_code")
        result.responseMessage = jsonObject.optString("error_message")

        return result
    }

    fun toSettleJalvarioResponse(jsonObject: JSONObject): JalvarioTransactionResponse {
        // The settle result sits in a JSON string under "data". If that key is missing or its
        // value is not JSON, this constructor throws and the exception leaves the method.
        val jsonData = JSONObject(jsonObject.optString("data"))
        val result = JalvarioTransactionResponse()
        // Only resultCode "0" counts as success. Any other value, or a missing one, gives Failed.
        result.resultCode = if (jsonData.optString("resultCode") == "0") JalvarioTransactionResponse.ResultCode.Succeded
        else JalvarioTransactionResponse.ResultCode.Failed
        val rawData = HashMap<JalvarioTransactionResponse.ReceiptType, String>()
        // The merchant receipt is pulled from ExtData, a comma-separated list of key=value
        // entries. The first entry that starts with "Receipt=" is taken, its prefix is removed and
        // the rest is URL-decoded as UTF-8. For "BatchNum=5,Receipt=Total%3A+1.00" the receipt is
        // "Total: 1.00". With no such entry it is empty.
        rawData[JalvarioTransactionResponse.ReceiptType.Merchant] = URLDecoder.decode(
            JSONObject(jsonObject.getString("data"))
                .optString("ExtData")
                .split(",")
                .firstOrNull { res -> res.startsWith("Receipt=") }
                ?.substringAfter("Receipt=")
                ?: "", "UTF-8")
        result.rawReceipts = rawData
        result.responseMessage = jsonData.optString("RSP")

        // Put detailed information to ext data result
        val msg = ""
        val extData = LinkedHashMap<String, String>()
        // Settle keys are plain strings, not ExtDataTags. The tip is read from TipAmt but stored
        // under Tip.
        extData["TotalAmt"] = jsonData.optString("TotalAmt") // String
        extData["Tip"] = jsonData.optString("TipAmt") // String
        extData["number of transactions"] = jsonData.optString("NumTrans") // String
        extData["SHFee"] = jsonData.optString("SHFee") // String
        extData["BatchNum"] = jsonData.optString("BatchNum") // String
        result.setExtData(msg, extData)

        // message is filled separately from responseMessage, which holds RSP.
        result.message = jsonData.optString("message")

        return result
    }

    companion object
}
