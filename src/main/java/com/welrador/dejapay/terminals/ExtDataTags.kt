/*
 * Keeps a fixed set of string keys in a companion object, so callers read them as
 * ExtDataTags.amount and so on without creating an instance.
 */
package com.welrador.dejapay.terminals

class ExtDataTags {
    /**
     * These are plain val rather than const val, so each one is a property read through a getter.
     * Java code reaches them through Companion getters, and none can be used where a compile-time
     * constant is required, such as an annotation argument.
     */
    companion object {
        val amount = "Amount"
        val invNum = "InvNum"
        val cardType = "CardType"
        val batchNum = "BatchNum"
        val tip = "Tip"
        val cashback = "CashBack"
        val fee = "Fee"
        /**
         * Property names often differ from the text they hold: last4 holds AcntLast4 and aid holds
         * EmvAID. When matching keys, use the string itself, not the property name.
         */
        val last4 = "AcntLast4"
        val bin = "BIN"
        val name = "Name"
        val expDate = "ExpDate"
        val svc = "SVC"
        val totalAmt = "TotalAmt"
        val disclaimer = "DISC"
        val donation = "Donation"
        val shFee = "SHFee"
        val rwdPoints = "RwdPoints"
        val rwdBalance = "RwdBalance"
        val rwdIssued = "RwdIssued"
        val ebtFSLedgerBalance = "EBTFSLedgerBalance"
        val ebtFSAvailBalance = "EBTFSAvailBalance"
        val ebtFSBeginBalance = "EBTFSBeginBalance"
        val ebtCashLedgerBalance = "EBTCashLedgerBalance"
        val ebtCashAvailBalance = "EBTCashAvailBalance"
        val ebtCashBeginBalance = "EBTCashBeginBalance"
        val rewardCode = "RewardCode"
        val acqRefData = "AcqRefData"
        val processData = "ProcessData"
        val refNo = "RefNo"
        val rewardQR = "RewardQR"
        val language = "Language"
        val entryType = "EntryType"
        /**
         * These three values use snake_case, unlike most keys here, so each string has to stay
         * exactly as written.
         */
        val tableNum = "table_num"
        val clerkId = "clerk_id"
        val ticketNum = "ticket_num"
        val controlNum = "ControlNum"
        val taxCity = "TaxCity"
        val taxState = "TaxState"
        val taxReducedState = "TaxReducedState"
        /**
         * Each custom slot has two separate keys, a name key such as Cust1 and a value key such as
         * Cust1Value.
         */
        val cust1 = "Cust1"
        val cust1Value = "Cust1Value"
        val cust2 = "Cust2"
        val cust2Value = "Cust2Value"
        val cust3 = "Cust3"
        val cust3Value = "Cust3Value"
        val first4 = "AcntFirst4"
        val taxAmount = "TaxAmount"
        val avsRsp = "AVSRsp"
        val cvvRsp = "CVVRsp"
        val date = "Date"
        val time = "Time"
        val authCode = "AuthCode"
        val status = "Status"
        val rrn = "RRN"
        val aid = "EmvAID"
        val appName = "EmvAppName"
        val tc = "EmvTC"
        val tsi = "EmvTSI"
        val tvr = "EmvTVR"
        val iad = "EmvIAD"
        val extData = "ExtData"
        val receipt = "Receipt"
        val numTrans = "NumTrans"
        /**
         * This value contains spaces, and it is a different key from numTrans, which holds
         * NumTrans.
         */
        val transactionNumber = "number of transactions"
        /**
         * TipAmt is a separate key from Tip. The next two values start with a lowercase letter.
         */
        val tipAmt = "TipAmt"
        val dueAmnt = "dueAmnt"
        val approvedAmnt = "approvedAmnt"
        val giftBalAmount = "GiftBalAmount"
        val transactionID = "TransactionID"
    }
}
