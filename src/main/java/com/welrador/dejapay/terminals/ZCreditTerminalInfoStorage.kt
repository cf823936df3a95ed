/*
 * Keeps the terminal details in a private SharedPreferences file, so they outlive the process.
 * getTerminalInfo reads them back when a terminal service is running but no terminal is connected.
 * Each property reads and writes its own key, and a missing key reads as an empty string.
 */
package com.welrador.dejapay.terminals

import android.content.Context
import android.content.SharedPreferences

class ZCreditTerminalInfoStorage(context: Context) : TerminalInfoStorage {
    companion object {
        /**
         * This is the name of the preferences file; the other constants are keys within it.
         */
        const val ARG_TERMINAL_INFO_STORAGE = "ARG_TERMINAL_INFO_STORAGE"
        const val ARG_TPN = "ARG_TPN"
        const val ARG_SERIAL = "ARG_SERIAL"
        const val ARG_USER_NAME = "ARG_USER_NAME"
        const val ARG_TERMINAL_NUM = "ARG_TERMINAL_NUM"
        const val ARG_TERMINAL_NAME = "ARG_TERMINAL_NAME"
    }

    /**
     * MODE_PRIVATE limits the file to this app.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences(ARG_TERMINAL_INFO_STORAGE, Context.MODE_PRIVATE)

    /**
     * Reads never return null: a missing key or a null stored value both yield "".
     */
    override var tpn: String
        get() = preferences.getString(ARG_TPN, "") ?: ""
        set(tpn) {
            // apply() updates the in-memory values at once and writes to disk asynchronously. Each
            // setter commits its own separate edit.
            preferences.edit().putString(ARG_TPN, tpn).apply()
        }

    override var deviceSerialNumber: String
        get() = preferences.getString(ARG_SERIAL, "") ?: ""
        set(serialNum) {
            preferences.edit().putString(ARG_SERIAL, serialNum).apply()
        }

    override var userName: String
        get() = preferences.getString(ARG_USER_NAME, "") ?: ""
        set(userName) {
            preferences.edit().putString(ARG_USER_NAME, userName).apply()
        }

    override var terminalNumber: String
        get() = preferences.getString(ARG_TERMINAL_NUM, "") ?: ""
        set(terminalNumber) {
            preferences.edit().putString(ARG_TERMINAL_NUM, terminalNumber).apply()
        }

    override var terminalName: String
        get() = preferences.getString(ARG_TERMINAL_NAME, "") ?: ""
        set(terminalName) {
            preferences.edit().putString(ARG_TERMINAL_NAME, terminalName).apply()
        }
}
