/*
 * Drives JalvarioTerminal end to end against a MockWebServer on loopback and checks both the
 * packet each call sends and how the reply is read back. Each test enqueues the server's answer
 * first, then calls the terminal with a Capture, reads the recorded request with sent, and waits
 * on the Capture for the parsed result. Most tests use the Wifi transport built in setUp; the
 * proxy and zCredit tests build their own terminals on the same server. The tethering tests add a
 * local ServerSocket as the host and follow the relay through the terminal's tethering thread.
 */
package com.welrador.dejapay

import android.util.Base64
import com.welrador.dejapay.exception.JalvarioInternalTerminalException
import com.welrador.dejapay.exception.JalvarioInvalidRequestException
import com.welrador.dejapay.exception.JalvarioInvalidResponseException
import com.welrador.dejapay.exception.JalvarioRequestFailedException
import com.welrador.dejapay.exception.JalvarioTetheringFailedException
import com.welrador.dejapay.exception.JalvarioTransportNotConnectedException
import com.welrador.dejapay.models.JalvarioPaymentType
import com.welrador.dejapay.models.JalvarioPrintoutRequest
import com.welrador.dejapay.models.JalvarioPrintoutTextItem
import com.welrador.dejapay.models.JalvarioTransactionRequest
import com.welrador.dejapay.models.JalvarioTransactionResponse
import com.welrador.dejapay.models.JalvarioTransactionType
import com.welrador.dejapay.models.JalvarioUserChoiceRequest
import com.welrador.dejapay.models.JalvarioUserInputRequest
import com.welrador.dejapay.models.TerminalType
import com.welrador.dejapay.models.requests.JalvarioRequestPreAuth
import com.welrador.dejapay.models.requests.JalvarioRequestSale
import com.welrador.dejapay.models.requests.JalvarioRequestSettlement
import com.welrador.dejapay.models.requests.JalvarioRequestTransactionRecord
import com.welrador.dejapay.transports.IJalvarioTransport.State
import com.welrador.dejapay.transports.ProxyJalvarioTransport
import com.welrador.dejapay.transports.WifiJalvarioTransport
import com.welrador.dejapay.transports.ZCreditJalvarioTransport
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Robolectric supplies android.util.Base64 and the main looper that Capture idles while waiting
 * for answers.
 */
@RunWith(RobolectricTestRunner::class)
class JalvarioTerminalHttpTest {
    private val server = MockWebServer()
    private lateinit var terminal: JalvarioTerminal

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port on loopback; server.port then hands it to the
        // transport.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // TPN7 and KEY are what later packets must carry as <TPN> and <AuthKey>.
        terminal = JalvarioTerminal(WifiJalvarioTransport("TPN7", "http", "127.0.0.1", server.port, 10, "KEY"), "app")
    }

    @After
    fun tearDown() {
        // The terminal is disconnected before the server stops.
        terminal.disconnect()
        server.shutdown()
    }

    /**
     * MockWebServer serves enqueued answers in order, one per request, so each test enqueues
     * before the call that will consume the answer.
     */
    private fun answer(body: String, status: Int = 200) =
        server.enqueue(MockResponse().setResponseCode(status).setBody(body))

    /**
     * Transaction replies arrive wrapped in <xmp><response>; printer, choice, input and param
     * answers use answer with a bare <response>.
     */
    private fun reply(fields: String) = answer("<xmp><response>$fields</response></xmp>")

    /**
     * Waits up to 5 s for the next request, checks it went to /cgi.html and returns the decoded
     * query parameter; a missing request or parameter fails through !!.
     */
    private fun sent(key: String = "TerminalTransaction"): String {
        val request: RecordedRequest = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/cgi.html", request.requestUrl!!.encodedPath)
        return request.requestUrl!!.queryParameter(key)!!
    }

    /**
     * Approved reply for the given TransType: ResultCode 0, RefId R1, InvNum 77, AuthCode A9, plus
     * ExtData as comma-separated key=value pairs.
     */
    private fun approved(type: String, ext: String) = "<PaymentType>Credit</PaymentType><TransType>$type</TransType>" +
        "<ResultCode>0</ResultCode><Message>Approved</Message><RefId>R1</RefId><InvNum>77</InvNum>" +
        "<AuthCode>A9</AuthCode><ExtData>$ext</ExtData>"

    @Test
    fun saleThenTipAdjustAndVoidOfIt() {
        // The receipt string is split at the Customer= and Merchant= keys, with %20 decoded to a
        // space, as the asserts below show.
        reply(approved("Sale", "Amount=10.00,Tip=2.00,TotalAmt=12.00,AcntLast4=4242") +
            "<Receipt>Customer=cust%20copyMerchant=merch</Receipt>")
        val sale = Capture<com.welrador.dejapay.models.requests.JalvarioResponseSale>()
        terminal.processSaleRequest(JalvarioRequestSale.builder().setAmount(10.0).setTip(2.0).setRefId("R1")
            .setInvoiceId(77).build(), sale)
        val packet = sent()
        // The packet's Amount is the total, 10.00 plus tip 2.00 = 12.00, while Tip is sent on its
        // own.
        listOf("<PaymentType>Credit</PaymentType>", "<TransType>Sale</TransType>", "<Amount>12.00</Amount>",
            "<Tip>2.00</Tip>", "<RefId>R1</RefId>", "<InvNum>77</InvNum>", "<TPN>TPN7</TPN>", "<AuthKey>KEY</AuthKey>")
            .forEach { assertTrue(it, packet.contains(it)) }
        val done = sale.value()
        assertTrue(done.isSuccess)
        // amount reads 12.0, the TotalAmt, not ExtData's Amount=10.00.
        assertEquals(12.0, done.amount, 0.001)
        assertEquals(2.0, done.tip, 0.001)
        assertEquals("4242", done.acntLast4)
        assertEquals("R1", done.referenceId)
        assertEquals("cust copy", done.receipts[JalvarioTransactionResponse.ReceiptType.Customer])
        assertEquals("merch", done.receipts[JalvarioTransactionResponse.ReceiptType.Merchant])

        reply(approved("TipAdjust", "Amount=10.00,Tip=3.00,TotalAmt=13.00"))
        val adjusted = Capture<com.welrador.dejapay.models.requests.JalvarioResponseSale>()
        // Tip adjust and void are built from the sale's response, not from the original request.
        terminal.processTipAdjustRequest(done, 3.0, adjusted)
        assertTrue(sent().contains("<TransType>TipAdjust</TransType>"))
        // value can be read again: calls is already above 0, so idleUntil returns at once.
        assertEquals(3.0, adjusted.value().tip, 0.001)
        // The TipAdjust reply carries no AcntLast4, so 4242 here comes from the sale response
        // passed in.
        assertEquals("4242", adjusted.value().acntLast4)

        reply(approved("Void", "TotalAmt=12.00"))
        val voided = Capture<com.welrador.dejapay.models.requests.JalvarioResponseVoid>()
        terminal.processVoidRequest(done, voided)
        assertTrue(sent().contains("<TransType>Void</TransType>"))
        assertTrue(voided.value().isSuccess)
    }

    @Test
    fun settlementSendsBatchCloseOrForce() {
        reply("<ResultCode>0</ResultCode><Message>Closed</Message><ExtData>App=Credit,BatchNum=5</ExtData>")
        val settled = Capture<com.welrador.dejapay.models.requests.JalvarioResponseSettlement>()
        terminal.processSettlementRequest(JalvarioRequestSettlement.builder().setForce(true).setRefId("S1").build(), settled)
        val packet = sent()
        // setForce(true) yields PaymentType Batch with <Param>Force</Param>.
        assertTrue(packet.contains("<PaymentType>Batch</PaymentType>"))
        assertTrue(packet.contains("<TransType>Settle</TransType>"))
        assertTrue(packet.contains("<Param>Force</Param>"))
        assertTrue(settled.value().isSuccess)
        // errorMessage carries the reply's Message, "Closed", even though the result is a success.
        assertEquals("Closed", settled.value().errorMessage)
    }

    @Test
    fun preAuthThenCapture() {
        reply(approved("Auth", "Amount=50.00,TotalAmt=50.00,AcntLast4=1111"))
        val preAuth = Capture<com.welrador.dejapay.models.requests.JalvarioResponsePreAuth>()
        terminal.processPreAuthRequest(JalvarioRequestPreAuth.Builder().setAmount(50.0).setRefId("P1")
            .setType(JalvarioPaymentType.Credit).setInvoiceId(77).setHideAmount(true).build(), preAuth)
        val packet = sent()
        assertTrue(packet.contains("<TransType>Auth</TransType>"))
        assertTrue(packet.contains("<HideAmount>true</HideAmount>"))
        val authorized = preAuth.value()
        // invoiceId 77 and the auth code A9 are read back from the reply's InvNum and AuthCode.
        assertEquals(77, authorized.invoiceId)
        assertEquals("A9", authorized.authenticationCode)

        reply(approved("Capture", "Amount=50.00,Tip=5.00,TotalAmt=55.00"))
        val captured = Capture<com.welrador.dejapay.models.requests.JalvarioResponseSale>()
        // Capture of 50.0 with tip 5.0 sends Amount 55.00 and repeats the pre-auth's AuthCode A9.
        terminal.processCapturePreAuthRequest(authorized, 50.0, 5.0, JalvarioTransactionRequest.ReceiptType.No, captured)
        val capture = sent()
        assertTrue(capture.contains("<TransType>Capture</TransType>"))
        assertTrue(capture.contains("<Amount>55.00</Amount>"))
        assertTrue(capture.contains("<AuthCode>A9</AuthCode>"))
        assertEquals(55.0, captured.value().amount, 0.001)
    }

    @Test
    fun transactionStatusAndRecords() {
        reply(approved("Sale", "TotalAmt=12.00") + "<Voided>true</Voided>")
        val status = Capture<JalvarioTransactionResponse>()
        // The TPN passed here, TPN9, replaces the transport's TPN7 in the packet.
        terminal.getTransaction("TPN9", JalvarioRequestTransactionRecord.builder().setRefId("R1").setTransNum(3).build(), status)
        val packet = sent()
        assertTrue(packet, packet.contains("<TPN>TPN9</TPN>"))
        assertTrue(packet.contains("<TransType>Status</TransType>"))
        assertTrue(packet.contains("<TransNum>3</TransNum>"))
        assertTrue(packet.contains("<SigCapture>No</SigCapture>"))
        // <Voided>true</Voided> outside ExtData sets isVoided, and TransType Sale maps to the enum
        // value.
        assertTrue(status.value().isVoided)
        assertEquals(JalvarioTransactionType.Sale, status.value().transactionType)

        reply("<ResultCode>0</ResultCode><Message>OK</Message><Record><RefId>a</RefId><PaymentType>Credit</PaymentType>" +
            "</Record><Record><RefId>b</RefId><TransType>Void</TransType></Record>")
        val records = Capture<com.welrador.dejapay.models.requests.JalvarioResponseTransactionRecords>()
        // Start 20 and count 10 ask for numbers 20 through 29, so ToTransNo is 20 + 10 - 1 = 29.
        terminal.getTransactions(JalvarioPaymentType.Credit, 20, 10, records)
        val query = sent()
        assertTrue(query.contains("<FromTransNo>20</FromTransNo>"))
        assertTrue(query.contains("<ToTransNo>29</ToTransNo>"))
        // Neither record carries a number; they get 20 and 21 in reply order, counting from the
        // start.
        assertEquals(listOf(20, 21), records.value().records.map { it.transNumber })
        assertEquals(listOf("a", "b"), records.value().records.map { it.refId })
    }

    @Test
    fun printoutUserChoiceAndUserInput() {
        answer("<response><Message>Success</Message><RegisterId>1</RegisterId></response>")
        val printed = Capture<com.welrador.dejapay.models.JalvarioPrintoutResponse>()
        terminal.sendPrintoutRequest(JalvarioPrintoutRequest(listOf(JalvarioPrintoutTextItem.Builder().text("Thank you").build())), printed)
        // Printout text travels in the Printer query parameter instead of TerminalTransaction.
        assertTrue(sent("Printer").contains("Thank you"))
        assertEquals(com.welrador.dejapay.models.JalvarioPrintoutResponse.ResultCode.Succeded, printed.value().resultCode)

        answer("<response><RegisterId>1</RegisterId><UserChoice>Yes</UserChoice><Message>Success</Message></response>")
        val choice = Capture<com.welrador.dejapay.models.JalvarioUserChoiceResponse>()
        terminal.sendUserChoiceRequest(JalvarioUserChoiceRequest().apply { title = "Print \"both\"?"; addChoice("Yes"); addChoice("No & close") }, choice)
        val choices = sent()
        // The & in a choice becomes &amp; and the quotes in the title attribute become &quot;.
        assertTrue(choices, choices.contains("<Choice>No &amp; close</Choice>") && choices.contains("title=\"Print &quot;both&quot;?\""))
        assertEquals("Yes", choice.value().userChoice)

        answer("<response><RegisterId>1</RegisterId><UserInput>42</UserInput><Message>Success</Message></response>")
        val input = Capture<com.welrador.dejapay.models.JalvarioUserInputResponse>()
        terminal.sendUserInputRequest(JalvarioUserInputRequest().apply { title = "Table" }, input)
        assertTrue(sent().contains("Table"))
        assertEquals("42", input.value().userInput)
    }

    @Test
    fun paramsTpnAndCard() {
        // getTpn reads the value attribute of MMS_TPN inside GetParam: Z123.
        answer("<response><RegisterId>1</RegisterId><GetParam Param=\"DVCoreAdParm.xml\"><MMS_TPN perm=\"r\" value=\"Z123\"/></GetParam></response>")
        val tpn = Capture<String>()
        terminal.getTpn(tpn)
        assertTrue(sent().contains("MMS_TPN"))
        assertEquals("Z123", tpn.value())

        answer("<response><RegisterId>1</RegisterId><Track2 data=\";4111=2512?\"/><Account data=\"4111\"></Account><Message>Success</Message></response>")
        val card = Capture<com.welrador.dejapay.models.JalvarioGetCardResponse>()
        terminal.getCard("Swipe", 30, card)
        assertTrue(sent().contains("Swipe"))
        // track2 and account come from the data attributes of their elements.
        assertEquals(";4111=2512?", card.value().track2)
        assertEquals("4111", card.value().account)
        assertTrue(card.value().isSuccess)
    }

    @Test
    fun stateFollowsTheIndexPage() {
        answer("<html/>")
        val up = Capture<State>()
        // getState asks for /index.html; any 200 answer, even <html/>, means Connected.
        terminal.getState("TPN7", up)
        assertEquals(State.Connected, up.value())
        assertEquals("/index.html", server.takeRequest().path)

        // With the server stopped the request cannot connect, which reports Disconnected rather
        // than an error.
        server.shutdown()
        val down = Capture<State>()
        terminal.getState("TPN7", down)
        assertEquals(State.Disconnected, down.value())
    }

    @Test
    fun invalidRequestIsNotSent() {
        // No referenceId is set, so validation fails before anything is sent.
        val request = JalvarioTransactionRequest(TerminalType.SPIN).apply {
            paymentType = JalvarioPaymentType.Credit
            transactionType = JalvarioTransactionType.Sale
            setAmount(5.0)
        }
        val result = Capture<JalvarioTransactionResponse>()
        terminal.sendTransactionRequest(request, result)
        val error = result.failure() as JalvarioInvalidRequestException
        assertEquals(listOf("'RefId' required"), error.errors)
        // requestCount 0 shows the invalid request never reached the server.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun terminalAndHttpErrorsReachOnError() {
        // Builds a fresh valid Sale for each case so that only the server's answer differs.
        fun raw(): Capture<JalvarioTransactionResponse> {
            val request = JalvarioTransactionRequest(TerminalType.SPIN).apply {
                paymentType = JalvarioPaymentType.Credit
                transactionType = JalvarioTransactionType.Sale
                referenceId = "E1"
                setAmount(1.0)
            }
            return Capture<JalvarioTransactionResponse>().also { terminal.sendTransactionRequest(request, it) }
        }
        // <error> and <code> in the reply give an internal terminal error, with Terminal%20busy
        // decoded to Terminal busy.
        reply("<error>Terminal%20busy</error><code>12</code>")
        val internal = raw().failure() as JalvarioInternalTerminalException
        assertEquals("Terminal busy", internal.error)
        assertEquals("12", internal.errorCode)

        // A non-200 status such as 202 is a failed request; an empty 200 body is an invalid
        // response.
        answer("<xmp/>", 202)
        assertTrue(raw().failure() is JalvarioRequestFailedException)
        answer("")
        assertTrue(raw().failure() is JalvarioInvalidResponseException)

        // With nothing listening the transport reports not connected.
        server.shutdown()
        assertTrue(raw().failure() is JalvarioTransportNotConnectedException)
    }

    @Test
    fun proxyPostsToTransactionAndPrinterAndReadsStatus() {
        // The proxy transport posts to the base path plus the endpoint name, here
        // /spin/Transaction, and carries register id 4 in the body.
        val proxy = JalvarioTerminal(ProxyJalvarioTransport("TPN7", "http://127.0.0.1:${server.port}/spin", "KEY", "4"), "app")
        reply(approved("Sale", "TotalAmt=3.00"))
        val sale = Capture<com.welrador.dejapay.models.requests.JalvarioResponseSale>()
        proxy.processSaleRequest(JalvarioRequestSale.builder().setAmount(3.0).setRefId("X").build(), sale)
        val post = server.takeRequest()
        assertEquals("POST /spin/Transaction", "${post.method} ${post.path}")
        assertTrue(post.body.readUtf8().contains("<RegisterId>4</RegisterId>"))
        assertEquals(3.0, sale.value().amount, 0.001)

        answer("<response><Message>Success</Message></response>")
        val printed = Capture<com.welrador.dejapay.models.JalvarioPrintoutResponse>()
        proxy.sendPrintoutRequest(JalvarioPrintoutRequest(listOf(JalvarioPrintoutTextItem.Builder().text("Hi").build())), printed)
        assertEquals("/spin/Printer", server.takeRequest().path)
        assertEquals("Success", printed.value().message)

        // The status call sends the TPN as a query parameter and reads Online as Connected.
        answer("Online")
        val state = Capture<State>()
        proxy.getState("TPN7", state)
        assertEquals(State.Connected, state.value())
        assertEquals("/spin/GetTerminalStatus?tpn=TPN7", server.takeRequest().path)
        // This terminal is not the one tearDown disconnects, so it is disconnected here.
        proxy.disconnect()
    }

    @Test
    fun zCreditSendsLikeWifi() {
        // ZCredit uses the same /cgi.html query packets as Wifi, checked by sent, with register id
        // 2.
        val zCredit = JalvarioTerminal(ZCreditJalvarioTransport("TPN7", "http://127.0.0.1:${server.port}", "KEY", "2", false), "app")
        reply(approved("Sale", "TotalAmt=8.00"))
        val sale = Capture<com.welrador.dejapay.models.requests.JalvarioResponseSale>()
        zCredit.processSaleRequest(JalvarioRequestSale.builder().setAmount(8.0).setRefId("Z").build(), sale)
        assertTrue(sent().contains("<RegisterId>2</RegisterId>"))
        assertEquals(8.0, sale.value().amount, 0.001)

        answer("<response><Message>Success</Message></response>")
        val printed = Capture<com.welrador.dejapay.models.JalvarioPrintoutResponse>()
        zCredit.sendPrintoutRequest(JalvarioPrintoutRequest(listOf(JalvarioPrintoutTextItem.Builder().text("Hi").build())), printed)
        assertTrue(sent("Printer").contains("Hi"))
        assertEquals("Success", printed.value().message)
        zCredit.disconnect()
    }

    /**
     * Queues a reply that asks for tethering: host and port of the local listener, security None
     * so the relay uses a plain socket, and msg as Base64 without line breaks.
     */
    private fun tethering(port: Int, msg: String) =
        reply("<hostname>127.0.0.1</hostname><port>$port</port><security>None</security><protocol>Visa I</protocol>" +
            "<msg>${Base64.encodeToString(msg.toByteArray(), Base64.NO_WRAP)}</msg>")

    @Test
    fun tetheringRelaysToTheHostUntilTheFinalReply() {
        // Listener on a free loopback port; its port goes into the tethering reply.
        val host = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))
        val received = StringBuilder()
        val hostThread = thread {
            host.accept().use { socket ->
                val buffer = ByteArray(64)
                // One read of up to 64 bytes takes what the relay sent; the answer then goes back
                // on the same connection.
                val count = socket.getInputStream().read(buffer)
                received.append(String(buffer, 0, count))
                socket.getOutputStream().write("host-answer".toByteArray())
                // This second read blocks until the relay writes again or closes, keeping the
                // connection open for the exchange.
                socket.getInputStream().read(buffer)
            }
        }
        // Two answers in order: first the tethering request, then the final approved sale that
        // comes after the relayed message.
        tethering(host.localPort, "to-host")
        reply(approved("Sale", "TotalAmt=4.00"))
        val sale = Capture<com.welrador.dejapay.models.requests.JalvarioResponseSale>()
        terminal.processSaleRequest(JalvarioRequestSale.builder().setAmount(4.0).setRefId("T1").build(), sale)

        // value waits for the final reply, which only comes after the host exchange and the
        // relayed request.
        assertEquals(4.0, sale.value().amount, 0.001)
        assertEquals("to-host", received.toString())
        // The first request is the original sale; the second carries the host's answer as Base64
        // msg.
        sent()
        val relayed = sent()
        val msg = Regex("<msg>(.*)</msg>").find(relayed)!!.groupValues[1]
        assertEquals("host-answer", String(Base64.decode(msg, Base64.NO_WRAP)))
        hostThread.join(5000)
        host.close()

        // After disconnect the tethering thread ends; join waits up to 5 s and isAlive confirms it
        // stopped.
        terminal.disconnect()
        terminal.tetheringThread.join(5000)
        assertFalse(terminal.tetheringThread.isAlive)
    }

    @Test
    fun unreachableTetheringHostFails() {
        // Opening and closing a ServerSocket yields a port with no listener, so the relay's
        // connect is refused.
        val closedPort = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        tethering(closedPort, "to-host")
        val sale = Capture<com.welrador.dejapay.models.requests.JalvarioResponseSale>()
        terminal.processSaleRequest(JalvarioRequestSale.builder().setAmount(4.0).setRefId("T2").build(), sale)
        assertTrue(sale.failure() is JalvarioTetheringFailedException)
        // Only the sale request reached the server: after the failed connect no relayed request is
        // sent.
        assertEquals(1, server.requestCount)
    }
}
