/*
 * Immutable set of parameters for a request about a single transaction record, made with a Builder
 * and read through getters. builder() returns a Builder that already holds usable defaults, so
 * callers only set what differs. build() copies the builder's fields into the package-private
 * constructor. The class is not Parcelable. Its invoiceId is a String, unlike the int invoiceId of
 * the sale and pre-auth requests.
 */
package com.welrador.dejapay.models.requests;

import com.welrador.dejapay.models.JalvarioPaymentType;
import com.welrador.dejapay.models.JalvarioTransactionRequest;

public class JalvarioRequestTransactionRecord {

    private final JalvarioPaymentType paymentType;
    private final String refId;
    private final String invoiceId;
    private final JalvarioTransactionRequest.ReceiptType printReceipt;
    private final JalvarioTransactionRequest.ReceiptType returnReceipt;
    private final int transNum;

    public static Builder builder()
    {
        return new Builder();
    }

    public static class Builder {
        private JalvarioPaymentType paymentType;
        private String refId;
        private String invoiceId;
        private JalvarioTransactionRequest.ReceiptType printReceipt;
        private JalvarioTransactionRequest.ReceiptType returnReceipt;
        private int transNum;

        /**
         * The defaults are credit payment, empty refId and invoiceId strings, the No option for
         * the printed receipt, the Both option for the returned receipt, and a transNum of -1.
         * None of them is null, so the getters return non-null values unless a setter is given
         * null.
         */
        Builder()
        {
            this.paymentType = JalvarioPaymentType.Credit;
            this.refId = "";
            this.invoiceId = "";
            this.printReceipt = JalvarioTransactionRequest.ReceiptType.No;
            this.returnReceipt = JalvarioTransactionRequest.ReceiptType.Both;
            this.transNum = -1;
        }

        public Builder setPaymentType(JalvarioPaymentType paymentType) {
            this.paymentType = paymentType;
            return  this;
        }

        public Builder setRefId(String refId) {
            this.refId = refId;
            return this;
        }

        public Builder setInvoiceId(String invoiceId) {
            this.invoiceId = invoiceId;
            return this;
        }

        /**
         * printReceipt and returnReceipt are separate settings with different defaults, No and
         * Both, so setting one leaves the other as it was.
         */
        public Builder setPrintReceipt(JalvarioTransactionRequest.ReceiptType printReceipt) {
            this.printReceipt = printReceipt;
            return this;
        }

        public Builder setReturnReceipt(JalvarioTransactionRequest.ReceiptType returnReceipt) {
            this.returnReceipt = returnReceipt;
            return this;
        }

        /**
         * Without this call transNum stays -1, and getTransNum returns that value unchanged.
         */
        public Builder setTransNum(int transNum) {
            this.transNum = transNum;
            return this;
        }

        public JalvarioRequestTransactionRecord build()
        {
            return new JalvarioRequestTransactionRecord(this);
        }
    }

    JalvarioRequestTransactionRecord(Builder builder)
    {
        this.paymentType = builder.paymentType;
        this.refId = builder.refId;
        this.invoiceId = builder.invoiceId;
        this.printReceipt = builder.printReceipt;
        this.returnReceipt = builder.returnReceipt;
        this.transNum = builder.transNum;
    }

    public JalvarioPaymentType getPaymentType() { return paymentType; }
    public String getRefId() { return refId; }
    public String getInvoiceId() { return invoiceId; }
    public JalvarioTransactionRequest.ReceiptType getPrintReceipt() { return printReceipt; }
    public JalvarioTransactionRequest.ReceiptType getReturnReceipt() { return returnReceipt; }
    public int getTransNum() { return transNum; }

}
