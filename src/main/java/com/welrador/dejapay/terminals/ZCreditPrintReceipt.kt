/*
 * Lists four receipt print choices: No, Merchant, Customer or Both.
 */
package com.welrador.dejapay.terminals

enum class ZCreditPrintReceipt {
    No,
    Merchant,
    Customer,
    Both
}
