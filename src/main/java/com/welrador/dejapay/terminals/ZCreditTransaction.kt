/*
 * Mutable request model for a ZCredit transaction: the four enum fields default to a regular NIS
 * sale that prints both receipts, and every other field starts null. Most free-text setters pass
 * the value through escapeXml on assignment, so the stored field already holds entity-escaped
 * text. Reading a field and assigning it back escapes it again, so "&" becomes "&amp;" and then
 * "&amp;amp;". The language setter accepts only null or a member of SUPPORTED_LANGUAGES. toString
 * prints every field as stored, after any escaping.
 */
package com.welrador.dejapay.terminals

import java.math.BigDecimal

class ZCreditTransaction {

    var type: ZCreditType = ZCreditType.Regular
    var transactionType: ZCreditTransactionType = ZCreditTransactionType.Sale
    var currency: ZCreditCurrency = ZCreditCurrency.NIS
    var printReceipt: ZCreditPrintReceipt = ZCreditPrintReceipt.Both

    var amount: BigDecimal? = null
    var numberOfPayments: Int? = null
    var firstPayment: BigDecimal? = null
    var otherPayment: BigDecimal? = null
    var authNum: String? = null
        set(value) {
            // A null value is stored as null, because escapeXml uses safe calls throughout.
            field = escapeXml(value)
        }
    var billingType: ZCreditBillingType? = null
    var holderId: String? = null
        set(value) {
            field = escapeXml(value)
        }
    var extraData: String? = null
        set(value) {
            field = escapeXml(value)
        }
    var customerPresent: Boolean? = null
    var hideAmount: Boolean? = null
    var customerName: String? = null
        set(value) {
            field = escapeXml(value)
        }
    var customerAddress: String? = null
        set(value) {
            field = escapeXml(value)
        }
    var customerEmail: String? = null
        set(value) {
            field = escapeXml(value)
        }
    var phoneNumber: String? = null
        set(value) {
            field = escapeXml(value)
        }
    var obeligoAction: ZCreditObeligoAction? = null
    var obeligoActionReferenceNumber: String? = null
        set(value) {
            field = escapeXml(value)
        }
    var itemDescription: String? = null
        set(value) {
            field = escapeXml(value)
        }
    var track2: String? = null
        set(value) {
            field = escapeXml(value)
        }
    var cardNumber: String? = null
        set(value) {
            field = escapeXml(value)
        }
    var cvv: String? = null
        set(value) {
            field = escapeXml(value)
        }
    var expDate: String? = null
        set(value) {
            field = escapeXml(value)
        }
    var useAdvancedDuplicatesCheck: Boolean? = null
    /**
     * These two identifiers are stored exactly as given, with no escaping.
     */
    var transactionUniqueID: String? = null
    var transactionUniqueIdForQuery: String? = null

    var language: String? = null
        set(value) {
            // The match is exact and case-sensitive, so "Hebrew" is accepted but "hebrew" throws.
            if (value != null && value !in SUPPORTED_LANGUAGES) {
                // The setter throws before assigning, so after a rejected value the property keeps
                // its previous value.
                throw IllegalArgumentException(
                    "Unsupported language '$value'. Supported languages: $SUPPORTED_LANGUAGES"
                )
            }
            // Null is allowed and clears the language.
            field = value
        }

    override fun toString(): String {
        return "ZCreditTransaction(" +
                "type=$type, " +
                "transactionType=$transactionType, " +
                "currency=$currency, " +
                "amount=$amount, " +
                "numberOfPayments=$numberOfPayments, " +
                "firstPayment=$firstPayment, " +
                "otherPayment=$otherPayment, " +
                "authNum=$authNum, " +
                "billingType=$billingType, " +
                "holderId=$holderId, " +
                "extraData=$extraData, " +
                "customerPresent=$customerPresent, " +
                "hideAmount=$hideAmount, " +
                "customerName=$customerName, " +
                "customerAddress=$customerAddress, " +
                "customerEmail=$customerEmail, " +
                "phoneNumber=$phoneNumber, " +
                "obeligoAction=$obeligoAction, " +
                "obeligoActionReferenceNumber=$obeligoActionReferenceNumber, " +
                "itemDescription=$itemDescription, " +
                "track2=$track2, " +
                "cardNumber=$cardNumber, " +
                "cvv=$cvv, " +
                "expDate=$expDate, " +
                "useAdvancedDuplicatesCheck=$useAdvancedDuplicatesCheck, " +
                "transactionUniqueID=$transactionUniqueID, " +
                "transactionUniqueIdForQuery=$transactionUniqueIdForQuery, " +
                "language=$language" +
                ")"
    }

    /**
     * Each replace works on the result of the one before it, so the ampersands added by later
     * steps are not escaped again; for example, a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;.
     */
    private fun escapeXml(input: String?): String? {
        return input
            ?.replace("&", "&amp;") // Must be first to avoid double-escaping
            ?.replace("\"", "&quot;")
            ?.replace("'", "&apos;")
            ?.replace("<", "&lt;")
            ?.replace(">", "&gt;")
    }

    companion object {
        @JvmField
        val SUPPORTED_LANGUAGES: List<String> = listOf(
            "English",
            "French",
            "Hebrew"
        )
    }
}
