/*
 * Lists three obeligo actions a caller can pick: None, Capture or Release.
 */
package com.welrador.dejapay.terminals

enum class ZCreditObeligoAction {
    None,
    Capture,
    Release
}
