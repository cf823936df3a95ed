/*
 * Mutable holder for terminal identity fields; every field starts as an empty string.
 */
package com.welrador.dejapay.terminals

class DvPayTerminalInfo {
    var tpn: String? = ""
    var deviceSerialNumber: String? = ""
    var userName: String? = ""
    var terminalNumber: String? = ""
    var terminalName: String? = ""
    var authKey: String? = ""
}
