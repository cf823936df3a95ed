/*
 * Enumerates terminal kinds, each carrying its own fixed integer code.
 */
package com.welrador.dejapay.models

enum class TerminalType(val code: Int) {
    DvPay(1),
    DvPayLite(2),
    SPIN(3)
}
