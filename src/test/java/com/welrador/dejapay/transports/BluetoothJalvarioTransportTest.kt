/*
 * Runs sales through JalvarioTerminal over BluetoothJalvarioTransport, with Robolectric's shadow
 * RFCOMM socket standing in for the terminal. setUp clears the shared BluetoothTransport instance
 * and builds a fresh transport and terminal. It also creates the socket shadow for the device's
 * SPP UUID, and the tests read what the transport writes from that shadow and feed replies into
 * it. The tests cover a reply reaching the caller, a silent terminal timing out and being removed,
 * cancel, and an ACL disconnect broadcast turning the state to Disconnected.
 */
package com.welrador.dejapay.transports

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import com.welrador.dejapay.Capture
import com.welrador.dejapay.JalvarioTerminal
import com.welrador.dejapay.exception.JalvarioRequestCancelledException
import com.welrador.dejapay.exception.JalvarioRequestTimeoutExpiredException
import com.welrador.dejapay.idleUntil
import com.welrador.dejapay.models.requests.JalvarioRequestSale
import com.welrador.dejapay.models.requests.JalvarioResponseSale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothSocket

@RunWith(RobolectricTestRunner::class)
class BluetoothJalvarioTransportTest {
    private val mac = "00:11:22:33:44:55"
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var transport: BluetoothJalvarioTransport
    private lateinit var terminal: JalvarioTerminal
    private lateinit var device: BluetoothDevice
    private lateinit var socket: ShadowBluetoothSocket

    @Before
    fun setUp() {
        // The transport singleton is static, so clearing it keeps devices and statuses from a
        // previous test out of this one.
        BluetoothTransport.instance = null
        transport = BluetoothJalvarioTransport(app, "TPN7", mac, false, "", 3)
        terminal = JalvarioTerminal(transport, "app")
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
        // The tests read and write through this shadow, which relies on the transport opening the
        // socket for the same device and SPP UUID.
        socket = shadowOf(device.createRfcommSocketToServiceRecord(BluetoothConnection.SPP_UUID))
    }

    @After
    fun tearDown() = terminal.disconnect()

    private fun sale(): Capture<JalvarioResponseSale> = Capture<JalvarioResponseSale>().also {
        terminal.processSaleRequest(JalvarioRequestSale.builder().setAmount(7.0).setRefId("B1").build(), it)
    }

    /** What the terminal received, read from the socket up to the end of the packet. */
    private fun received(): String {
        val text = StringBuilder()
        // Reads one byte at a time until the closing request tag arrives. It blocks if the
        // transport never finishes writing a packet.
        while (!text.endsWith("</request>")) text.append(socket.outputStreamSink.read().toChar())
        return text.toString()
    }

    @Test
    fun saleGoesOverRfcommAndTheReplyReachesTheCaller() {
        val answer = sale()
        val packet = received()
        // Nothing follows the closing tag. The packet is the "TerminalTransaction=" prefix
        // followed by the XML request.
        assertEquals(0, socket.outputStreamSink.available())
        assertTrue(packet, packet.startsWith("TerminalTransaction=<request><PaymentType>Credit</PaymentType><TransType>Sale</TransType>"))
        socket.inputStreamFeeder.write(("<xmp><response><ResultCode>0</ResultCode><Message>Approved</Message><RefId>B1</RefId>" +
            "<ExtData>TotalAmt=7.00</ExtData></response></xmp>").toByteArray())
        assertEquals(7.0, answer.value().amount, 0.001)
        assertEquals("B1", answer.value().referenceId)

        val state = Capture<com.welrador.dejapay.transports.IJalvarioTransport.State>()
        terminal.getState("TPN7", state)
        assertEquals(IJalvarioTransport.State.Connected, state.value())
    }

    @Test
    fun silentTerminalTimesOutAndIsRemoved() {
        val answer = sale()
        received()
        // No reply is ever fed to the socket, so the request fails with a timeout, and the
        // device's entry is dropped from the shared transport.
        assertTrue(answer.failure() is JalvarioRequestTimeoutExpiredException)
        assertFalse(BluetoothTransport.instance.devices.containsKey(mac))
    }

    @Test
    fun cancelEndsTheRequest() {
        val answer = sale()
        received()
        // Cancelling after the packet has been written fails the pending sale with a cancellation
        // exception.
        terminal.cancel()
        assertTrue(answer.failure() is JalvarioRequestCancelledException)
    }

    @Test
    fun aclDisconnectCancelsTheConnection() {
        assertTrue(transport.connect())
        // An ACL disconnect for this device is broadcast. The status change is asynchronous, so
        // the test idles until the shared transport reports None before checking the state.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        idleUntil { BluetoothTransport.instance.getStatus(mac) == IBluetoothService.BluetoothStatus.None }
        val state = Capture<IJalvarioTransport.State>()
        terminal.getState("TPN7", state)
        assertEquals(IJalvarioTransport.State.Disconnected, state.value())
    }
}
