/*
 * Drives UsbJalvarioTransport against a simulated USB serial device. The device has one CDC data
 * interface with a 64-byte bulk endpoint in each direction: 0x81 is IN and 0x02 is OUT, by the USB
 * direction bit. The device is attached through the USB manager shadow. Requests are read from the
 * shadow connection's outgoing stream, and replies are written back padded to a multiple of 64
 * bytes. A status listener records every connection state in order. The tests cover the permission
 * grant and detach, sales through JalvarioTerminal, a truncated reply, and JalvarioUsbTerminal's
 * sale, settlement, parameter and card requests with logging.
 */
package com.welrador.dejapay.usb

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.hardware.usb.IUsbSerialReader
import com.welrador.dejapay.Capture
import com.welrador.dejapay.JalvarioTerminal
import com.welrador.dejapay.idleUntil
import com.welrador.dejapay.models.JalvarioGetCardResponse
import com.welrador.dejapay.models.JalvarioGetParamsResponse
import com.welrador.dejapay.models.requests.JalvarioRequestSale
import com.welrador.dejapay.models.requests.JalvarioRequestSettlement
import com.welrador.dejapay.models.requests.JalvarioResponseSale
import com.welrador.dejapay.models.requests.JalvarioResponseSettlement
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
import org.robolectric.util.ReflectionHelpers
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class UsbJalvarioTransportTest {
    private val app = RuntimeEnvironment.getApplication()
    private val usbManager = app.getSystemService(Context.USB_SERVICE) as UsbManager
    private val transport = UsbJalvarioTransport(app, "KEY", "3", "TPN7")
    private val states = mutableListOf<UsbConnectionState>()
    private val device: UsbDevice = run {
        val data = UsbInterface(0, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0)
        data.setEndpoints(arrayOf(UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
            UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)))
        val configuration = UsbConfiguration(1, "serial", 0, 100).apply { setInterfaces(arrayOf(data)) }
        UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Maker", "POS", "1.0",
            arrayOf(configuration), "SN1", false, false, false, false, false)
            .build(object : IUsbSerialReader.Stub() { override fun getSerial(packageName: String?) = "SN1" })
    }

    @Before
    fun setUp() {
        // The listener is attached before initialize, so every state the transport reports from
        // then on lands in the list.
        transport.setStatusListener { state, _ -> states.add(state) }
        transport.initialize()
    }

    @After
    fun tearDown() = transport.destroy()

    /**
     * The permitted flag decides whether the manager reports permission for the device. The
     * permission test relies on this to make connect fail first.
     */
    private fun attach(permitted: Boolean = true) = shadowOf(usbManager).addOrUpdateUsbDevice(device, permitted)

    /**
     * Reads the transport's private connection field by reflection to reach its shadow. A
     * connection must already be open.
     */
    private fun connection() = shadowOf(ReflectionHelpers.getField<UsbDeviceConnection>(transport, "usbConnection"))

    /** Reads one request from the port and answers it as the terminal does, in 64-byte packets. */
    private fun answer(fields: String, frame: Boolean = true): String {
        val sent = StringBuilder()
        val input = connection().outgoingDataStream
        while (!sent.endsWith("</request>")) sent.append(input.read().toChar())
        val reply = if (frame) "<xmp><response>$fields</response></xmp>" else "<xmp><response>$fields"
        // The padding fills the reply to the next multiple of 64. For example, a 100-character
        // reply becomes 128 bytes, and an exact 128 still grows to 192. With frame false, the
        // closing tags are left off.
        connection().writeIncomingData(reply.padEnd((reply.length / 64 + 1) * 64).toByteArray())
        return sent.toString()
    }

    @Test
    fun permissionIsAskedThenGrantConnectsAndDetachDisconnects() {
        attach(permitted = false)
        // Without permission connect returns false. A later broadcast granting permission for the
        // device connects it asynchronously.
        assertFalse(transport.connect())
        attach()
        app.sendBroadcast(Intent(UsbPermissionReceiver.ACTION_USB_PERMISSION).setPackage(app.packageName)
            .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
        idleUntil { states.contains(UsbConnectionState.CONNECTED) }
        assertTrue(transport.isConnected)

        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).setPackage(app.packageName))
        idleUntil { !transport.isConnected }
        assertEquals(listOf(UsbConnectionState.CONNECTED, UsbConnectionState.DISCONNECTED), states)

        // A permission broadcast with no device and no grant extra must produce ERROR as the third
        // recorded state.
        app.sendBroadcast(Intent(UsbPermissionReceiver.ACTION_USB_PERMISSION).setPackage(app.packageName))
        idleUntil { states.size == 3 }
        assertEquals(UsbConnectionState.ERROR, states.last())
    }

    @Test
    fun saleThroughJalvarioTerminal() {
        attach()
        val terminal = JalvarioTerminal(transport, "app")
        val sale = Capture<JalvarioResponseSale>()
        terminal.processSaleRequest(JalvarioRequestSale.builder().setAmount(9.0).setRefId("U1").build(), sale)
        val request = answer("<ResultCode>0</ResultCode><Message>Approved</Message><RefId>U1</RefId><ExtData>TotalAmt=9.00</ExtData>")
        // The USB transport's TPN appears in the request sent to the device.
        assertTrue(request.contains("<TPN>TPN7</TPN>"))
        assertEquals(9.0, sale.value().amount, 0.001)
        terminal.disconnect()
    }

    @Test
    fun replyWithoutClosingTagEndsInError() {
        attach()
        val terminal = JalvarioTerminal(transport, "app")
        val sale = Capture<JalvarioResponseSale>()
        terminal.processSaleRequest(JalvarioRequestSale.builder().setAmount(9.0).setRefId("U2").build(), sale)
        val queued = Capture<JalvarioResponseSale>()
        // A second sale is queued while the first still waits for its reply.
        terminal.processSaleRequest(JalvarioRequestSale.builder().setAmount(9.0).setRefId("U3").build(), queued)
        // the terminal sends part of a reply and goes silent
        thread { answer("<ResultCode>0</ResultCode>", frame = false) }.join()
        assertEquals("Device connection lost", sale.failure().message)
        assertEquals("USB not connected. Please check Register device.", queued.failure().message)
        terminal.disconnect()
    }

    @Test
    fun usbTerminalSaleSettlementParamAndCard() {
        attach()
        val terminal = JalvarioUsbTerminal(transport, "app")
        val logged = mutableListOf<String>()
        // The logger keeps each debug format with its arguments. The test checks that the TPN is
        // logged and that the key given to the transport never appears.
        terminal.setLogger(object : com.welrador.dejapay.FakeLogger() {
            override fun d(format: String, vararg args: Any?) { logged.add(format + args.joinToString()) }
        })
        assertTrue(terminal.connect())

        val sale = Capture<JalvarioResponseSale>()
        terminal.processSaleRequest(JalvarioRequestSale.builder().setAmount(5.0).setTip(1.0).setRefId("U3").build(), sale)
        // Amount 5.00 plus tip 1.00 goes out as an Amount of 6.00, and the reply's total of 6.00
        // is read back.
        assertTrue(answer("<ResultCode>0</ResultCode><RefId>U3</RefId><ExtData>TotalAmt=6.00,Tip=1.00</ExtData>").contains("<Amount>6.00</Amount>"))
        assertEquals(6.0, sale.value().amount, 0.001)
        assertTrue(logged.any { it.contains("<TPN>TPN7</TPN>") })
        assertTrue(logged.toString(), logged.none { it.contains("KEY") })
        assertTrue(sale.value().isSuccess)

        val settlement = Capture<JalvarioResponseSettlement>()
        terminal.processSettlementRequest(JalvarioRequestSettlement.builder().setRefId("S").build(), settlement)
        // A settlement is sent as the Close parameter, and the reply's Message comes back as
        // errorMessage.
        assertTrue(answer("<ResultCode>0</ResultCode><Message>Batch closed</Message>").contains("<Param>Close</Param>"))
        assertEquals("Batch closed", settlement.value().errorMessage)

        val param = Capture<JalvarioGetParamsResponse>()
        terminal.getParam("DVCoreAdParm.xml", "MMS_TPN", param)
        // The parameter value is read from the value attribute of the element named after the
        // requested parameter.
        answer("<GetParam Param=\"DVCoreAdParm.xml\"><MMS_TPN perm=\"r\" value=\"TPN7\"/></GetParam>")
        assertEquals("TPN7", param.value().getValue("MMS_TPN"))

        val card = Capture<JalvarioGetCardResponse>()
        terminal.getCard("Insert", 20, card)
        // The card prompt text travels in the request, and the account is read from the Account
        // element's data attribute.
        assertTrue(answer("<Account data=\"5454\"/><Message>Success</Message>").contains("Insert"))
        assertEquals("5454", card.value().account)
        terminal.disconnect()
        assertFalse(terminal.isConnected)
    }
}
