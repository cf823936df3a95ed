/*
 * Immutable value object for a pre-authorization request, filled through the nested Builder and
 * able to cross process boundaries as an Android Parcelable. Builder setters store values one at a
 * time, build() hands the builder to the package-private constructor, and the getters read the
 * copied fields. Parcel support writes the fields in a fixed order, and the Parcel constructor
 * must read them back in that same order. Enum fields travel as their ordinals, with -1 standing
 * for null.
 */
package com.welrador.dejapay.models.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrador.dejapay.models.JalvarioPaymentType;
import com.welrador.dejapay.models.JalvarioTransactionRequest;

public class JalvarioRequestPreAuth implements Parcelable {

    private final JalvarioPaymentType type;
    private final double amount;
    private final String refId;
    private final JalvarioTransactionRequest.ReceiptType receipt;
    private final int invoiceId;
    private final boolean hideAmount;

    /**
     * The Builder sets no defaults, so unset fields stay null, 0.0, 0 or false. For example,
     * build() after only setAmount(5.0) yields a null type, refId and receipt, an invoiceId of 0
     * and hideAmount false.
     */
    public static class Builder {
        private JalvarioPaymentType type;
        private double amount;
        private String refId;
        private JalvarioTransactionRequest.ReceiptType receipt;
        private int invoiceId;
        private boolean hideAmount;

        public Builder setAmount(double amount) {
            this.amount = amount;
            return this;
        }

        public Builder setRefId(String refId) {
            this.refId = refId;
            return this;
        }

        public Builder setReceipt(JalvarioTransactionRequest.ReceiptType receipt) {
            this.receipt = receipt;
            return this;
        }

        public Builder setType(JalvarioPaymentType type) {
            this.type = type;
            return this;
        }

        public Builder setInvoiceId(int invoiceId) {
            this.invoiceId = invoiceId;
            return this;
        }

        public Builder setHideAmount(boolean hideAmount) {
            this.hideAmount = hideAmount;
            return this;
        }

        public JalvarioRequestPreAuth build()
        {
            return new JalvarioRequestPreAuth(this);
        }
    }

    JalvarioRequestPreAuth(Builder builder)
    {
        this.type = builder.type;
        this.amount = builder.amount;
        this.refId = builder.refId;
        this.receipt = builder.receipt;
        this.invoiceId = builder.invoiceId;
        this.hideAmount = builder.hideAmount;
    }

    public double getAmount() { return amount; }
    public String getRefId() { return refId; }
    public JalvarioTransactionRequest.ReceiptType getReceipt() { return receipt; }
    public JalvarioPaymentType getType() { return type; }
    public int getInvoiceId() { return invoiceId; }
    public boolean getHideAmount() { return hideAmount; }

    /**
     * Reads in exactly the order writeToParcel writes: amount, refId, receipt, type, invoiceId,
     * hideAmount. Changing or adding a field in one method without the other shifts every later
     * read. Enums come back through values()[ordinal], so reordering enum constants changes what
     * an earlier parcel decodes to. hideAmount is one byte, and any non-zero byte reads as true.
     */
    protected JalvarioRequestPreAuth(Parcel in) {
        amount = in.readDouble();
        refId = in.readString();
        int tmpReceipt = in.readInt();
        receipt = tmpReceipt == -1 ? null : JalvarioTransactionRequest.ReceiptType.values()[tmpReceipt];
        int tmpType = in.readInt();
        type = tmpType == -1 ? null : JalvarioPaymentType.values()[tmpType];
        invoiceId = in.readInt();
        hideAmount = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(amount);
        dest.writeString(refId);
        dest.writeInt(this.receipt == null ? -1 : this.receipt.ordinal());
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.invoiceId);
        dest.writeByte((byte) (hideAmount ? 1 : 0));
    }

    public static final Creator<JalvarioRequestPreAuth> CREATOR = new JalvarioRequestPreAuthCreator();
}
