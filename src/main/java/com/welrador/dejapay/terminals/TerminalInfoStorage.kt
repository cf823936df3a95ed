/*
 * Persists the five terminal identity strings that InternalRemoteService saves and restores.
 */
package com.welrador.dejapay.terminals

interface TerminalInfoStorage {
    var tpn: String
    var deviceSerialNumber: String
    var userName: String
    var terminalNumber: String
    var terminalName: String
}
