/*
 * Mutable holder for a ZCredit transaction result in which every field is nullable and starts
 * null, so any value that is never filled in stays null. It does no parsing or validation itself.
 * Unlike the request model, its strings are stored as given, with no escaping. toString lists
 * every field.
 */
package com.welrador.dejapay.terminals

class ZCreditTransactionResponse {

    var result: Boolean? = null
    var code: Int? = null
    var message: String? = null
    var cardNumber: String? = null
    var expDate: String? = null
    var cardName: String? = null
    var cardIssuerCode: String? = null
    var cardFinancerCode: String? = null
    var cardBrandCode: String? = null
    var referenceNumber: String? = null
    var voucherNumber: String? = null
    var approvalNumber: String? = null
    var isTelApprovalNeeded: Boolean? = null
    var token: String? = null
    var clientReceipt: String? = null
    var sellerReceipt: String? = null
    var tpn: String? = null
    var intotJson: String? = null
    var useAdvancedDuplicatesCheck: Boolean? = null
    var transactionUniqueID: String? = null
    var transactionUniqueIdForQuery: String? = null

    /**
     * The labels are not uniform: intotJson is printed as "intot_json", and the last three fields
     * use " = " with spaces, so anything that parses this text must allow for both forms.
     */
    override fun toString(): String {
        return "ZCreditTransactionResponse(" +
                "result=$result, " +
                "code=$code, " +
                "message=$message, " +
                "cardNumber=$cardNumber, " +
                "expDate=$expDate, " +
                "cardName=$cardName, " +
                "cardIssuerCode=$cardIssuerCode, " +
                "cardFinancerCode=$cardFinancerCode, " +
                "cardBrandCode=$cardBrandCode, " +
                "referenceNumber=$referenceNumber, " +
                "voucherNumber=$voucherNumber, " +
                "approvalNumber=$approvalNumber, " +
                "isTelApprovalNeeded=$isTelApprovalNeeded, " +
                "token=$token, " +
                "clientReceipt=$clientReceipt, " +
                "sellerReceipt=$sellerReceipt, " +
                "tpn=$tpn, " +
                "intot_json=$intotJson, " +
                "useAdvancedDuplicatesCheck = $useAdvancedDuplicatesCheck, " +
                "transactionUniqueID = $transactionUniqueID, " +
                "transactionUniqueIdForQuery = $transactionUniqueIdForQuery" +
                ")"
    }
}
