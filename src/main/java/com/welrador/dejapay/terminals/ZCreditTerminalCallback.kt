/*
 * Generic callback that receives either a result of type T or a Throwable.
 */
package com.welrador.dejapay.terminals

interface ZCreditTerminalCallback<T> {

    fun onResponse(response: T)

    fun onError(t: Throwable)
}
