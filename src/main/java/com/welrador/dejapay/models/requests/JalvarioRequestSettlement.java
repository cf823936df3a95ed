/*
 * Immutable settlement request holding a force flag, a receipt option and a reference id. It is
 * built with a Builder and can pass between Android components as a Parcelable. builder() is the
 * entry point outside the package, since the Builder constructor is package-private. The builder
 * starts with force off, the Both receipt option and a refId from
 * JalvarioUtils.generateRandomRefId. The Parcel constructor reads back, in the same order, what
 * writeToParcel writes.
 */
package com.welrador.dejapay.models.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrador.dejapay.JalvarioUtils;
import com.welrador.dejapay.models.JalvarioTransactionRequest;

public class JalvarioRequestSettlement implements Parcelable {

    private final boolean force;
    private final JalvarioTransactionRequest.ReceiptType receipt;
    private final String refId;

    public static class Builder {
        private boolean force;
        private JalvarioTransactionRequest.ReceiptType receipt;
        private String refId;

        Builder() {
            this.force = false;
            this.receipt = JalvarioTransactionRequest.ReceiptType.Both;
            this.refId = JalvarioUtils.generateRandomRefId();
        }

        public JalvarioRequestSettlement.Builder setForce(boolean force) {
            this.force = force;
            return this;
        }

        public JalvarioRequestSettlement.Builder setReceipt(JalvarioTransactionRequest.ReceiptType receipt) {
            this.receipt = receipt;
            return this;
        }

        public JalvarioRequestSettlement.Builder setRefId(String refId) {
            this.refId = refId;
            return this;
        }

        public JalvarioRequestSettlement build()
        {
            return new JalvarioRequestSettlement(this);
        }
    }

    /**
     * This constructor is public, but it needs a Builder, which outside this package only
     * builder() provides.
     */
    public JalvarioRequestSettlement(Builder builder)
    {
        this.force = builder.force;
        this.receipt = builder.receipt;
        this.refId = builder.refId;
    }

    public static JalvarioRequestSettlement.Builder builder() { return new JalvarioRequestSettlement.Builder(); }

    public boolean isForce() { return force; }
    public JalvarioTransactionRequest.ReceiptType getReceipt() { return receipt; }
    public String getRefId() { return refId; }

    /**
     * The order is force as one byte (non-zero means true), then receipt as an ordinal with -1 for
     * null, then refId. Both methods must change together, and reordering ReceiptType constants
     * changes how existing parcels decode.
     */
    protected JalvarioRequestSettlement(Parcel in) {
        force = in.readByte() != 0;
        int tmpReceipt = in.readInt();
        receipt = tmpReceipt == -1 ? null : JalvarioTransactionRequest.ReceiptType.values()[tmpReceipt];
        refId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (force ? 1 : 0));
        dest.writeInt(this.receipt == null ? -1 : this.receipt.ordinal());
        dest.writeString(refId);
    }

    public static final Creator<JalvarioRequestSettlement> CREATOR = new JalvarioRequestSettlementCreator();
}
