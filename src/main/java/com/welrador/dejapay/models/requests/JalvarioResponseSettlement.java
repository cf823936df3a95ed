/*
 * Immutable result of a settlement, holding the overall success flag, an error message, the raw
 * transaction response and a list of per-application extra data records; it can be passed as a
 * Parcelable. The query methods walk extData and map each record's app name to a
 * JalvarioPaymentType through JalvarioPaymentType.fromApp. They then pull values out of the first
 * record whose type matches. The Builder starts extData as an empty list, so without setExtData
 * the queries find no records and return their defaults.
 */
package com.welrador.dejapay.models.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrador.dejapay.models.JalvarioPaymentType;
import com.welrador.dejapay.models.JalvarioResponseExtData;
import com.welrador.dejapay.models.JalvarioTransactionResponse;

import java.util.ArrayList;
import java.util.List;

public class JalvarioResponseSettlement implements Parcelable {

    private final JalvarioTransactionResponse transactionResponse;
    private final boolean success;
    private final String errorMessage;
    private final List<JalvarioResponseExtData> extData;

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private JalvarioTransactionResponse transactionResponse;
        private boolean success;
        private String errorMessage;
        private List<JalvarioResponseExtData> extData;

        Builder() {
            this.success = false;
            this.errorMessage = "";
            this.extData = new ArrayList<JalvarioResponseExtData>();
        }

        public Builder setTransactionResponse(JalvarioTransactionResponse transactionResponse) {
            this.transactionResponse = transactionResponse;
            return this;
        }

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public Builder setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage == null ? "" : errorMessage;
            return this;
        }

        public Builder setExtData(List<JalvarioResponseExtData> extData) {
            // A null list is replaced with an empty one. After this call the queries simply find
            // no records and return their defaults.
            this.extData = extData == null ? new ArrayList<JalvarioResponseExtData>() : extData;
            return this;
        }

        public JalvarioResponseSettlement build() {
            return new JalvarioResponseSettlement(this);
        }
    }

    JalvarioResponseSettlement(Builder builder)
    {
        this.transactionResponse = builder.transactionResponse;
        this.success = builder.success;
        this.errorMessage = builder.errorMessage;
        this.extData = builder.extData;
    }

    public JalvarioTransactionResponse getTransactionResponse() { return transactionResponse; }
    public boolean isSuccess() { return success; }
    public String getErrorMessage() { return errorMessage; }
    /**
     * Keeps record order and duplicates, so two records for the same type list that type twice.
     * Records with a null or empty app, or whose app maps to Unknown, are skipped.
     */
    public List<JalvarioPaymentType> getPaymentTypes() {
        List<JalvarioPaymentType> paymentTypes = new ArrayList<JalvarioPaymentType>();
        for (JalvarioResponseExtData ext : extData) {
            if (ext.getApp() != null && !ext.getApp().isEmpty()) {
                JalvarioPaymentType extType = JalvarioPaymentType.fromApp(ext.getApp());
                if (extType != JalvarioPaymentType.Unknown) {
                    paymentTypes.add(extType);
                }
            }
        }
        return paymentTypes;
    }
    /**
     * Only the first record matching type is consulted, even if later ones match too. Its
     * ResultCode must equal "0", ignoring case, for true. So "0" gives true, while "00", a missing
     * code or no matching record give false. Unlike getPaymentTypes, this does not skip Unknown,
     * so passing Unknown matches the first record whose app maps to Unknown.
     */
    public boolean isSuccessPaymentType(JalvarioPaymentType type) {
        boolean success = false;
        for (JalvarioResponseExtData ext : extData) {
            if (ext.getApp() != null && !ext.getApp().isEmpty()) {
                JalvarioPaymentType extType = JalvarioPaymentType.fromApp(ext.getApp());
                if (extType == type) {
                    String resultCode = (String) ext.getData().get("ResultCode");
                    success = resultCode != null && resultCode.equalsIgnoreCase("0");
                    break;
                }
            }
        }
        return success;
    }
    /**
     * Returns the Rsp value of the first record matching type. It returns an empty string when no
     * record matches or that record has no Rsp.
     */
    public String getResponseMessage(JalvarioPaymentType type) {
        String response = "";
        for (JalvarioResponseExtData ext : extData) {
            if (ext.getApp() != null && !ext.getApp().isEmpty()) {
                JalvarioPaymentType extType = JalvarioPaymentType.fromApp(ext.getApp());
                if (extType == type) {
                    String rsp = (String) ext.getData().get("Rsp");
                    if (rsp != null) {
                        response = rsp;
                    }
                    break;
                }
            }
        }
        return response;
    }
    /**
     * Parses BatchNum from the first record matching type. "12" gives 12, while "12a", a missing
     * value or no matching record leave the default -1. A parsed "-1" cannot be told apart from
     * these cases.
     */
    public int getBatchNumber(JalvarioPaymentType type) {
        int batchNumber = -1;
        for (JalvarioResponseExtData ext : extData) {
            if (ext.getApp() != null && !ext.getApp().isEmpty()) {
                JalvarioPaymentType extType = JalvarioPaymentType.fromApp(ext.getApp());
                if (extType == type) {
                    String batchNumStr = (String) ext.getData().get("BatchNum");
                    if (batchNumStr != null) {
                        try {
                            batchNumber = Integer.parseInt(batchNumStr);
                        } catch (NumberFormatException e) {
                            /* Ignore */
                        }
                    }
                    break;
                }
            }
        }
        return batchNumber;
    }

    /**
     * Reads success, the nested transactionResponse, errorMessage and then the list, matching the
     * order of writeToParcel. extData is always created here, so unparcelled objects never hold a
     * null list.
     */
    protected JalvarioResponseSettlement(Parcel in) {
        success = in.readByte() != 0;
        transactionResponse = (JalvarioTransactionResponse) in.readParcelable(JalvarioTransactionResponse.class.getClassLoader());
        errorMessage = in.readString();
        extData = new ArrayList<JalvarioResponseExtData>();
        in.readList(extData, JalvarioResponseExtData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeParcelable(transactionResponse, flags);
        dest.writeString(errorMessage);
        dest.writeList(extData);
    }

    public static final Creator<JalvarioResponseSettlement> CREATOR = new JalvarioResponseSettlementCreator();
}
