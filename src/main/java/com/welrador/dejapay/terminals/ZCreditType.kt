/*
 * Closed set of five credit kinds; ordinals follow declaration order.
 */
package com.welrador.dejapay.terminals

enum class ZCreditType {
    Regular,

    Delayed,

    Debit,

    RegularInstalment,

    CreditInstalment
}
