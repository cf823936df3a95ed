/*
 * Carries the outcome of a void: payment type, reference id, receipts keyed by receipt type, the
 * underlying transaction response, a success flag and an error message. It is built through
 * Builder or rebuilt from a Parcel. The Parcel constructor and writeToParcel must handle the same
 * fields in the same order, because Parcel data carries no field names. Enum values travel as
 * ordinals, with -1 standing for null, and JalvarioResponseVoidCreator turns parcels back into
 * instances.
 */
package com.welrador.dejapay.models.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrador.dejapay.models.JalvarioPaymentType;
import com.welrador.dejapay.models.JalvarioTransactionResponse;

import java.util.HashMap;
import java.util.Map;

public class JalvarioResponseVoid implements Parcelable {

    private final JalvarioPaymentType paymentType;
    private final String refId;
    private final Map<JalvarioTransactionResponse.ReceiptType, String> receipts;
    private final JalvarioTransactionResponse response;
    private final boolean success;
    private final String errorMessage;

    public static Builder builder() {
        return new Builder();
    }

    protected JalvarioResponseVoid(Parcel in) {
        // Ordinal -1 marks a null payment type, and any other value indexes values(), so 0
        // restores the first declared constant. Reordering the enum changes what stored ordinals
        // mean.
        int tmpPaymentType = in.readInt();
        this.paymentType = tmpPaymentType == -1 ? null : JalvarioPaymentType.values()[tmpPaymentType];
        this.refId = in.readString();
        // The receipt count, written first, tells the loop how many key and value pairs follow;
        // each key uses the same -1-for-null ordinal scheme.
        int size = in.readInt();
        receipts = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            int tempKey = in.readInt();
            JalvarioTransactionResponse.ReceiptType key = tempKey == -1 ? null : JalvarioTransactionResponse.ReceiptType.values()[tempKey];
            String val = in.readString();
            this.receipts.put(key, val);
        }
        // The class loader is needed to recreate the nested response Parcelable.
        this.response = in.readParcelable(JalvarioTransactionResponse.class.getClassLoader());
        // One byte holds the flag: 0 reads as false and any other value as true.
        this.success = in.readByte() != 0;
        this.errorMessage = in.readString();
    }

    JalvarioResponseVoid(Builder builder) {
        this.success = builder.success;
        this.errorMessage = builder.errorMessage;
        this.paymentType = builder.paymentType;
        this.refId = builder.refId;
        // The receipts map is kept by reference, not copied.
        this.receipts = builder.receipts;
        this.response = builder.response;
    }

    public JalvarioPaymentType getPaymentType() {
        return this.paymentType;
    }

    public String getRefId() {
        return this.refId;
    }

    public Map<JalvarioTransactionResponse.ReceiptType, String> getReceipts() {
        return this.receipts;
    }

    public JalvarioTransactionResponse getResponse() {
        return this.response;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.paymentType == null ? -1 : this.paymentType.ordinal());
        dest.writeString(this.refId);
        // A null map, as a void built without receipts has, is written as a count of 0.
        dest.writeInt(this.receipts == null ? 0 : this.receipts.size());
        if (this.receipts != null) {
            for (Map.Entry<JalvarioTransactionResponse.ReceiptType, String> entry : this.receipts.entrySet()) {
                dest.writeInt(entry.getKey() == null ? -1 : entry.getKey().ordinal());
                dest.writeString(entry.getValue());
            }
        }
        dest.writeParcelable(this.response, flags);
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeString(this.errorMessage);
    }

    public static final Creator<JalvarioResponseVoid> CREATOR = new JalvarioResponseVoidCreator();

    public static class Builder {
        /**
         * Defaults are payment type Credit, success false and an empty error message; refId,
         * receipts and response stay null unless set.
         */
        private JalvarioPaymentType paymentType = JalvarioPaymentType.Credit;
        private String refId;
        private Map<JalvarioTransactionResponse.ReceiptType, String> receipts;
        private JalvarioTransactionResponse response;
        private boolean success = false;
        private String errorMessage = "";

        Builder() {
        }

        public Builder setPaymentType(JalvarioPaymentType paymentType) {
            this.paymentType = paymentType;
            return this;
        }

        public Builder setRefId(String refId) {
            this.refId = refId;
            return this;
        }

        public Builder setReceipts(Map<JalvarioTransactionResponse.ReceiptType, String> receipts) {
            this.receipts = receipts;
            return this;
        }

        public Builder setResponse(JalvarioTransactionResponse response) {
            this.response = response;
            return this;
        }

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public Builder setErrorMessage(String errorMessage) {
            // A null message is stored as an empty string, so builder-made instances never return
            // null from getErrorMessage.
            if (errorMessage == null)
                errorMessage = "";
            this.errorMessage = errorMessage;
            return this;
        }

        public JalvarioResponseVoid build() {
            return new JalvarioResponseVoid(this);
        }
    }
}
