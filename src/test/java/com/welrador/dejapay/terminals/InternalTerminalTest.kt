/*
 * Exercises InternalTerminal's routes to a payment. One route is a bound DvPay service: an
 * IInternalTerminal stub registered through Robolectric's bindService hook. Another is the
 * external payment app, reached through DvPaymentActivity and PaymentAppHost. A third is the DvPay
 * Lite launcher, reached via IntentApplication. The install helper makes an action resolvable,
 * which is what isInstalled and the commit checks look at, and dvPayService makes binding return a
 * stub that reports a given TPN. In a typical flow, a terminal method builds an XML packet and the
 * screen forwards it. host.pay answers it, and the parsed response lands in a Capture.
 */
package com.welrador.dejapay.terminals

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import com.denovo.app.invokeiposgo.launcher.IntentApplication
import com.denovo.app.invokeiposgo.models.InvokeApp
import com.jalvario.dvpay.IInternalTerminal
import com.jalvario.dvpay.IInternalTerminalCallback
import com.welrador.dejapay.Capture
import com.welrador.dejapay.idleUntil
import com.welrador.dejapay.models.JalvarioPaymentType
import com.welrador.dejapay.models.JalvarioPrintoutRequest
import com.welrador.dejapay.models.JalvarioPrintoutResponse
import com.welrador.dejapay.models.JalvarioTransactionRequest
import com.welrador.dejapay.models.JalvarioTransactionResponse
import com.welrador.dejapay.models.JalvarioTransactionType
import com.welrador.dejapay.models.JalvarioUserChoiceRequest
import com.welrador.dejapay.models.JalvarioUserChoiceResponse
import com.welrador.dejapay.models.TerminalType
import com.welrador.dejapay.models.requests.JalvarioRequestTransactionRecord
import com.welrador.dejapay.models.requests.JalvarioResponseTransactionRecords
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InternalTerminalTest {
    private val app = RuntimeEnvironment.getApplication()
    private val terminal = InternalTerminal("app")
    private val host = PaymentAppHost(app)

    /**
     * Registers a resolver entry for an intent that carries only the given action, pointing at
     * package "com.payment". Until this runs, queries for that action find nothing and isInstalled
     * reports false.
     */
    private fun install(action: String) = shadowOf(app.packageManager).addResolveInfoForIntent(Intent(action),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.payment"; name = "Main" } })

    /** Registers a DvPay service that reports [tpn] and answers each transaction with "done:" and the request, or nothing to <none/>. */
    private fun dvPayService(tpn: String) {
        val service = object : IInternalTerminal.Stub() {
            override fun getParameters(): MutableMap<Any?, Any?> = hashMapOf("TPN" to tpn, "USER_NAME" to "Ann", "AUTH_KEY" to "K")
            override fun sendTransaction(request: String, callback: IInternalTerminalCallback) = callback.onResponse(if (request == "<none/>") null else "done:$request")
        }
        // The bind intent must match what the terminal itself binds with, so the package and
        // action are both read from the terminal rather than written out here.
        val intent = Intent().setPackage(terminal.dvPayPackage).setAction(terminal.dvPayAction)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(terminal.dvPayPackage, "Service"), service)
    }

    /**
     * The Lite test expects a launcher amount of "8.0" from these values, which matches 10.0 less
     * the tip of 2. The payment-app path reports the total as 10.0.
     */
    private fun sale(tpn: String) = JalvarioTransactionRequest(TerminalType.DvPay).apply {
        this.tpn = tpn
        paymentType = JalvarioPaymentType.Credit
        transactionType = JalvarioTransactionType.Sale
        referenceId = "I1"
        setAmount(10.0)
        tip = 2f
    }

    /**
     * A successful Sale reply for reference I1. Its total of 10.00 in ExtData is what
     * getTotalAmount reads back.
     */
    private val approved = "<xmp><response><PaymentType>Credit</PaymentType><TransType>Sale</TransType><ResultCode>0</ResultCode>" +
        "<RefId>I1</RefId><ExtData>TotalAmt=10.00</ExtData></response></xmp>"

    @Test
    fun terminalInfoAndTransactionsGoThroughTheBoundService() {
        dvPayService("TPN7")
        val first = Capture<DvPayTerminalInfo>()
        val beforeConnection = Capture<DvPayTerminalInfo>()
        terminal.getTerminalInfo(app, first)
        // Two info requests made back to back both receive the service's parameters: the TPN in
        // one, the user name in the other.
        terminal.getTerminalInfo(app, beforeConnection)
        assertEquals("TPN7", first.value().tpn)
        assertEquals("Ann", beforeConnection.value().userName)
        val later = Capture<String>()
        terminal.sendTransaction(app, "<a/>", later)
        assertEquals("done:<a/>", later.value())
        val unanswered = Capture<String>()
        // A null answer from the service is turned into a failure with the message "Empty
        // response", not a success.
        terminal.sendTransaction(app, "<none/>", unanswered)
        assertEquals("Empty response", unanswered.failure().message)

        // A fresh terminal that has never fetched terminal info can still bind and send a
        // transaction on its first call.
        val fresh = InternalTerminal("app")
        val firstSend = Capture<String>()
        fresh.sendTransaction(app, "<b/>", firstSend)
        assertEquals("done:<b/>", firstSend.value())
    }

    @Test
    fun commitRunsTheDvPayFlowWhenTheTpnMatches() {
        install(PaymentApp.Aura.action)
        dvPayService("TPN7")
        // DvPay Lite can't be started, so only the DvPay lookup matches
        InvokeApp.intentApplication = IntentApplication(app)
        val paid = Capture<JalvarioTransactionResponse>()
        // The request TPN "tpn7" is lowercase while the service reports "TPN7". The test expects a
        // match, so the comparison ignores case.
        terminal.commitTransaction(app, sale("tpn7"), paid)
        // commitTransaction starts the payment screen asynchronously, so the test waits until an
        // activity has been started before the host takes the packet.
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val packet = host.pay(approved)
        assertTrue(packet, packet.startsWith("<request><operation>transaction</operation><version>1</version><provider>vega</provider>"))
        assertTrue(packet.contains("<TransType>Sale</TransType>"))
        assertEquals(10.0, paid.value().getTotalAmount(""), 0.001)
        // The callback must fire exactly once for one approved reply.
        assertEquals(1, paid.calls)

        val other = Capture<JalvarioTransactionResponse>()
        // When the TPN differs from the bound service's, the commit fails with this message
        // instead of sending a packet.
        terminal.commitTransaction(app, sale("OTHER"), other)
        assertEquals("Application not installed or not available", other.failure().message)
    }

    @Test
    fun liteFlowGoesThroughTheLauncher() {
        install(IntentApplication.ACTION_TRANSACTION)
        val paid = Capture<JalvarioTransactionResponse>()
        // Passing true confirms the Lite flow. It starts DvPaymentActivity, and that screen's
        // setup launches the Lite launcher for a result with a JSON request.
        RunDvPayLiteFlowOnConfirm(terminal, app, sale("TPN7"), paid).invoke(true)
        val screen = org.robolectric.Robolectric.buildActivity(DvPaymentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val launched = shadowOf(screen).nextStartedActivityForResult
        val request = JSONObject(launched.intent.getStringExtra(IntentApplication.EXTRA_REQUEST)!!)
        assertEquals("SALE", request.getString("type"))
        assertEquals("8.0", request.getString("amount"))
        assertEquals("CREDIT", request.getString("paymentType"))
        // A launcher result in which transaction_type "1" is expected to map back to Sale, and
        // authCode becomes the response's authenticationCode.
        val result = JSONObject().put("refId", "I1").put("authCode", "OK1").put("transaction_type", "1")
        shadowOf(screen).receiveResult(launched.intent, Activity.RESULT_OK, Intent().putExtra(IntentApplication.EXTRA_RESPONSE, result.toString()))
        assertEquals("OK1", paid.value().authenticationCode)
        assertEquals(JalvarioTransactionType.Sale, paid.value().transactionType)

        val broken = Capture<JalvarioTransactionResponse>()
        RunDvPayLiteFlowOnConfirm(terminal, app, sale("TPN7"), broken).invoke(true)
        // A second Lite flow receives "not json" as the payment app's reply. Its failure is
        // expected to carry the JSON parsing exception as the cause.
        org.robolectric.Robolectric.buildActivity(DvPaymentActivity::class.java, shadowOf(app).nextStartedActivity).setup()
            .newIntent(Intent().putExtra("TerminalTransactionRsp", "not json"))
        assertTrue(broken.failure().cause is org.json.JSONException)
    }

    @Test
    fun printOptionsAndHistoryThroughThePaymentApp() {
        assertFalse(terminal.isInstalled(app))
        install(PaymentApp.Aura.action)
        assertTrue(terminal.isInstalled(app))

        val printed = Capture<JalvarioPrintoutResponse>()
        // The printout text "A&B" has to be XML-escaped in the packet. A reply whose Message is
        // "Success" maps to the Succeded result code.
        terminal.print(app, JalvarioPrintoutRequest(listOf(com.welrador.dejapay.models.JalvarioPrintoutLineItem.left("A&B", false, false, false, false))), printed)
        val printout = host.pay("<response><Message>Success</Message></response>")
        assertTrue(printout, printout.startsWith("<request><operation>printout</operation>"))
        assertTrue(printout, printout.contains("<L>A&amp;B</L>"))
        assertEquals(JalvarioPrintoutResponse.ResultCode.Succeded, printed.value().resultCode)

        val choice = Capture<JalvarioUserChoiceResponse>()
        // Choices are sent in the order added, with "&" escaped, and the chosen text comes back
        // from UserChoice.
        terminal.showOptions(app, JalvarioUserChoiceRequest().apply { addChoice("Cash & tip"); addChoice("Card") }, choice)
        val options = host.pay("<response><UserChoice>Card</UserChoice></response>")
        assertTrue(options, options.contains("<Choice>Cash &amp; tip</Choice><Choice>Card</Choice>"))
        assertEquals("Card", choice.value().userChoice)

        val records = Capture<JalvarioResponseTransactionRecords>()
        // The query starts at 10 and asks for 3, so the packet spans transaction numbers 10 to 12
        // (10 + 3 − 1). The two returned records carry no numbers of their own and are expected to
        // be numbered 10 and 11 by position.
        terminal.getTransactions(app, JalvarioPaymentType.Credit, 10, 3, "TPN7", records)
        val query = host.pay("<response><ResultCode>0</ResultCode><Record><RefId>x</RefId></Record><Record><RefId>y</RefId></Record></response>")
        assertTrue(query.contains("<FromTransNo>10</FromTransNo>") && query.contains("<ToTransNo>12</ToTransNo>"))
        assertEquals(listOf(10, 11), records.value().records.map { it.transNumber })

        dvPayService("TPN7")
        val status = Capture<JalvarioTransactionResponse>()
        // A status lookup by reference id goes out as TransType Status. The reference id is read
        // back from the reply.
        terminal.getTransaction(app, JalvarioRequestTransactionRecord.builder().setRefId("I1").build(), "TPN7", status, TerminalType.DvPay)
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertTrue(host.pay(approved).contains("<TransType>Status</TransType>"))
        assertEquals("I1", status.value().referenceId)
    }
}
