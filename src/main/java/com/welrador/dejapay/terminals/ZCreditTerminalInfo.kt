/*
 * Plain holder of terminal details; every field defaults to an empty string.
 */
package com.welrador.dejapay.terminals

class ZCreditTerminalInfo {
    var tpn: String = ""
    var deviceSerialNumber: String = ""
    var userName: String = ""
    var terminalNumber: String = ""
    var terminalName: String = ""
}
