/*
 * Immutable result of a pre-authorization, carrying the payment type, amount and tip, reference
 * and authentication codes, the last four account characters and an invoice id. It is produced by
 * a Builder whose constructor sets nothing, then read through getters. getTotal is the only
 * derived value.
 */
package com.welrador.dejapay.models.requests;

import com.welrador.dejapay.models.JalvarioPaymentType;

public class JalvarioResponsePreAuth {

    private final JalvarioPaymentType type;
    private final double amount;
    private final double tip;
    private final String referenceId;
    private final String authenticationCode;
    private final String acntLast4;
    private final int invoiceId;

    public static Builder builder()
    {
        return new Builder();
    }

    public static class Builder {
        private JalvarioPaymentType type;
        private double amount;
        private double tip;
        private String referenceId;
        private String authenticationCode;
        private String acntLast4;
        private int invoiceId;

        /**
         * Nothing is initialised here, so any field left unset stays null, 0.0 or 0. As a result,
         * getType, getReferenceId, getAuthenticationCode and getAcntLast4 can return null.
         */
        Builder()
        {

        }

        public Builder setType(JalvarioPaymentType type) {
            this.type = type;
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

        public Builder setReferenceId(String referenceId) {
            this.referenceId = referenceId;
            return this;
        }

        public Builder setAuthenticationCode(String authenticationCode) {
            this.authenticationCode = authenticationCode;
            return this;
        }

        public Builder setAcntLast4(String acntLast4) {
            this.acntLast4 = acntLast4;
            return this;
        }

        /**
         * The invoice id here is an int, while JalvarioResponseSale keeps it as a String.
         */
        public Builder setInvoiceId(int invoiceId) {
            this.invoiceId = invoiceId;
            return this;
        }

        public JalvarioResponsePreAuth build()
        {
            return new JalvarioResponsePreAuth(this);
        }
    }

    JalvarioResponsePreAuth(Builder builder)
    {
        this.type = builder.type;
        this.amount = builder.amount;
        this.tip = builder.tip;
        this.referenceId = builder.referenceId;
        this.authenticationCode = builder.authenticationCode;
        this.acntLast4 = builder.acntLast4;
        this.invoiceId = builder.invoiceId;
    }

    public JalvarioPaymentType getType() { return type; }
    public double getAmount() { return amount; }
    public double getTip() { return tip; }
    /**
     * Computed on each call from the stored amount and tip; for example, 10.00 + 1.50 gives 11.5.
     * This is double arithmetic, so sums of cent values may carry small binary rounding error.
     */
    public double getTotal() { return amount + tip; }
    public String getReferenceId() { return referenceId; }
    public String getAuthenticationCode() { return authenticationCode; }
    public String getAcntLast4() { return acntLast4; }
    public int getInvoiceId() { return  invoiceId; }
}
