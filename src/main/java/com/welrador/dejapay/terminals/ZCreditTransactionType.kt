/*
 * Closed set of four transaction kinds; ordinals follow declaration order.
 */
package com.welrador.dejapay.terminals

enum class ZCreditTransactionType {
    Sale,
    Refund,
    PreAuth,
    Ticket
}
