/*
 * Drives DvPaymentActivity under Robolectric as the go-between for a caller and an external
 * payment app. Each test sets a static callback and starts the activity from the intent that
 * getCallingIntent builds. PaymentAppHost then opens the screen, takes the packet it forwards in
 * the "TerminalTransaction" extra, and later delivers replies as new intents. The tests check
 * several cases. A reply reaches the callback once per response id, and it still arrives after
 * recreation. An empty reply and Cancel end in failures. Try again resends the same packet. A
 * reply that arrives with no callback set is held for a single consumer.
 */
package com.welrador.dejapay.terminals

import android.widget.Button
import com.welrador.dejapay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DvPaymentActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = PaymentAppHost(app)
    private val successes = mutableListOf<String>()
    /**
     * Only the throwable's message is kept, so a failure with no message is recorded as null, and
     * assertions compare plain strings in arrival order.
     */
    private val failures = mutableListOf<String?>()
    private val callback = object : TransactionCallback {
        override fun onSuccess(response: String) { successes.add(response) }
        override fun onFailed(t: Throwable) { failures.add(t.message) }
    }

    /**
     * The callback is registered before the activity starts. The application starts the activity,
     * and host.receive builds the screen from that started intent. It returns the packet the
     * screen forwarded to the payment app.
     */
    private fun open(packet: String = "<request/>"): String {
        DvPaymentActivity.setCallback(callback)
        app.startActivity(DvPaymentActivity.getCallingIntent(app, PaymentApp.Aura, packet))
        return host.receive()
    }

    @Test
    fun startsWithItsLayoutAndSendsThePacketToThePaymentApp() {
        val intent = DvPaymentActivity.getCallingIntent(app, PaymentApp.Aura, "<request/>")
        val activity = Robolectric.buildActivity(DvPaymentActivity::class.java, intent).setup().get()

        assertEquals("Try again", activity.findViewById<Button>(R.id.btnTryAgain).text)
        assertEquals("Cancel", activity.findViewById<Button>(R.id.btnCancel).text)
        // The activity shadow holds the intent the screen started during setup. That intent
        // targets the Aura app's action and carries the packet unchanged.
        val sent = shadowOf(activity).nextStartedActivity
        assertNotNull(sent)
        assertEquals(PaymentApp.Aura.action, sent.action)
        assertEquals("<request/>", sent.getStringExtra("TerminalTransaction"))
    }

    @Test
    fun replyReachesTheCallbackOnceAndARepeatIsIgnored() {
        open()
        host.reply("<response>1</response>", "dup-1")
        // The callback is registered again between the two deliveries of response id "dup-1", so a
        // second delivery would be recorded if the repeated id were not ignored.
        DvPaymentActivity.setCallback(callback)
        host.reply("<response>1</response>", "dup-1")
        assertEquals(listOf("<response>1</response>"), successes)
        assertTrue(host.screen.get().isFinishing)
    }

    @Test
    fun replyAfterRotationReachesTheCallback() {
        open()
        // Recreating the activity simulates a rotation. The reply is delivered to the new
        // instance, yet it must still reach the callback registered before.
        host.screen.recreate()
        host.reply("<response>2</response>")
        assertEquals(listOf("<response>2</response>"), successes)
    }

    @Test
    fun emptyReplyAndCancelEndInFailure() {
        open()
        host.reply("")
        // A second open starts a fresh screen for the Cancel case. The failures list therefore
        // shows the empty-reply message first and "Canceled" second.
        open()
        host.screen.get().findViewById<Button>(R.id.btnCancel).performClick()
        assertEquals(listOf("Response message is empty", "Canceled"), failures)
        assertTrue(successes.isEmpty())
    }

    @Test
    fun tryAgainSendsThePacketAgain() {
        open("<request>again</request>")
        host.screen.get().findViewById<Button>(R.id.btnTryAgain).performClick()
        // The first started activity was already taken by host.receive, so the next one on the
        // application shadow is the resend that Try again triggered.
        val resent = shadowOf(app).nextStartedActivity
        assertEquals(PaymentApp.Aura.action, resent.action)
        assertEquals("<request>again</request>", resent.getStringExtra("TerminalTransaction"))
    }

    @Test
    fun replyWithoutCallbackIsKeptForOneConsumer() {
        open()
        // With no callback set, the reply is stored. consumePendingResponse returns it once, and a
        // second call returns null.
        DvPaymentActivity.clearStaticTransactionCallback()
        host.reply("<late/>")
        assertEquals("<late/>", DvPaymentActivity.consumePendingResponse(app))
        assertNull(DvPaymentActivity.consumePendingResponse(app))
        assertTrue(successes.isEmpty() && failures.isEmpty())
    }
}
