package com.welrador.dejapay.terminals

import android.app.Application
import android.widget.Button
import org.robolectric.RuntimeEnvironment
import com.welrador.dejapay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DvPaymentActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun startsWithItsLayoutAndSendsThePacketToThePaymentApp() {
        val intent = DvPaymentActivity.getCallingIntent(app, PaymentApp.Aura, "<request/>")
        val activity = Robolectric.buildActivity(DvPaymentActivity::class.java, intent).setup().get()

        assertEquals("Try again", activity.findViewById<Button>(R.id.btnTryAgain).text)
        assertEquals("Cancel", activity.findViewById<Button>(R.id.btnCancel).text)
        val sent = shadowOf(activity).nextStartedActivity
        assertNotNull(sent)
        assertEquals(PaymentApp.Aura.action, sent.action)
        assertEquals("<request/>", sent.getStringExtra("TerminalTransaction"))
    }
}
