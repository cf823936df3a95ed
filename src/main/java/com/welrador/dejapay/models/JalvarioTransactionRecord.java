/*
 * Immutable result of one payment transaction, built through Builder and passed between components
 * as a Parcelable. Builder collects the values over its defaults, and build copies them into a new
 * record. After that, only transNumber can change, through a chaining setter. The amount, tip, fee
 * and card type getters delegate to the attached extension data and fall back to 0 or UNKNOWN when
 * there is none. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order.
 */
package com.welrador.dejapay.models;

import android.os.Parcel;
import android.os.Parcelable;

public class JalvarioTransactionRecord implements Parcelable {
    private final boolean success;
    private final String refId;
    private final String invoiceId;
    private final String registerId;
    private final String responseMessage;
    private final String message;
    private final String approvalCode;
    private final String pnRef;
    private final JalvarioPaymentType paymentType;
    private final JalvarioTransactionType transactionType;
    private final String sn;
    private final JalvarioCardHolderVerificationMethod cvmResult;
    private final JalvarioResponseExtData extData;
    private final boolean voided;
    private final boolean voucher;
    /**
     * The only mutable field. It stays -1 until setTransNumber is called, and Builder does not
     * carry it, so a freshly built record always reports -1.
     */
    private int transNumber = -1;

    /**
     * Package-private, so callers outside the package create records through builder(). Every
     * Builder field except transNumber is copied.
     */
    JalvarioTransactionRecord(Builder builder) {
        this.success = builder.success;
        this.refId = builder.refId;
        this.invoiceId = builder.invoiceId;
        this.registerId = builder.registerId;
        this.responseMessage = builder.responseMessage;
        this.message = builder.message;
        this.approvalCode = builder.approvalCode;
        this.pnRef = builder.pnRef;
        this.paymentType = builder.paymentType;
        this.transactionType = builder.transactionType;
        this.sn = builder.sn;
        this.cvmResult = builder.cvmResult;
        this.extData = builder.extData;
        this.voided = builder.voided;
        this.voucher = builder.voucher;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getTransNumber() {
        return transNumber;
    }

    /**
     * Returns this so the number can be set inline after building, as in
     * builder().setSuccess(true).build().setTransNumber(3).
     */
    public JalvarioTransactionRecord setTransNumber(int transNumber) {
        this.transNumber = transNumber;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getRefId() {
        return refId;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public String getRegisterId() {
        return registerId;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getMessage() {
        return message;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public String getPnRef() {
        return pnRef;
    }

    public JalvarioPaymentType getPaymentType() {
        return paymentType;
    }

    public JalvarioTransactionType getTransactionType() {
        return transactionType;
    }

    public String getSn() {
        return sn;
    }

    public JalvarioCardHolderVerificationMethod getCvmResult() {
        return cvmResult;
    }

    public JalvarioResponseExtData getExtData() {
        return extData;
    }

    public double getTip() {
        if (extData != null) {
            return extData.getTip();
        }
        return 0;
    }

    /**
     * Delegates to the extension data's getAmount, which may derive the amount as total minus tip
     * and fees; 0 when there is no extension data.
     */
    public double getAmount() {
        if (extData != null) {
            return extData.getAmount();
        }
        return 0;
    }

    public double getTotalAmount() {
        if (extData != null) {
            return extData.getTotalAmount();
        }
        return 0;
    }

    public double getFee() {
        if (extData != null) {
            return extData.getFee();
        }
        return 0;
    }

    public JalvarioCardType getCardType() {
        if (extData != null) {
            return extData.getCardType();
        }
        return JalvarioCardType.UNKNOWN;
    }

    public boolean isVoided() {
        return voided;
    }

    public boolean isVoucher() {
        return voucher;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as bytes 1/0 and enums as their ordinal, with -1 marking null. The
     * constructor indexes values() with that ordinal, so the writer and the reader must see the
     * same constant order in these enums.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeString(this.refId);
        dest.writeString(this.invoiceId);
        dest.writeString(this.registerId);
        dest.writeString(this.responseMessage);
        dest.writeString(this.message);
        dest.writeString(this.approvalCode);
        dest.writeString(this.pnRef);
        dest.writeInt(this.paymentType == null ? -1 : this.paymentType.ordinal());
        dest.writeInt(this.transactionType == null ? -1 : this.transactionType.ordinal());
        dest.writeString(this.sn);
        dest.writeInt(this.cvmResult == null ? -1 : this.cvmResult.ordinal());
        // Nested as a Parcelable; a null extData is written as null by Parcel and reads back as
        // null.
        dest.writeParcelable(this.extData, flags);
        dest.writeByte(this.voided ? (byte) 1 : (byte) 0);
        dest.writeByte(this.voucher ? (byte) 1 : (byte) 0);
        // Written last, so the constructor reads it last; unlike the other fields, it may have
        // changed after build.
        dest.writeInt(this.transNumber);
    }

    protected JalvarioTransactionRecord(Parcel in) {
        this.success = in.readByte() != 0;
        this.refId = in.readString();
        this.invoiceId = in.readString();
        this.registerId = in.readString();
        this.responseMessage = in.readString();
        this.message = in.readString();
        this.approvalCode = in.readString();
        this.pnRef = in.readString();
        int tmpPaymentType = in.readInt();
        // -1 restores null; any other value indexes values(), so an ordinal outside the enum's
        // range throws ArrayIndexOutOfBoundsException.
        this.paymentType = tmpPaymentType == -1 ? null : JalvarioPaymentType.values()[tmpPaymentType];
        int tmpTransactionType = in.readInt();
        this.transactionType =
                tmpTransactionType == -1 ? null : JalvarioTransactionType.values()[tmpTransactionType];
        this.sn = in.readString();
        int tmpCvmResult = in.readInt();
        this.cvmResult = tmpCvmResult == -1 ? null : JalvarioCardHolderVerificationMethod.values()[tmpCvmResult];
        // Passing the extension data class's loader lets Parcel find the nested type when
        // unmarshalling.
        this.extData = in.readParcelable(JalvarioResponseExtData.class.getClassLoader());
        this.voided = in.readByte() != 0;
        this.voucher = in.readByte() != 0;
        this.transNumber = in.readInt();
    }

    public static final Creator<JalvarioTransactionRecord>
            CREATOR = new JalvarioTransactionRecordCreator();

    /**
     * Starts from success false, empty strings, Unknown payment and verification values, a Sale
     * transaction type, no extension data and both flags false. Setters override these, including
     * with null: setPaymentType(null) leaves a null that is parceled as -1 and read back as null.
     */
    public static class Builder {
        private boolean success = false;
        private JalvarioCardHolderVerificationMethod cvmResult = JalvarioCardHolderVerificationMethod.Unknown;
        private JalvarioPaymentType paymentType = JalvarioPaymentType.Unknown;
        private JalvarioTransactionType transactionType = JalvarioTransactionType.Sale;
        private String refId = "";
        private String invoiceId = "";
        private String registerId = "";
        private String responseMessage = "";
        private String message = "";
        private String approvalCode = "";
        private String pnRef = "";
        private String sn = "";
        private JalvarioResponseExtData extData;
        private boolean voided = false;
        private boolean voucher = false;

        /**
         * Package-private; outside the package, a Builder comes from
         * JalvarioTransactionRecord.builder().
         */
        Builder() {
        }

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public Builder setCvmResult(JalvarioCardHolderVerificationMethod cvmResult) {
            this.cvmResult = cvmResult;
            return this;
        }

        public Builder setPaymentType(JalvarioPaymentType paymentType) {
            this.paymentType = paymentType;
            return this;
        }

        public Builder setTransactionType(JalvarioTransactionType transactionType) {
            this.transactionType = transactionType;
            return this;
        }

        public Builder setRefId(String refId) {
            this.refId = refId;
            return this;
        }

        public Builder setInvoiceId(String invoiceId) {
            this.invoiceId = invoiceId;
            return this;
        }

        public Builder setRegisterId(String registerId) {
            this.registerId = registerId;
            return this;
        }

        public Builder setResponseMessage(String responseMessage) {
            this.responseMessage = responseMessage;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setApprovalCode(String approvalCode) {
            this.approvalCode = approvalCode;
            return this;
        }

        public Builder setPnRef(String pnRef) {
            this.pnRef = pnRef;
            return this;
        }

        public Builder setSn(String sn) {
            this.sn = sn;
            return this;
        }

        public Builder setExtData(JalvarioResponseExtData extData) {
            this.extData = extData;
            return this;
        }

        public Builder setVoided(boolean voided) {
            this.voided = voided;
            return this;
        }

        public Builder setVoucher(boolean voucher) {
            this.voucher = voucher;
            return this;
        }

        /**
         * Each call makes a new record from the builder's current values, so one builder can
         * produce several records.
         */
        public JalvarioTransactionRecord build() {
            return new JalvarioTransactionRecord(this);
        }
    }
}
