/*
 * Tests two logging paths: the file logger that AndroidLogger sets up next to logcat, and
 * SpinApiLogger's HTTPS upload of transaction logs with delayed retries. Lines logged from
 * terminal code reach the file as JSON records that name their caller. The upload tests run a
 * local TLS server whose root certificate the JVM trusts through trust-store system properties.
 * They also route Rx's computation scheduler to a TestScheduler, so retry delays pass only when
 * nextUpload or a test advances it. tearDown undoes the scheduler hook, the trust properties and
 * the server after every test.
 */
package com.welrador.dejapay

import com.welrador.dejapay.models.JalvarioPaymentType
import com.welrador.dejapay.models.requests.JalvarioResponseTransactionRecords
import com.welrador.dejapay.terminals.InternalTerminal
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LoggingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read builds the File again; the name comes from the worker, so the test
     * reads the same file the worker writes.
     */
    private val logFile get() = File(app.filesDir, AsyncLoggingWorker.LOG_FILE_NAME)

    /**
     * Returns an empty list until the worker has created the file, so polling before the first
     * write does not throw.
     */
    private fun fileLines(): List<String> = if (logFile.exists()) logFile.readLines() else emptyList()

    @Test
    fun contextLogsReachLogcatAndTheLogFileWithTheCaller() {
        // Must run before the terminal call, so that the terminal's "Send packet" debug line goes
        // through this logger to the file.
        AndroidLogger.createInstance(app)
        InternalTerminal("pos-app").getTransactions(app, JalvarioPaymentType.Credit, 1, 2, "TPN7", Capture<JalvarioResponseTransactionRecords>())
        idleUntil { fileLines().any { it.contains("Send packet") } }

        // single() also fails if the packet line was written twice. In the record, file is the
        // calling class, method and a positive line point into getTransactions, the message is
        // prefixed with the terminal's TAG, and posAppId is the id given to the terminal.
        val record = JSONObject(fileLines().single { it.contains("Send packet") })
        assertEquals(InternalTerminal::class.java.name, record.getString("file"))
        assertEquals("getTransactions", record.getString("method"))
        assertTrue(record.getString("line").toInt() > 0)
        assertEquals("DEBUG", record.getString("level"))
        assertTrue(record.getString("message").startsWith("${InternalTerminal.TAG}: Send packet: <request>"))
        assertEquals("pos-app", record.getString("posAppId"))
        // The same line also goes to logcat, which Robolectric's ShadowLog keeps by tag.
        assertTrue(ShadowLog.getLogsForTag(InternalTerminal.TAG).any { it.msg.startsWith("Send packet") })
    }

    @Test
    fun createInstanceClosesThePreviousWorker() {
        // old is replaced by the second createInstance, so anything it is told to log afterwards
        // must not reach the file.
        val old = AndroidLogger.createInstance(app)
        val current = AndroidLogger.createInstance(app)
        old.log("late line")
        current.log("fresh line")
        idleUntil { fileLines().contains("fresh line") }
        // Gives a worker that is still running time to write "late line" before the file is
        // checked to hold exactly one line; a line sent through log() appears verbatim, not as
        // JSON.
        Thread.sleep(200)
        assertEquals(listOf("fresh line"), fileLines())
    }

    private val scheduler = TestScheduler()
    private val server = MockWebServer()
    /**
     * JUnit builds a new instance for each test, so each test gets its own random tpn; the
     * dispatcher counts only uploads whose body contains it.
     */
    private val tpn = "LOG-" + java.util.UUID.randomUUID()
    private val log = TransactionLog(tpn, "USB", "<request/>", "<response/>")
    /**
     * replies are handed out in order to counted uploads; uploads holds the counted requests until
     * nextUpload takes them.
     */
    private val replies = LinkedBlockingQueue<MockResponse>()
    private val uploads = LinkedBlockingQueue<RecordedRequest>()

    /** Serves TLS on 127.0.0.1:443, which the test hosts file gives the log hosts, with a CA this JVM trusts. */
    private fun startLogServer(listen: Boolean = true) {
        // The root CA signs one leaf certificate valid for both host names, so a single server
        // answers whichever host the uploader picks.
        val root = HeldCertificate.Builder().certificateAuthority(0).build()
        val certificate = HeldCertificate.Builder().signedBy(root)
            .addSubjectAlternativeName("logs.example").addSubjectAlternativeName("dev.logs.example").build()
        // Uploads that other tests left retrying are answered but not counted.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // clone() reads a copy and leaves the body unread, so a test can still parse it
                // after taking the request from uploads.
                if (!request.body.clone().readUtf8().contains(tpn)) return MockResponse()
                uploads.add(request)
                // When the reply queue is empty, the answer is MockResponse's default 200.
                return replies.poll() ?: MockResponse()
            }
        }
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        // With listen = false the certificates and trust store are still set up but the port stays
        // closed, so the first upload fails to connect.
        if (listen) server.start(InetAddress.getByName("127.0.0.1"), 443)
        val trustStore = File.createTempFile("trust", ".p12")
        KeyStore.getInstance("PKCS12").apply { load(null); setCertificateEntry("ca", root.certificate) }
            .store(trustStore.outputStream(), "secret".toCharArray())
        // The root goes into a PKCS12 file set as the JVM's default trust store, so clients using
        // default trust accept the server's chain.
        System.setProperty("javax.net.ssl.trustStore", trustStore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "secret")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        // Rx operators that default to the computation scheduler now run on the TestScheduler, so
        // their delays pass only through advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        listOf("javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType").forEach { System.clearProperty(it) }
        server.shutdown()
    }

    /** Waits for the next upload, after letting [seconds] pass on the retry clock. */
    private fun nextUpload(seconds: Long = 0): RecordedRequest {
        // Gives the previous reply time to be handled and the next retry time to be scheduled
        // before the clock moves.
        Thread.sleep(500)
        // Moves the clock to one second short of the delay and checks that nothing arrives, then
        // moves the last second. For 30 that is 29 seconds, a quiet half second, then 1 more.
        // Delays of 0 or 1 skip this and only wait.
        if (seconds > 1) {
            scheduler.advanceTimeBy(seconds - 1, TimeUnit.SECONDS)
            assertNull("retried too early", uploads.poll(500, TimeUnit.MILLISECONDS))
            scheduler.advanceTimeBy(1, TimeUnit.SECONDS)
        }
        // Waits up to five seconds; if no upload arrives by then, !! throws and fails the test.
        return uploads.poll(5, TimeUnit.SECONDS)!!
    }

    /** Uploads that failed for good; other tests' uploads can only fail for the network. */
    private fun uploadFailures() = ShadowLog.getLogsForTag(UploadFailureHandler.TAG)
        .filter { it.throwable?.message?.startsWith("Network error") != true }

    @Test
    fun uploadRetriesServerErrorsThenSucceeds() {
        startLogServer()
        // Three answers in order: the first try gets 503, the retry after 30 seconds gets 500, and
        // the retry after 60 more seconds gets 200.
        replies.add(MockResponse().setResponseCode(503))
        replies.add(MockResponse().setResponseCode(500))
        replies.add(MockResponse().setResponseCode(200))
        val httpLog = java.util.Collections.synchronizedList(mutableListOf<String>())
        // Collects messages sent to the java.util.logging logger named after OkHttpClient, which
        // the last assertions read.
        java.util.logging.Logger.getLogger(okhttp3.OkHttpClient::class.java.name).addHandler(object : java.util.logging.Handler() {
            override fun publish(record: java.util.logging.LogRecord) { httpLog.add(record.message) }
            override fun flush() {}
            override fun close() {}
        })
        // false sends to logs.example; the second test passes true and sees dev.logs.example.
        SpinApiLogger().uploadTransaction(log, false)
        val first = nextUpload()
        // The :authority pseudo-header shows the request went over HTTP/2 under the log host name
        // rather than the IP.
        assertEquals("logs.example", first.getHeader(":authority"))
        assertEquals("/v2/Logs/UploadTransaction", first.path)
        assertEquals("application/json; charset=utf-8", first.getHeader("Content-Type"))
        assertEquals(tpn, JSONObject(first.body.readUtf8()).getString("Tpn"))
        nextUpload(30)
        nextUpload(60)
        Thread.sleep(500)
        // After the 200, an hour on the retry clock brings no further upload and no logged
        // failure.
        scheduler.advanceTimeBy(1, TimeUnit.HOURS)
        assertTrue(uploads.isEmpty())
        assertTrue(uploadFailures().isEmpty())
        // The release build logs the request line, never the uploaded transaction.
        assertTrue(httpLog.any { it.startsWith("--> POST https://logs.example/") })
        assertFalse(httpLog.toString(), httpLog.any { it.contains(tpn) })
    }

    @Test
    fun uploadGivesUpAfterThreeRetriesOrAtOnceOnClientErrors() {
        startLogServer(listen = false)
        SpinApiLogger().uploadTransaction(log, true)
        Thread.sleep(500) // the first try finds nothing listening
        server.start(InetAddress.getByName("127.0.0.1"), 443)
        replies.add(MockResponse().setResponseCode(500))
        replies.add(MockResponse().setResponseCode(502))
        replies.add(MockResponse().setResponseCode(500))
        // After the failed connect come three retries, 30, 60 and 180 seconds apart, each answered
        // with a server error. After the last one, exactly one RetryableException is logged.
        assertEquals("dev.logs.example", nextUpload(30).getHeader(":authority"))
        nextUpload(60)
        nextUpload(180)
        idleUntil { uploadFailures().isNotEmpty() }
        assertTrue(uploadFailures().single().throwable is RetryableException)

        // A 404 is not retried: one upload, then a failure whose message starts "HTTP error: 404"
        // and is not retryable, and an hour later still no new upload or failure.
        replies.add(MockResponse().setResponseCode(404))
        SpinApiLogger().uploadTransaction(log, false)
        nextUpload()
        idleUntil { uploadFailures().size == 2 }
        assertTrue(uploadFailures().last().throwable.message!!.startsWith("HTTP error: 404"))
        assertFalse(uploadFailures().last().throwable is RetryableException)
        scheduler.advanceTimeBy(1, TimeUnit.HOURS)
        Thread.sleep(300)
        assertTrue(uploads.isEmpty())
        assertFalse(uploadFailures().size > 2)
    }
}
