/*
 * Enumerates three billing modes, from regular charging to authorization.
 */
package com.welrador.dejapay.terminals

enum class ZCreditBillingType {
    Regular,
    AuthenticationOnly,
    Authorization
}
