/*
 * Names the payment apps by numeric code and intent action, and resolves codes with a DvAndroid
 * fallback.
 */
package com.welrador.dejapay.terminals

enum class PaymentApp(val code: Int, val action: String) {
    Aura(1, "android.intent.action.jalvario.dvandroid.CGI_LOCAL"),
    DvAndroid(2, "android.intent.action.jalvario.dvandroid.CGI_LOCAL"),
    IPos(3, "");

    companion object {
        fun fromCode(code:Int):PaymentApp {
            val found = values().find { it.code == code}
            // Unknown codes, such as 0 or 99, resolve to DvAndroid.
            return found ?: DvAndroid
        }

        val TAG:String = DvPaymentActivity::class.java.canonicalName ?: DvPaymentActivity::class.java.simpleName
    }
}
