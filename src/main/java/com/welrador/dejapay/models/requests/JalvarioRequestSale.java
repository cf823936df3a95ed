/*
 * Immutable description of a sale request, assembled with a Builder that starts from ready-made
 * defaults so a caller need only set what differs before build(). The builder's constructor picks
 * credit payment, zero amount and tip, the Both receipt option, an empty printout list, no
 * signature and no card data. It takes its ids from JalvarioUtils.generateRandomRefId and
 * generateRandomInvoiceId. build() passes the builder to the package-private constructor, which
 * copies each field, and the getters return those fields. Unlike the pre-auth and settlement
 * requests, this class does not implement Parcelable.
 */
package com.welrador.dejapay.models.requests;

import com.welrador.dejapay.JalvarioUtils;
import com.welrador.dejapay.models.JalvarioPaymentType;
import com.welrador.dejapay.models.JalvarioTransactionCardData;
import com.welrador.dejapay.models.JalvarioTransactionRequest;
import com.welrador.dejapay.models.IJalvarioPrintoutItem;

import java.util.ArrayList;
import java.util.List;

public class JalvarioRequestSale {

    private final JalvarioPaymentType paymentType;
    private final double amount;
    private final double tip;
    private final JalvarioTransactionRequest.ReceiptType receipt;
    private final List<IJalvarioPrintoutItem> printoutItems;
    private final String refId;
    private final int invoiceId;
    private final byte[] signature;
    private final JalvarioTransactionCardData cardData;

    /**
     * This is the only way for callers outside the package to get a Builder, since its constructor
     * is package-private.
     */
    public static Builder builder()
    {
        return new Builder();
    }

    public static class Builder {
        private JalvarioPaymentType paymentType;
        private double amount;
        private double tip;
        private JalvarioTransactionRequest.ReceiptType receipt;
        private List<IJalvarioPrintoutItem> printoutItems;
        private String refId;
        private int invoiceId;
        private byte[] signature;
        private JalvarioTransactionCardData cardData;

        Builder()
        {
            this.paymentType = JalvarioPaymentType.Credit;
            this.amount = 0.0;
            this.tip = 0.0;
            this.receipt = JalvarioTransactionRequest.ReceiptType.Both;
            this.printoutItems = new ArrayList<IJalvarioPrintoutItem>();
            // The ids are generated once, when the builder is created. Two sales built from the
            // same builder therefore share the same refId and invoiceId unless the setters change
            // them.
            this.refId = JalvarioUtils.generateRandomRefId();
            this.invoiceId = JalvarioUtils.generateRandomInvoiceId();
            this.signature = null;
        }

        public Builder setPaymentType(JalvarioPaymentType paymentType) {
            this.paymentType = paymentType;
            return this;
        }

        public Builder setAmount(double amount) {
            this.amount = amount;
            return this;
        }

        public Builder setTip(double tip) {
            this.tip = tip;
            return this;
        }

        public Builder setReceipt(JalvarioTransactionRequest.ReceiptType receipt) {
            this.receipt = receipt;
            return this;
        }

        /**
         * Stores the caller's list reference itself. Later changes to that list, or a null passed
         * here, reach the built request through getPrintoutItems.
         */
        public Builder setPrintoutItems(List<IJalvarioPrintoutItem> printoutItems) {
            this.printoutItems = printoutItems;
            return this;
        }

        public Builder setRefId(String refId) {
            this.refId = refId;
            return this;
        }
        public Builder setInvoiceId(int invoiceId) {
            this.invoiceId = invoiceId;
            return this;
        }

        /**
         * The array is kept by reference, and getSignature returns that same array, so writes to
         * it after build() change the request.
         */
        public Builder setSignature(byte[] signature) {
            this.signature = signature;
            return this;
        }

        public Builder setCardData(JalvarioTransactionCardData cardData) {
            this.cardData = cardData;
            return this;
        }

        public JalvarioRequestSale build()
        {
            return new JalvarioRequestSale(this);
        }
    }

    JalvarioRequestSale(Builder builder)
    {
        this.paymentType = builder.paymentType;
        this.amount = builder.amount;
        this.tip = builder.tip;
        this.receipt = builder.receipt;
        this.printoutItems = builder.printoutItems;
        this.refId = builder.refId;
        this.invoiceId = builder.invoiceId;
        this.signature = builder.signature;
        this.cardData = builder.cardData;
    }

    public JalvarioPaymentType getPaymentType() { return paymentType; }
    public double getAmount() { return amount; }
    public double getTip() { return tip; }
    public JalvarioTransactionRequest.ReceiptType getReceipt() { return receipt; }
    public List<IJalvarioPrintoutItem> getPrintoutItems() { return printoutItems; }
    public String getRefId() { return refId; }
    public int getInvoiceId() { return invoiceId; }
    public byte[] getSignature() { return signature; }
    public JalvarioTransactionCardData getCardData() { return cardData; }
}
