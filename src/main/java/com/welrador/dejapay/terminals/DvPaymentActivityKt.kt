@file:JvmName("DvPaymentActivityKt")

package com.welrador.dejapay.terminals

import com.denovo.app.invokeiposgo.interfaces.TransactionListener
import org.json.JSONObject

// Process-wide transaction state shared by all DvPaymentActivity instances.
// A single guard around the callback slot keeps setting and taking the callback atomic.
internal val lock = Any()
internal var pendingCallback: TransactionCallback? = null

// Id of the last response seen, so a duplicate reply (a late intent whose id matches) is not
// delivered again.
internal var lastResponseId: String = ""

// Harmless stand-in listener installed on the shared IntentApplication when an activity
// releases it.
internal val noOpTransactionListener = object : TransactionListener {
    override fun onApplicationLaunched(response: JSONObject?) = Unit
    override fun onApplicationLaunchFailed(response: JSONObject?) = Unit
    override fun onTransactionSuccess(response: JSONObject?) = Unit
    override fun onTransactionFailed(response: JSONObject?) = Unit
}
