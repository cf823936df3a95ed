/*
 * Checks two things: that response and request models rebuilt through Android Parcels keep their
 * values, and that printout items render the expected markup. Values come either from parsed
 * transaction XML or from the models' builders, and failed responses built from an error message
 * alone are covered as well. One full reply, parsed by TransactionConvertor for each test
 * instance, feeds the sale, settlement and void models, so their parcelled copies can be checked
 * against known fields.
 */
package com.welrador.dejapay.models

import android.os.Parcel
import android.os.Parcelable
import com.welrador.dejapay.GetTransactionRecordsConvertor
import com.welrador.dejapay.TransactionConvertor
import com.welrador.dejapay.models.requests.JalvarioRequestPreAuth
import com.welrador.dejapay.models.requests.JalvarioRequestSettlement
import com.welrador.dejapay.models.requests.JalvarioResponseSale
import com.welrador.dejapay.models.requests.JalvarioResponseSettlement
import com.welrador.dejapay.models.requests.JalvarioResponseVoid
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelsTest {
    /**
     * Writes the value, rewinds to position 0 so the creator reads from the start, and recycles
     * the parcel once the copy exists.
     */
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    /**
     * ExtData, TransReport and Receipt are packed key=value strings; the assertions below show how
     * each one is split.
     */
    private val reply = TransactionConvertor().deserialize("<xmp><response><PaymentType>Credit</PaymentType><TransType>Sale</TransType>" +
        "<ResultCode>0</ResultCode><Message>Approved</Message><RefId>M1</RefId><InvNum>12</InvNum><AuthCode>A1</AuthCode>" +
        "<ExtData>App=DvCredit,Amount=10.00,Tip=1.50,TotalAmt=11.50,AcntLast4=4242,BatchNum=9,ResultCode=0,Rsp=OK</ExtData>" +
        "<TransReport>Batch=9, Total</TransReport><Receipt>Customer=c%26dMerchant=m</Receipt><Sign>AQID</Sign>" +
        "<Voided>true</Voided><TID>T</TID><MID>M</MID><SN>S</SN></response></xmp>")

    @Test
    fun responsesAndRequestsSurviveParcelling() {
        // Set after parsing, to show that a token added later is carried through the parcel too.
        reply.setIposToken("IPT1")
        val response = roundTrip(reply, JalvarioTransactionResponse.CREATOR)
        assertEquals("IPT1", response.iPosToken)
        assertEquals(JalvarioTransactionResponse.ResultCode.Succeded, response.resultCode)
        assertEquals("M1", response.referenceId)
        // For App DvCredit, ExtData Amount 10.00 and TotalAmt 11.50 read back as 10.0 and 11.5.
        // The last four digits are found even with an empty argument.
        assertEquals(11.5, response.getTotalAmount("DvCredit"), 0.001)
        assertEquals(10.0, response.getAmount("DvCredit"), 0.001)
        assertEquals("4242", response.getAcntLast4(""))
        // "Batch=9, Total" becomes Batch to 9 and, because Total has no '=', Total to an empty
        // string.
        assertEquals(mapOf("Batch" to "9", "Total" to ""), response.transReports.single().data)
        // %26 is decoded to &, so the customer receipt reads c&d while the merchant part is m.
        assertEquals("c&d", response.rawReceipts[JalvarioTransactionResponse.ReceiptType.Customer])
        // Sign holds base64 text, decoded to the bytes 1, 2, 3.
        assertArrayEquals(byteArrayOf(1, 2, 3), response.sign)
        assertTrue(response.isVoided)
        assertEquals("S", response.serialNumber)

        val sale = roundTrip(JalvarioResponseSale.builder().setType(JalvarioPaymentType.Debit).setAmount(11.5).setTip(1.5)
            .setReferenceId("M1").setInvoiceId("12").setSuccess(true).setReceipts(reply.rawReceipts)
            .setTransactionResponse(reply).setTerminalId("T").build(), JalvarioResponseSale.CREATOR)
        assertEquals(JalvarioPaymentType.Debit, sale.type)
        // total adds the tip to the amount: 11.5 + 1.5 = 13.0.
        assertEquals(13.0, sale.total, 0.001)
        assertEquals("m", sale.receipts[JalvarioTransactionResponse.ReceiptType.Merchant])
        assertEquals("A1", sale.response.authenticationCode)
        assertEquals("T", sale.terminalId)
        val failedSale = roundTrip(JalvarioResponseSale.builder().setErrorMessage("Declined").build(), JalvarioResponseSale.CREATOR)
        assertEquals("Declined", failedSale.errorMessage)
        // A sale built only from an error message comes back with an empty receipt map, not null.
        assertTrue(failedSale.receipts.isEmpty())

        val settlement = roundTrip(JalvarioResponseSettlement.builder().setTransactionResponse(reply).setSuccess(true)
            .setExtData(reply.extDatas).build(), JalvarioResponseSettlement.CREATOR)
        // The payment types, batch number 9 and Rsp text OK come from the ExtData given to
        // setExtData, where App DvCredit yields Credit.
        assertEquals(listOf(JalvarioPaymentType.Credit), settlement.paymentTypes)
        assertEquals(9, settlement.getBatchNumber(JalvarioPaymentType.Credit))
        assertEquals("OK", settlement.getResponseMessage(JalvarioPaymentType.Credit))
        val failedSettlement = JalvarioResponseSettlement.builder().setErrorMessage("Closed").build()
        assertTrue(failedSettlement.paymentTypes.isEmpty())
        // With no ExtData the response message is an empty string, both before and after
        // parcelling.
        assertEquals("", roundTrip(failedSettlement, JalvarioResponseSettlement.CREATOR).getResponseMessage(JalvarioPaymentType.Credit))

        val void = roundTrip(JalvarioResponseVoid.builder().setPaymentType(JalvarioPaymentType.Gift).setRefId("V")
            .setReceipts(reply.rawReceipts).setResponse(reply).setSuccess(true).build(), JalvarioResponseVoid.CREATOR)
        assertEquals(JalvarioPaymentType.Gift, void.paymentType)
        // The void's own refId V is kept apart from the M1 reference inside the wrapped response.
        assertEquals("V", void.refId)
        assertEquals("M1", void.response.referenceId)
        val failedVoid = roundTrip(JalvarioResponseVoid.builder().setErrorMessage("No such sale").build(), JalvarioResponseVoid.CREATOR)
        assertEquals("No such sale", failedVoid.errorMessage)

        val preAuth = roundTrip(JalvarioRequestPreAuth.Builder().setAmount(4.0).setRefId("P").setType(JalvarioPaymentType.Credit)
            .setInvoiceId(3).setHideAmount(true).build(), JalvarioRequestPreAuth.CREATOR)
        assertEquals(4.0, preAuth.amount, 0.001)
        assertEquals(3, preAuth.invoiceId)
        assertTrue(preAuth.hideAmount)
        val close = roundTrip(JalvarioRequestSettlement.builder().setForce(true).setRefId("S").build(), JalvarioRequestSettlement.CREATOR)
        assertTrue(close.isForce)
        assertEquals("S", close.refId)

        // transNumber is not in the record XML; it is set afterwards and must survive the parcel.
        val record = GetTransactionRecordsConvertor().deserialize("<response><Record><RefId>R</RefId><PaymentType>Debit</PaymentType>" +
            "<TransType>Voucher Return</TransType><ExtData>TotalAmt=5.00,Tip=1.00</ExtData><Voided>true</Voided></Record></response>")
            .records.single().apply { transNumber = 8 }
        val parcelled = roundTrip(record, JalvarioTransactionRecord.CREATOR)
        assertEquals(8, parcelled.transNumber)
        assertEquals(JalvarioPaymentType.Debit, parcelled.paymentType)
        // totalAmount is TotalAmt 5.00 alone; the Tip of 1.00 is not added.
        assertEquals(5.0, parcelled.totalAmount, 0.001)
        assertTrue(parcelled.isVoided && parcelled.isVoucher)
    }

    @Test
    fun printoutItemsRenderTheirMarkup() {
        // Tags nest as text outside, then centered, with bold innermost.
        assertEquals("<t><c><b>Hi</b></c></t>", JalvarioPrintoutTextItem.Builder().text("Hi").isBold(true).isCentered(true).build().data())
        // &, < and > in text are escaped as XML entities.
        assertEquals("<t>Fish &amp; Chips &lt;2&gt;</t>", JalvarioPrintoutTextItem.Builder().text("Fish & Chips <2>").build().data())
        assertEquals("<L>A&amp;B</L><R>&lt;1&gt;</R>", JalvarioPrintoutLineItem.leftRight("A&B", "<1>", false, false, false, false).data())
        // The line is split at the run of spaces: the left part is Coffee, and the right part
        // keeps one leading space before 1.00. Each line ends with a newline.
        assertEquals("<L>Coffee</L><R> 1.00</R>\n",
            JalvarioPrintoutFormattedText.builder().setText("Coffee" + " ".repeat(12) + "  1.00").build().data())
        // Two spaces also leave one leading space on the right, and bold wraps the whole line
        // including its newline.
        assertEquals("<B><L>Total</L><R> A&amp;B</R>\n</B>", JalvarioPrintoutFormattedText.builder().setText("Total  A&B").setBold(true).build().data())
        // Image bytes are written as base64.
        assertEquals("<IMG>AQI=</IMG>", JalvarioPrintoutImageItem.Builder().image(byteArrayOf(1, 2)).build().data())
        // Price 2.5 is written as 250, a hundred times the value.
        assertEquals("<item name=\"Tea\" price=\"250\"/>", JalvarioPrintoutItemItem.Builder().name("Tea").price(2.5).build().data())
        // separator(false) writes no separate attribute, while separator(true) with no name still
        // writes an empty name.
        assertEquals("<item name=\"Tea &amp; Cake\"/>", JalvarioPrintoutItemItem.Builder().name("Tea & Cake").separator(false).build().data())
        assertEquals("<item name=\"\" separate=\"true\"/>", JalvarioPrintoutItemItem.Builder().separator(true).build().data())
        // These three items take no settings and render fixed markup.
        assertEquals(listOf("<BR/>", "<L></L>", "<SEP/>"),
            listOf(JalvarioPrintoutBreakItem(), JalvarioPrintoutBreakLeftItem(), JalvarioPrintoutSeparatorItem()).map { it.data() })
    }
}
