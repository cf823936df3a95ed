/*
 * Enumerates three currencies; their declaration order fixes each ordinal.
 */
package com.welrador.dejapay.terminals

enum class ZCreditCurrency {
    NIS,
    USD,
    EUR
}
