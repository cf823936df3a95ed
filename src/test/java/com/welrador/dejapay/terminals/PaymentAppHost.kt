package com.welrador.dejapay.terminals

import android.app.Application
import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.UUID

/** Plays the payment app that DvPaymentActivity hands packets to. */
class PaymentAppHost(private val app: Application) {
    lateinit var screen: ActivityController<DvPaymentActivity>

    /** Opens the DvPaymentActivity that a front end started and returns the packet it sent on. */
    fun receive(): String {
        val started = shadowOf(app).nextStartedActivity
        screen = Robolectric.buildActivity(DvPaymentActivity::class.java, started).setup()
        return shadowOf(app).nextStartedActivity.getStringExtra("TerminalTransaction")!!
    }

    /** Delivers the payment app's reply to the screen, as the payment app does. */
    fun reply(response: String, id: String = UUID.randomUUID().toString()) {
        screen.newIntent(Intent().putExtra("TerminalTransactionRsp", response).putExtra("TerminalResponseId", id))
    }

    fun pay(response: String): String = receive().also { reply(response) }
}
