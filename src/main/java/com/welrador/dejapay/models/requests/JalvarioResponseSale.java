/*
 * Immutable result of a sale. It combines the transaction outcome, amounts, identifiers, receipt
 * texts keyed by receipt type, the full JalvarioTransactionResponse and terminal details, and it
 * can cross process boundaries as a Parcelable. A Builder gathers the values and build() copies
 * them into the object. Getters expose them, and getTotal adds amount and tip. writeToParcel
 * flattens every field in a fixed order, sending the receipts map as a count followed by key and
 * value pairs, and the Parcel constructor rebuilds the object by reading the same sequence back.
 */
package com.welrador.dejapay.models.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrador.dejapay.models.JalvarioPaymentType;
import com.welrador.dejapay.models.JalvarioTransactionResponse;

import java.util.HashMap;
import java.util.Map;

public class JalvarioResponseSale implements Parcelable {

    private final JalvarioPaymentType type;
    private final double amount;
    private final double tip;
    private final String referenceId;
    private final String authenticationCode;
    private final String acntLast4;
    private final String invoiceId;
    private final boolean success;
    private final String errorMessage;
    private final JalvarioTransactionResponse response;
    /**
     * Declared as a raw Map. Its entries are ReceiptType keys with String values, as setReceipts
     * and the parcel code assume, and getReceipts returns it through an unchecked conversion.
     */
    private final Map receipts;
    private final String merchantId;
    private final String terminalId;
    private final String serialNumber;
    private final String hostSpecific;

    public static Builder builder()
    {
        return new Builder();
    }

    public static class Builder {
        private boolean success;
        private String errorMessage;
        private JalvarioPaymentType type;
        private double amount;
        private double tip;
        private String referenceId;
        private String authenticationCode;
        private String acntLast4;
        private String invoiceId;
        private Map receipts;
        private JalvarioTransactionResponse transactionResponse;
        private String merchantId;
        private String terminalId;
        private String serialNumber;
        private String hostSpecific;

        /**
         * success starts false, and errorMessage and the four terminal strings start empty. type,
         * referenceId, authenticationCode, acntLast4, invoiceId, receipts and transactionResponse
         * stay null until set.
         */
        Builder()
        {
            this.success = false;
            this.errorMessage = "";
            this.merchantId = "";
            this.terminalId = "";
            this.serialNumber = "";
            this.hostSpecific = "";
        }

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public Builder setErrorMessage(String errorMessage) {
            // Only errorMessage is normalised: null becomes empty, so builder-made objects never
            // return null from getErrorMessage. The other string setters keep a null as given.
            this.errorMessage = errorMessage == null ? "" : errorMessage;
            return this;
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

        public Builder setInvoiceId(String invoiceId) {
            this.invoiceId = invoiceId;
            return this;
        }

        /**
         * The caller's map is stored as is, not copied. It must be set before the object is
         * parcelled, because writeToParcel calls size() on it.
         */
        public Builder setReceipts(Map<JalvarioTransactionResponse.ReceiptType, String> receipts) {
            this.receipts = receipts;
            return this;
        }

        public Builder setTransactionResponse(JalvarioTransactionResponse transactionResponse) {
            this.transactionResponse = transactionResponse;
            return this;
        }

        public Builder setMerchantId(String merchantId) {
            this.merchantId = merchantId;
            return this;
        }

        public Builder setTerminalId(String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public Builder setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        public Builder setHostSpecific(String hostSpecific) {
            this.hostSpecific = hostSpecific;
            return this;
        }

        public JalvarioResponseSale build()
        {
            return new JalvarioResponseSale(this);
        }
    }

    JalvarioResponseSale(Builder builder)
    {
        this.success = builder.success;
        this.errorMessage = builder.errorMessage;
        this.type = builder.type;
        this.amount = builder.amount;
        this.tip = builder.tip;
        this.referenceId = builder.referenceId;
        this.authenticationCode = builder.authenticationCode;
        this.acntLast4 = builder.acntLast4;
        this.invoiceId = builder.invoiceId;
        this.receipts = builder.receipts;
        this.response = builder.transactionResponse;
        this.merchantId = builder.merchantId;
        this.terminalId = builder.terminalId;
        this.serialNumber = builder.serialNumber;
        this.hostSpecific = builder.hostSpecific;
    }

    public JalvarioPaymentType getType() { return type; }
    public double getAmount() { return amount; }
    public double getTip() { return tip; }
    /**
     * For example, amount 20.00 and tip 3.00 give 23.0. The total is computed on each call and is
     * neither stored nor parcelled.
     */
    public double getTotal() { return amount + tip; }
    public String getReferenceId() { return referenceId; }
    public String getAuthenticationCode() { return authenticationCode; }
    public String getAcntLast4() { return acntLast4; }
    public String getInvoiceId() { return  invoiceId; }

    public boolean isSuccess() { return success; }
    public String getErrorMessage() { return errorMessage; }
    public Map<JalvarioTransactionResponse.ReceiptType, String> getReceipts() {
        return receipts;
    }

    public JalvarioTransactionResponse getResponse() { return response; }

    public String getMerchantId() { return merchantId; }

    public String getTerminalId() { return terminalId; }

    public String getSerialNumber() { return serialNumber; }

    public String getHostSpecific() { return hostSpecific; }

    /**
     * Fields are read in the exact order writeToParcel writes them. Any added field must go to the
     * same position in both methods, or every later read is misaligned.
     */
    protected JalvarioResponseSale(Parcel in) {
        success = in.readByte() != 0;
        errorMessage = in.readString();
        int tmpType = in.readInt();
        type = tmpType == -1 ? null : JalvarioPaymentType.values()[tmpType];
        amount = in.readDouble();
        tip = in.readDouble();
        referenceId = in.readString();
        authenticationCode = in.readString();
        acntLast4 = in.readString();
        invoiceId = in.readString();

        // The count written first tells how many key and value pairs follow. Each key is a
        // ReceiptType ordinal with -1 for a null key, which a HashMap accepts. For two receipts,
        // the data is the count 2, then ordinal, text, ordinal, text.
        int receiptsSize = in.readInt();
        receipts = new HashMap(receiptsSize);
        for (int i = 0; i < receiptsSize; ++i) {
            int tmpReceiptTypeInt = in.readInt();
            JalvarioTransactionResponse.ReceiptType receiptTypeKey = tmpReceiptTypeInt == -1 ? null : JalvarioTransactionResponse.ReceiptType.values()[tmpReceiptTypeInt];
            String receiptValue = (String) in.readString();
            receipts.put(receiptTypeKey, receiptValue);
        }
        // The nested response is read with the class loader of JalvarioTransactionResponse so that
        // its class can be resolved when unparcelling.
        response = (JalvarioTransactionResponse) in.readParcelable(JalvarioTransactionResponse.class.getClassLoader());
        merchantId = in.readString();
        terminalId = in.readString();
        serialNumber = in.readString();
        hostSpecific = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // success is sent as one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(errorMessage);
        // type is sent as its ordinal, or -1 for null, so reordering JalvarioPaymentType constants
        // changes what a parcel written earlier decodes to.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeDouble(amount);
        dest.writeDouble(tip);
        dest.writeString(referenceId);
        dest.writeString(authenticationCode);
        dest.writeString(acntLast4);
        dest.writeString(invoiceId);

        // Map iteration order does not matter here, since every entry carries its own key and the
        // reader fills a fresh HashMap. A null map, as a sale built without receipts has, is
        // written as a count of 0.
        dest.writeInt(receipts == null ? 0 : receipts.size());
        if (receipts != null) {
            for (Object o : receipts.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                dest.writeInt(entry.getKey() == null ? -1 : ((JalvarioTransactionResponse.ReceiptType) entry.getKey()).ordinal());
                dest.writeString((String) entry.getValue());
            }
        }
        dest.writeParcelable(response, flags);
        dest.writeString(merchantId);
        dest.writeString(terminalId);
        dest.writeString(serialNumber);
        dest.writeString(hostSpecific);
    }

    public static final Creator<JalvarioResponseSale> CREATOR = new JalvarioResponseSaleCreator();
}
