/*
 * Enumerates the transaction kinds, such as sales, refunds, voids and settlements.
 */
package com.welrador.dejapay.terminals

enum class IPosTransactionType {
    /**
     * Declared first, so its ordinal is zero.
     */
    UNDEFINED,
    SALE,
    REFUND,
    VOID,
    PRE_AUTH,
    TICKET,
    TIP_ADJUST,
    SETTLE,
    REDEEM,
    INC_AUTH

}
