@file:JvmName("InternalRemoteServiceKt")

package com.welrador.dejapay.terminals

/**
 * These are the map keys read from the terminal's parameters in generateTerminalInfo.
 */
const val KEY_TPN = "TPN"
const val KEY_USER_NAME = "USER_NAME"
const val KEY_TERMINAL_NUMBER = "TERMINAL_NUMBER"
const val KEY_TERMINAL_NAME = "TERMINAL_NAME"
const val KEY_DEVICE_SERIAL_NUMBER = "DEVICE_SERIAL_NUMBER"
const val KEY_AUTH_KEY = "AUTH_KEY"
