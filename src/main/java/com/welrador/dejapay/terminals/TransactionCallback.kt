/*
 * Reports a transaction's outcome: a response string on success, or the error that was thrown.
 */
package com.welrador.dejapay.terminals

interface TransactionCallback {
    fun onSuccess(response: String)
    fun onFailed(t: Throwable)
}
