/*
 * Drives two in-app terminals through PaymentAppHost. The tests use the host to take the request
 * packet each call sends and to answer it with reply text. AuraInternalTerminal is checked for
 * sale, status, print, choice and record queries, plus an empty reply. ZCreditInternalTerminal is
 * checked for its transaction XML, reply parsing and choice prompts, and for terminal info: read
 * from a bound service, reported as a failure when the service cannot start, and left waiting when
 * no binder is held. Results arrive through Capture objects or ZCreditAnswer callbacks and are
 * read after each reply.
 */
package com.welrador.dejapay.terminals

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import com.jalvario.aura.app.IInternalTerminal
import com.welrador.dejapay.Capture
import com.welrador.dejapay.ktx.toBase64
import com.welrador.dejapay.models.JalvarioPaymentType
import com.welrador.dejapay.models.JalvarioPrintoutLineItem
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class AuraAndZCreditTerminalTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = PaymentAppHost(app)

    /**
     * Keeps the last response or error. Tests read it with !!, so a callback that never fires
     * fails the test at that point.
     */
    private class ZCreditAnswer : ZCreditTerminalCallback<ZCreditTransactionResponse> {
        var response: ZCreditTransactionResponse? = null
        var error: Throwable? = null
        override fun onResponse(response: ZCreditTransactionResponse) { this.response = response }
        override fun onError(t: Throwable) { error = t }
    }

    @Test
    fun auraRunsEveryRequestThroughThePaymentScreen() {
        val aura = AuraInternalTerminal()
        val paid = Capture<JalvarioTransactionResponse>()
        aura.commitTransaction(app, JalvarioTransactionRequest(TerminalType.DvPay).apply {
            paymentType = JalvarioPaymentType.Debit; transactionType = JalvarioTransactionType.Sale; referenceId = "A1"; setAmount(3.0)
        }, paid)
        // The sale goes out as a request packet that begins with the payment type, and TotalAmt
        // 3.00 in the reply's ExtData becomes a total of 3.0.
        val packet = host.pay("<xmp><response><ResultCode>0</ResultCode><RefId>A1</RefId><ExtData>TotalAmt=3.00</ExtData></response></xmp>")
        assertTrue(packet, packet.startsWith("<request><PaymentType>Debit</PaymentType>") && packet.contains("<TransType>Sale</TransType>"))
        assertEquals(3.0, paid.value().getTotalAmount(""), 0.001)

        val status = Capture<JalvarioTransactionResponse>()
        // A single-record lookup is sent as a Status transaction carrying TransNum 4, and
        // ResultCode 1 in the reply maps to Failed.
        aura.getTransaction(app, JalvarioRequestTransactionRecord.builder().setRefId("A1").setTransNum(4).build(), status)
        val query = host.pay("<xmp><response><ResultCode>1</ResultCode><Message>Declined</Message></response></xmp>")
        assertTrue(query.contains("<TransType>Status</TransType>") && query.contains("<TransNum>4</TransNum>"))
        assertEquals(JalvarioTransactionResponse.ResultCode.Failed, status.value().resultCode)

        val printed = Capture<JalvarioPrintoutResponse>()
        aura.print(app, JalvarioPrintoutRequest(listOf(JalvarioPrintoutLineItem.left("Total", false, false, false, false))), printed)
        // The print packet carries the printout text, and a Success message marks the printout as
        // succeeded.
        assertTrue(host.pay("<response><Message>Success</Message></response>").contains("Total"))
        assertEquals(JalvarioPrintoutResponse.ResultCode.Succeded, printed.value().resultCode)

        val choice = Capture<JalvarioUserChoiceResponse>()
        aura.showOptions(app, JalvarioUserChoiceRequest().apply { addChoice("Yes") }, choice)
        host.pay("<response><UserChoice>Yes</UserChoice></response>")
        assertEquals("Yes", choice.value().userChoice)

        val records = Capture<JalvarioResponseTransactionRecords>()
        // With starting number 5 and count 2, the two records in the reply are numbered 5 and 6 in
        // the order they appear.
        aura.getTransactions(app, JalvarioPaymentType.Credit, 5, 2, records)
        host.pay("<response><Record><RefId>p</RefId></Record><Record><RefId>q</RefId></Record></response>")
        assertEquals(listOf(5, 6), records.value().records.map { it.transNumber })

        val failed = Capture<JalvarioTransactionResponse>()
        aura.getTransaction(app, JalvarioRequestTransactionRecord.builder().setRefId("A2").build(), failed)
        // receive and reply split pay into two steps so the terminal gets an empty reply; the
        // failure's cause carries the message.
        host.receive()
        host.reply("")
        assertEquals("Response message is empty", failed.failure().cause!!.message)
    }

    @Test
    fun zCreditSendsItsTransactionXmlAndParsesTheReply() {
        val zCredit = ZCreditInternalTerminal("app")
        val preAuth = ZCreditAnswer()
        // A PreAuth of 12.50 is written with two decimals and billingType 5, and the customer name
        // is escaped. No obeligo fields are set, so none appear in the packet.
        zCredit.commitTransaction(app, ZCreditTransaction().apply {
            transactionType = ZCreditTransactionType.PreAuth; amount = BigDecimal("12.50"); customerName = "Ann & Co"
        }, preAuth)
        // result SUCCESS parses to true, the base64 clientReceipt is decoded to Thanks, and
        // isTelApprovalNeeded true is read as a boolean.
        val packet = host.pay("<response><result>SUCCESS</result><code>0</code><message>OK</message><cardNumber>4580</cardNumber>" +
            "<clientReceipt>${"Thanks".toBase64()}</clientReceipt><isTelApprovalNeeded>true</isTelApprovalNeeded></response>")
        assertTrue(packet, packet.startsWith("<request><operation>transaction</operation><version>1</version><provider>zcredit</provider>"))
        assertTrue(packet.contains("<transactionType>PreAuth</transactionType><amount>12.50</amount>"))
        assertTrue(packet.contains("<billingType>5</billingType>"))
        assertTrue(packet.contains("<customerName>Ann &amp; Co</customerName>"))
        assertTrue(!packet.contains("obeligo"))
        val reply = preAuth.response!!
        assertEquals(true, reply.result)
        assertEquals("Thanks", reply.clientReceipt)
        assertEquals(true, reply.isTelApprovalNeeded)

        val ticket = ZCreditAnswer()
        zCredit.commitTransaction(app, ZCreditTransaction().apply {
            // The Capture action is written as its numeric code, next to the reference number.
            transactionType = ZCreditTransactionType.Ticket; obeligoAction = ZCreditObeligoAction.Capture
            obeligoActionReferenceNumber = "R-9"
        }, ticket)
        // A reply that is not XML reaches onError with "Response is not parsed" instead of a
        // response.
        val ticketPacket = host.pay("not xml <")
        assertTrue(ticketPacket.contains("<obeligoAction>1</obeligoAction><obeligoActionReferenceNumber>R-9</obeligoActionReferenceNumber>"))
        assertEquals("Response is not parsed", ticket.error!!.message)

        val choice = Capture<JalvarioUserChoiceResponse>()
        zCredit.showOptions(app, JalvarioUserChoiceRequest().apply { addChoice("A") }, choice)
        host.pay("<response><UserChoice>A</UserChoice></response>")
        assertEquals("A", choice.value().userChoice)
    }

    @Test
    fun zCreditTerminalInfoComesFromTheBoundServiceAndThenFromStorage() {
        val pkg = "com.dejavoosystems.terminal.kozen"
        // A stub binder that returns the terminal parameters as a map keyed by the names the
        // terminal reads.
        val service = object : IInternalTerminal.Stub() {
            override fun getParameters(): MutableMap<Any?, Any?> = hashMapOf("TPN" to "Z77", "DEVICE_SERIAL_NUMBER" to "SN",
                "USER_NAME" to "Ann", "TERMINAL_NUMBER" to "3", "TERMINAL_NAME" to "Front")
        }
        // Robolectric answers bindService for this package and action with the stub, so the first
        // lookup gets Z77 and Front from it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent().setPackage(pkg).setAction("com.dejavoosystems.terminal.InternalTerminalService"), ComponentName(pkg, "Service"), service)
        val zCredit = ZCreditInternalTerminal("app")
        val bound = Capture<ZCreditTerminalInfo>()
        zCredit.getTerminalInfo(app, bound)
        assertEquals("Z77", bound.value().tpn)
        assertEquals("Front", bound.value().terminalName)

        // Registers the service as running in a process named after the package plus :remote
        // before a second instance is asked.
        val running = ActivityManager.RunningServiceInfo().apply { this.service = ComponentName(pkg, "Service"); process = "$pkg:remote" }
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(listOf(running))
        // The first terminal released its binding after answering.
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
        val stored = Capture<ZCreditTerminalInfo>()
        // A fresh instance still reports the TPN and terminal number that the first one obtained.
        ZCreditInternalTerminal("app").getTerminalInfo(app, stored)
        assertEquals("Z77", stored.value().tpn)
        assertEquals("3", stored.value().terminalNumber)
    }

    @Test
    fun zCreditTerminalInfoReportsAServiceThatCannotStart() {
        val refusing = object : ContextWrapper(app) {
            // Makes starting the service throw, so the error has to reach the caller in place of a
            // result.
            override fun startForegroundService(service: Intent?): ComponentName = throw IllegalStateException("start not allowed")
        }
        val info = Capture<ZCreditTerminalInfo>()
        ZCreditInternalTerminal("app").getTerminalInfo(refusing, info)
        // The exception's message is kept on the failure's cause.
        assertEquals("start not allowed", info.failure().cause!!.message)

        // a request queued while no binder is held waits for the next check instead of looping
        val queued = Capture<ZCreditTerminalInfo>()
        val remote = InternalRemoteService(com.welrador.dejapay.SimpleLogger("app"))
        remote.getTerminalInfo(app, queued)
        // The check runs on its own thread with a two-second join, so a loop shows up as a thread
        // that is still alive rather than as a hung test.
        val check = kotlin.concurrent.thread { remote.checkForAwaitingCommands() }
        check.join(2000)
        assertFalse(check.isAlive)
        // The queued callback is never called during the check.
        assertEquals(0, queued.calls)
    }
}
