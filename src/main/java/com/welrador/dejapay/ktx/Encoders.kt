/*
 * Extension functions that turn a string into single-line Base64 and decode Base64 back into UTF-8
 * text.
 */
package com.welrador.dejapay.ktx

import android.util.Base64
import java.nio.charset.Charset

fun String.toBase64(): String {
    return Base64.encodeToString(this.toByteArray(), Base64.NO_WRAP)
}

fun String.fromBase64(): String {
    return String(Base64.decode(this, Base64.NO_WRAP), Charset.forName("UTF-8"))
}
