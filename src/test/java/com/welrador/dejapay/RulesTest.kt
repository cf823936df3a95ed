/*
 * Covers three sets of rules that transactions depend on. The first is which fields
 * TransactionRequestValidator demands for each transaction type. The second is how ExceptionMapper
 * turns network exceptions into the library's own errors. The third is how TransactionConvertor
 * and XmlDocument read reply XML and how request XML, with its card data, is written. Each check
 * builds its input inline, so the expected strings and enum values are the contract under test.
 */
package com.welrador.dejapay

import com.welrador.dejapay.exception.JalvarioRequestCancelledException
import com.welrador.dejapay.exception.JalvarioRequestTimeoutExpiredException
import com.welrador.dejapay.exception.JalvarioTransportNotConnectedException
import com.welrador.dejapay.models.JalvarioPaymentType
import com.welrador.dejapay.models.JalvarioTransactionCardData
import com.welrador.dejapay.models.JalvarioTransactionRequest
import com.welrador.dejapay.models.JalvarioTransactionResponse
import com.welrador.dejapay.models.JalvarioTransactionType
import com.welrador.dejapay.models.TerminalType
import com.welrador.dejapay.transports.ExceptionMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * Runs the validator into a fresh ValidationErrors and returns each error's text in the order
     * it was added.
     */
    private fun errors(request: JalvarioTransactionRequest): List<String> {
        val errs = ValidationErrors()
        TransactionRequestValidator().validate(errs, request)
        return errs.errors.map { it.toString() }
    }

    /**
     * The default request has a payment type and a reference id but no amount, so only the amount
     * and type-specific rules can fail.
     */
    private fun request(type: JalvarioTransactionType, payment: JalvarioPaymentType? = JalvarioPaymentType.Credit) =
        JalvarioTransactionRequest(TerminalType.SPIN).apply { paymentType = payment; transactionType = type; referenceId = "R" }

    @Test
    fun validationAsksOnlyForWhatEachTransactionNeeds() {
        // Sale needs an amount. Void and Status pass without one, and a Batch Settle asks for
        // Param instead.
        assertEquals(listOf("'Amount' invalid"), errors(request(JalvarioTransactionType.Sale)))
        assertEquals(emptyList<String>(), errors(request(JalvarioTransactionType.Void)))
        assertEquals(emptyList<String>(), errors(request(JalvarioTransactionType.Status)))
        assertEquals(listOf("'Param' required"), errors(request(JalvarioTransactionType.Settle, JalvarioPaymentType.Batch)))
        // With the payment type and reference id both unset, the three errors come in the order
        // paymentType, Amount, RefId; assertEquals on lists checks that order.
        assertEquals(listOf("'paymentType' required", "'Amount' invalid", "'RefId' required"),
            errors(JalvarioTransactionRequest(TerminalType.SPIN).apply { transactionType = JalvarioTransactionType.Sale }))
    }

    @Test
    fun networkFailuresMapToTheirErrors() {
        assertTrue(ExceptionMapper.toJalvarioThrowable(ConnectException()) is JalvarioTransportNotConnectedException)
        assertTrue(ExceptionMapper.toJalvarioThrowable(UnknownHostException()) is JalvarioTransportNotConnectedException)
        // A SocketException counts as a timeout, not as a lost connection.
        assertTrue(ExceptionMapper.toJalvarioThrowable(SocketException("reset")) is JalvarioRequestTimeoutExpiredException)
        assertTrue(ExceptionMapper.toJalvarioThrowable(CancellationException()) is JalvarioRequestCancelledException)
        val other = IOException("other")
        // An exception with no mapping comes back wrapped, with the original instance as its
        // cause.
        assertEquals(other, ExceptionMapper.toJalvarioThrowable(other).cause)
    }

    @Test
    fun convertorReadsCodesAndTypesAndWritesCardData() {
        val convertor = TransactionConvertor()
        // Wraps the fields in the xmp/response envelope the convertor expects; !! fails the test
        // if parsing gives null.
        fun read(fields: String) = convertor.deserialize("<xmp><response>$fields</response></xmp>")!!
        assertEquals(JalvarioTransactionResponse.ResultCode.Failed, read("<ResultCode>1</ResultCode>").resultCode)
        assertEquals(JalvarioTransactionResponse.ResultCode.NonTerminalFail, read("<ResultCode>2</ResultCode>").resultCode)
        // A code with no matching ResultCode gives null rather than an exception.
        assertNull(read("<ResultCode>7</ResultCode>").resultCode)
        assertEquals(JalvarioTransactionType.Void, read("<TransType>VoidSale</TransType>").transactionType)
        // Two different TransType spellings both map to Void.
        assertEquals(JalvarioTransactionType.Void, read("<TransType>Purchase Correction</TransType>").transactionType)
        assertTrue(read("<TransType>Voucher Return</TransType>").isVoucher)
        // Mismatched tags make deserialize return null.
        assertNull(convertor.deserialize("<xmp><response><Message>x</RefId></response></xmp>"))
        val reply = com.welrador.dejapay.terminals.XmlDocument.fromText("<result>success</result>")!!
        assertEquals("success", reply.getFieldValueString("result"))
        // Paths start below the root element, so a path through a response element that the
        // document lacks gives null.
        assertNull(reply.getFieldValueString("response/result"))

        val manual = JalvarioTransactionCardData().apply { entType = JalvarioTransactionCardData.Type.Manual; pan = "4111"; cardPresent = false }
        val packet = convertor.serialize(request(JalvarioTransactionType.Sale).apply { setAmount(1.5); cardData = manual })
        // Card fields are compared as a set, so their order inside the comma-separated CardData is
        // left open. Amount 1.5 is written with two decimals as 1.50.
        val card = Regex("<CardData>(.*)</CardData>").find(packet)!!.groupValues[1].split(",").toSet()
        assertEquals(setOf("EntType=${JalvarioTransactionCardData.Type.Manual.value}", "PAN=4111", "CardPresent=0"), card)
        assertTrue(packet.contains("<Amount>1.50</Amount>"))
    }
}
