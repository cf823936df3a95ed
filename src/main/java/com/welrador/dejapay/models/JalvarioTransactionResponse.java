/*
 * Holds the result of one payment-terminal transaction and passes it between Android components by
 * Parcel or Java serialization. Plain fields are filled by setters. Per-application details live
 * in two lists, extDatas and transReports, which grow only by appending through setExtData and
 * setTransReport. The per-app getters all go through findExtData, which picks one entry by app
 * name or falls back to the first entry. They then round money values to cents, or return a fixed
 * default when nothing matches. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, with enums stored as ordinals and -1 for null.
 */
package com.welrador.dejapay.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unused"})
public class JalvarioTransactionResponse implements Serializable, Parcelable {

    private String referenceId;
    private String registerId;
    private String invoiceNumber;
    private ResultCode resultCode;
    private String responseMessage;
    private String message;
    private String authenticationCode;
    private String pnReference;
    private JalvarioPaymentType paymentType;
    private JalvarioTransactionType transactionType;
    private Map<ReceiptType, String> rawReceipts;

    private byte[] tetheringMessage;
    private String tetheringHost;
    private Integer tetheringPort;
    private String tetheringSecurity;
    // Starts as Default, so a new object never returns null from getTetheringProtocol; only the
    // Parcel constructor can make it null, when -1 was written.
    private TetheringProtocol tetheringProtocol = TetheringProtocol.Default;

    // Both lists start empty and only grow; in this class only the Parcel constructor replaces
    // them, by swapping in newly created lists.
    private ArrayList<JalvarioResponseExtData> extDatas = new ArrayList<>();
    private ArrayList<JalvarioResponseTransReport> transReports = new ArrayList<>();

    private String iposToken;
    private boolean voided = false;
    private boolean voucher = false;
    private String packetRaw;

    private String terminalId;
    private String merchantId;
    private String serialNumber;
    private String hostSpecific;

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getRegisterId() {
        return registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAuthenticationCode() {
        return authenticationCode;
    }

    public void setAuthenticationCode(String authenticationCode) {
        this.authenticationCode = authenticationCode;
    }

    public String getPnReference() {
        return pnReference;
    }

    public void setPnReference(String pnReference) {
        this.pnReference = pnReference;
    }

    public JalvarioPaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(JalvarioPaymentType paymentType) {
        this.paymentType = paymentType;
    }

    private String emvData;

    public String getEmvData() {
        return emvData;
    }

    public void setEmvData(String emvData) {
        this.emvData = emvData;
    }

    public void setIposToken(String iPosToken) {
        this.iposToken = iPosToken;
    }

    public String getIPosToken() {
        return iposToken;
    }

    private byte[] sign;

    public byte[] getSign() {
        return sign;
    }

    public void setSign(byte[] sign) {
        this.sign = sign;
    }

    private String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    private String errorCode;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    private boolean signatureRequired;

    public boolean isSignatureRequired() {
        return signatureRequired;
    }

    public void setSignatureRequired(boolean signatureRequired) {
        this.signatureRequired = signatureRequired;
    }

    private double signatureTimeout;

    public double getSignatureTimeout() {
        return signatureTimeout;
    }

    public void setSignatureTimeout(double signatureTimeout) {
        this.signatureTimeout = signatureTimeout;
    }

    public boolean isTethering() {
        return tetheringHost != null && !tetheringHost.isEmpty() && tetheringPort != null && tetheringPort > 0 && tetheringMessage != null;
    }

    public String getTetheringHost() {
        return tetheringHost;
    }

    public void setTetheringHost(String host) {
        this.tetheringHost = host;
    }

    public Integer getTetheringPort() {
        return tetheringPort;
    }

    public void setTetheringPort(Integer port) {
        this.tetheringPort = port;
    }

    public byte[] getTetheringMessage() {
        return tetheringMessage;
    }

    public void setTetheringMessage(byte[] message) {
        this.tetheringMessage = message;
    }

    public TetheringProtocol getTetheringProtocol() {
        return tetheringProtocol;
    }

    // Maps the text case-insensitively: "visa i" gives VisaI and "DATA WIRE" gives DataWire. Any
    // other text, including "VisaI" without the space, gives Default. Unlike the other setters,
    // this one takes a String, not the enum.
    public void setTetheringProtocol(String tetheringProtocol) {
        if (tetheringProtocol.equalsIgnoreCase("Visa I")) {
            this.tetheringProtocol = TetheringProtocol.VisaI;
        } else {
            if (tetheringProtocol.equalsIgnoreCase("Data Wire")) {
                this.tetheringProtocol = TetheringProtocol.DataWire;
            } else {
                this.tetheringProtocol = TetheringProtocol.Default;
            }
        }
    }

    // Returns the data map of the entry that findExtData picks for app. When nothing matches it
    // returns a fresh empty LinkedHashMap, so callers always get a non-null map, but changes to
    // that empty map are not kept in this response.
    public Map<String, String> getExtData(String app) {
        JalvarioResponseExtData ext = findExtData(app);
        if (ext != null)
            return ext.getData();
        return new LinkedHashMap<>();
    }

    // Passes an empty name, so an entry whose app is "" wins; otherwise the first entry in the
    // list is used.
    public Map<String, String> getExtData() {
        return getExtData("");
    }

    // Always appends, even when an entry for the same app exists. findExtData returns the earlier
    // entry, so a second call for one app does not change what the getters read.
    public void setExtData(String app, Map<String, String> data) {
        JalvarioResponseExtData ext = new JalvarioResponseExtData(app, data);
        extDatas.add(ext);
    }

    // Appends like setExtData; reports are exposed only as the whole list through getTransReports.
    public void setTransReport(String app, Map<String, String> data) {
        JalvarioResponseTransReport trans = new JalvarioResponseTransReport(app, data);
        transReports.add(trans);
    }

    // Returns the field itself, so a caller's changes alter this response and what writeToParcel
    // writes.
    public List<JalvarioResponseTransReport> getTransReports() {
        return transReports;
    }

    public Map<ReceiptType, String> getRawReceipts() {
        return rawReceipts;
    }

    public void setRawReceipts(Map<ReceiptType, String> rawReceipts) {
        this.rawReceipts = rawReceipts;
    }

    // False when no receipt map was set; a key mapped to a null value still counts as present.
    public boolean hasReceipt(ReceiptType receiptType) {
        return (rawReceipts != null && rawReceipts.containsKey(receiptType));
    }

    // Gives an empty string when the receipt type is absent, but a key that is present with a null
    // value returns null.
    public String getReceipt(ReceiptType receiptType) {
        return hasReceipt(receiptType) ? rawReceipts.get(receiptType) : "";
    }

    // Stored in a Parcel by ordinal, as are the other enums here, so reordering or inserting
    // constants changes how already-written parcels read back.
    public enum ResultCode {
        Succeded,
        Failed,
        NonTerminalFail,
    }

    // setTetheringProtocol is the only text mapping into this enum, and no text maps to Default
    // except by falling through.
    public enum TetheringProtocol {
        Default,
        DataWire,
        VisaI,
    }

    /**
     * <b>0</b>: MerchantCopy<br>
     * <b>1</b>: CustomerCopy<br>
     */
    public enum ReceiptType {
        /**
         * Each key equals its ordinal here (0 and 1). writeToParcel stores the ordinal, not the
         * key, so if the two ever differ, parcels use the ordinal while fromNumber uses the key.
         */
        Merchant(0),
        Customer(1);

        final int key;

        ReceiptType(int key) {
            this.key = key;
        }

        /**
         * Searches linearly by key. Any number without a match, such as 5 or -1, yields Merchant
         * rather than null.
         */
        public static ReceiptType fromNumber(int number) {
            for (ReceiptType type : values()) {
                if (type.getKey() == number) return type;
            }
            return Merchant;
        }

        public int getKey() {
            return key;
        }
    }

    public JalvarioTransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(JalvarioTransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public String getTetheringSecurity() {
        return tetheringSecurity;
    }

    public void setTetheringSecurity(String tetheringSecurity) {
        this.tetheringSecurity = tetheringSecurity;
    }

    public String getPacketRaw() {
        return packetRaw;
    }

    public void setPacketRaw(String xmlRaw) {
        this.packetRaw = xmlRaw;
    }

    // Returns the entry's total rounded half-up to two decimals, or 0 when no entry matches; the
    // amount, tip, fee and tax getters below follow the same pattern. For example, 19.999 gives
    // 20.0 and 3.14159 gives 3.14.
    public double getTotalAmount(String app) {
        JalvarioResponseExtData ext = findExtData(app);
        return ext != null ? roundToCents(ext.getTotalAmount()) : 0;
    }

    public double getAmount(String app) {
        JalvarioResponseExtData ext = findExtData(app);
        return ext != null ? roundToCents(ext.getAmount()) : 0;
    }

    public double getTip(String app) {
        JalvarioResponseExtData ext = findExtData(app);
        return ext != null ? roundToCents(ext.getTip()) : 0;
    }

    public double getMerchantFee(String app) {
        JalvarioResponseExtData ext = findExtData(app);
        return ext != null ? roundToCents(ext.getMerchantFee()) : 0;
    }

    public double getServiceFee(String app) {
        JalvarioResponseExtData ext = findExtData(app);
        return ext != null ? roundToCents(ext.getServiceFee()) : 0;
    }

    public double getTaxAmount(String app) {
        JalvarioResponseExtData ext = findExtData(app);
        return ext != null ? roundToCents(ext.getTaxAmount()) : 0;
    }

    public double getTaxCity(String app) {
        JalvarioResponseExtData ext = findExtData(app);
        return ext != null ? roundToCents(ext.getTaxCity()) : 0;
    }

    public double getTaxState(String app) {
        JalvarioResponseExtData ext = findExtData(app);
        return ext != null ? roundToCents(ext.getTaxState()) : 0;
    }

    // Returns an empty string when no entry matches; a value from a matched entry is passed
    // through unchanged.
    public String getAcntLast4(String app) {
        JalvarioResponseExtData ext = findExtData(app);
        return ext != null ? ext.getAcntLast4() : "";
    }

    public String getCardHolder(String app) {
        JalvarioResponseExtData ext = findExtData(app);
        return ext != null ? ext.getCardHolder() : "";
    }

    // Returns -1 when no entry matches, which keeps "no data" apart from a batch number of 0.
    public int getBatchNumber(String app) {
        JalvarioResponseExtData ext = findExtData(app);
        return ext != null ? ext.getBatchNumber() : -1;
    }

    // Returns the live list, as getTransReports does.
    public List<JalvarioResponseExtData> getExtDatas() {
        return extDatas;
    }

    public boolean isVoided() {
        return voided;
    }

    public void setVoided(boolean voided) {
        this.voided = voided;
    }

    public boolean isVoucher() {
        return voucher;
    }

    public void setVoucher(boolean isVoucher) {
        this.voucher = isVoucher;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getHostSpecific() {
        return hostSpecific;
    }

    public void setHostSpecific(String hostSpecific) {
        this.hostSpecific = hostSpecific;
    }

    // Android looks up this public static field by the name CREATOR when unparcelling; the creator
    // calls the protected Parcel constructor below.
    public static final Creator<JalvarioTransactionResponse> CREATOR = new JalvarioTransactionResponseCreator();

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Receipts are written first, as a count followed by ordinal-value pairs. A null map
        // writes a count of 0, so it reads back as an empty map rather than null.
        if(rawReceipts != null) {
            dest.writeInt(rawReceipts.size());
            for (Map.Entry<ReceiptType, String> entry : rawReceipts.entrySet()) {
                // A null key is written as -1 and read back as a null key.
                dest.writeInt(entry.getKey() == null ? -1 : entry.getKey().ordinal());
                dest.writeString(entry.getValue());
            }
        } else {
            dest.writeInt(0);
        }

        dest.writeString(this.referenceId);
        dest.writeString(this.registerId);
        dest.writeString(this.invoiceNumber);
        // Each enum is written as its ordinal, or -1 for null; the constructor reverses this with
        // values()[n].
        dest.writeInt(this.resultCode == null ? -1 : this.resultCode.ordinal());
        dest.writeString(this.responseMessage);
        dest.writeString(this.message);
        dest.writeString(this.authenticationCode);
        dest.writeString(this.pnReference);
        dest.writeInt(this.paymentType == null ? -1 : this.paymentType.ordinal());
        dest.writeInt(this.transactionType == null ? -1 : this.transactionType.ordinal());
        // writeByteArray keeps a null array apart from an empty one, and createByteArray restores
        // either.
        dest.writeByteArray(this.tetheringMessage);
        dest.writeString(this.tetheringHost);
        // Uses writeValue rather than writeInt so that a null port survives the round trip; the
        // constructor reads it back with readValue.
        dest.writeValue(this.tetheringPort);
        dest.writeString(this.tetheringSecurity);
        dest.writeInt(this.tetheringProtocol == null ? -1 : this.tetheringProtocol.ordinal());
        // Typed lists rely on each element's own writeToParcel and are rebuilt with that class's
        // CREATOR.
        dest.writeTypedList(this.extDatas);
        dest.writeTypedList(this.transReports);
        dest.writeString(this.emvData);
        dest.writeByteArray(this.sign);
        dest.writeString(this.error);
        dest.writeString(this.errorCode);
        // Each boolean is written as one byte, 1 or 0; the constructor treats any non-zero byte as
        // true.
        dest.writeByte(this.signatureRequired ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.signatureTimeout);
        dest.writeString(this.packetRaw);
        dest.writeByte(this.voided ? (byte) 1 : (byte) 0);
        dest.writeByte(this.voucher ? (byte) 1 : (byte) 0);
        dest.writeString(this.terminalId);
        dest.writeString(this.merchantId);
        dest.writeString(this.serialNumber);
        dest.writeString(this.hostSpecific);
        dest.writeString(this.iposToken);
    }

    // Scans in insertion order and returns the first entry whose app equals the name, ignoring
    // case. For a null name, equalsIgnoreCase never matches, so both null and "" reach the
    // fallback that returns the first entry. Any other unmatched name, or an empty list, gives
    // null.
    private JalvarioResponseExtData findExtData(String app) {
        if (extDatas == null)
            return null;

        for (JalvarioResponseExtData item : extDatas) {
            if (item.getApp().equalsIgnoreCase(app))
                return item;
        }

        if (app == null || app.isEmpty()) {
            if (extDatas.size() > 0) return extDatas.get(0);
        }

        return null;
    }

    // BigDecimal.valueOf takes the double's shortest decimal form, so 2.675 rounds half-up to
    // 2.68. Converting back gives the nearest double to that rounded decimal.
    private static double roundToCents(double value) {
        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(2, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    // Builds an empty response that the setters then fill; the Parcel constructor is the only
    // other way to build one.
    public JalvarioTransactionResponse() {
    }

    // Reads in exactly the order writeToParcel wrote, so a new field must be added at the same
    // position in both methods. An ordinal outside the current enum range throws
    // ArrayIndexOutOfBoundsException.
    protected JalvarioTransactionResponse(Parcel in) {
        int rawReceiptsSize = in.readInt();
        // The map is always rebuilt as a HashMap, whatever kind of map was set before, so the
        // original iteration order is not kept.
        this.rawReceipts = new HashMap<>(rawReceiptsSize);
        for (int i = 0; i < rawReceiptsSize; i++) {
            int tmpKey = in.readInt();
            ReceiptType key = tmpKey == -1 ? null : ReceiptType.values()[tmpKey];
            String value = in.readString();
            this.rawReceipts.put(key, value);
        }
        this.referenceId = in.readString();
        this.registerId = in.readString();
        this.invoiceNumber = in.readString();
        int tmpResultCode = in.readInt();
        this.resultCode = tmpResultCode == -1 ? null : ResultCode.values()[tmpResultCode];
        this.responseMessage = in.readString();
        this.message = in.readString();
        this.authenticationCode = in.readString();
        this.pnReference = in.readString();
        int tmpPaymentType = in.readInt();
        this.paymentType = tmpPaymentType == -1 ? null : JalvarioPaymentType.values()[tmpPaymentType];
        int tmpTransactionType = in.readInt();
        this.transactionType = tmpTransactionType == -1 ? null : JalvarioTransactionType.values()[tmpTransactionType];
        this.tetheringMessage = in.createByteArray();
        this.tetheringHost = in.readString();
        this.tetheringPort = (Integer) in.readValue(Integer.class.getClassLoader());
        this.tetheringSecurity = in.readString();
        int tmpTetheringProtocol = in.readInt();
        // Only here can tetheringProtocol become null, unlike after the field initializer or
        // setTetheringProtocol.
        this.tetheringProtocol = tmpTetheringProtocol == -1 ? null : TetheringProtocol.values()[tmpTetheringProtocol];
        this.extDatas = in.createTypedArrayList(JalvarioResponseExtData.CREATOR);
        this.transReports = in.createTypedArrayList(JalvarioResponseTransReport.CREATOR);
        this.emvData = in.readString();
        this.sign = in.createByteArray();
        this.error = in.readString();
        this.errorCode = in.readString();
        this.signatureRequired = in.readByte() != 0;
        this.signatureTimeout = in.readDouble();
        this.packetRaw = in.readString();
        this.voided = in.readByte() != 0;
        this.voucher = in.readByte() != 0;
        this.terminalId = in.readString();
        this.merchantId = in.readString();
        this.serialNumber = in.readString();
        this.hostSpecific = in.readString();
        this.iposToken = in.readString();
    }
}
