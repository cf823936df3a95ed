package com.welrador.dejapay.models;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mutable request holder for one terminal transaction. The amount, tip and custom-fee setters
 * round money to two decimals as they are set; every other field is stored exactly as given.
 */
public class JalvarioTransactionRequest {

    public enum ReceiptType{
        No
        , Merchant
        , Customer
        , Both
        , Batch
        , Note
    }

    public enum FrequencyType{
        OneTime
    }

    /**
     * Rounds half-up to the given number of decimal places. Going through Float.toString first
     * makes the decimal the shortest text form of the float, not its exact binary value, so 2.675f
     * becomes "2.675" and rounds to 2.68 instead of being read as 2.67499… and rounding down.
     */
    static Float roundAmount(float amount, int places) {
        BigDecimal bd = new BigDecimal(Float.toString(amount));
        bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    private Integer terminalType;

    /**
     * @return the terminalType
     */
    public Integer getTerminalType() {
        return terminalType;
    }

    /**
     * @param terminalType the terminalType to set
     */
    public void setTerminalType(Integer terminalType) {
        this.terminalType = terminalType;
    }

    private JalvarioPaymentType paymentType;
    private JalvarioTransactionType transactionType;
    private String authenticationKey;
    private Float amount;
    private Float tip;
    private Float customFee;
    private Integer points;
    private String invoiceNumber;
    private String referenceId;
    private String authenticationCode;
    private Integer clerkId;
    private Integer tableNumber;
    private String tickerNumber;
    private String acntLast4;
    private String registerId;
    private String parameter;
    private String token;

    private FrequencyType frequency;
    private byte[] tetheringMessage;
    private  byte[] signature;
    private boolean signatureCapable;
    private Boolean bypassSignature;
    private Boolean hideAmount;

    private ReceiptType receiptType;
    private ReceiptType printReceipt;

    JalvarioTransactionCardData cardData;
    private List<IJalvarioPrintoutItem> extReceiptData;
    private List<IJalvarioPrintoutItem> printout;

    /**
     * Key value custom fields to send a transaction
     */
    private Map<String, String> customFields;

    /*
    * Extra parameters for transaction requests
     */
    private Map<String, String> customOptions;

    private boolean repeatRequest = false;

    private Map<String, String> registerData = new HashMap<>();

    private Cart cart;

    private String tpn;

    private Integer transNum;

    public JalvarioTransactionRequest(){

    }

    /**
     * @param terminalType JalvarioTerminalType
     */
    public JalvarioTransactionRequest(TerminalType terminalType){
        // Only the terminal type's code is kept. A null terminalType throws here.
        this.setTerminalType(terminalType.getCode());
    }

    /**
     * @return the paymentType
     */
    public JalvarioPaymentType getPaymentType() {
        return paymentType;
    }

    /**
     * @param paymentType the paymentType to set
     */
    public void setPaymentType(JalvarioPaymentType paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * @return the transactionType
     */
    public JalvarioTransactionType getTransactionType() {
        return transactionType;
    }

    /**
     * @param transactionType the transactionType to set
     */
    public void setTransactionType(JalvarioTransactionType transactionType) {
        this.transactionType = transactionType;
    }

    /**
     * @return the authenticationKey
     */
    public String getAuthenticationKey() { return authenticationKey; }

    /**
     * @param authenticationKey the authenticationKey to set
     */
    public void setAuthenticationKey(String authenticationKey)
    {
        this.authenticationKey = authenticationKey;
    }

    /**
     * @return the amount
     */
    public Float getAmount() {
        return amount;
    }

    /**
     * @param amount the amount to set
     */
    public void setAmount(Float amount) {
        this.amount = amount;
        // The null check is needed because roundAmount takes a primitive float, and unboxing a
        // null would throw. A null amount stays null.
        if(amount != null) this.amount = roundAmount(this.amount, 2);
    }
    /**
     * Overload for callers that hold a double. The value is narrowed to float before rounding, so
     * any precision beyond float is dropped first. Null clears the amount.
     */
    public void setAmount(Double amount){
        if(amount != null) {
            this.amount = roundAmount(amount.floatValue(), 2);
        }
        else{
            this.amount = null;
        }
    }

    /**
     * @return the tip
     */
    public Float getTip() { return tip; }

    /**
     * @param tip the tip to set
     */
    public void setTip(Float tip) {
        this.tip = tip;
        // Same rule as the amount setter: the tip is rounded half-up to two places, and null stays
        // null.
        if(tip != null) this.tip = roundAmount(this.tip, 2);
    }

    /**
     * @return the customFee
     */
    public Float getCustomFee() { return customFee; }

    /**
     * @param customFee the customFee to set
     */
    public void setCustomFee(Float customFee) {
        this.customFee = customFee;
        // Same rule as the amount setter: the fee is rounded half-up to two places, and null stays
        // null.
        if(customFee != null) this.customFee = roundAmount(this.customFee, 2);
    }

    /**
     * @return the points
     */
    public Integer getPoints() { return points; }

    /**
     * @param points the points to set
     */
    public void setPoints(Integer points) { this.points = points; }

    /**
     * @return the invoiceNumber
     */
    public String getInvoiceNumber() { return invoiceNumber; }

    /**
     * @param invoiceNumber the invoiceNumber to set
     */
    public void setInvoiceNumber(String invoiceNumber) { this.invoiceNumber = invoiceNumber; }

    /**
     * @return the referenceID
     */
    public String getReferenceId() { return referenceId; }

    /**
     * @param referenceId the referenceId to set
     */
    public void setReferenceId(String referenceId) { this.referenceId = referenceId; }

    /**
     * @return the authenticationCode
     */
    public String getAuthenticationCode() { return authenticationCode; }

    /**
     * @param authenticationCode the authenticationCode to set
     */
    public void setAuthenticationCode(String authenticationCode) { this.authenticationCode = authenticationCode; }

    /**
     * @return the clerkId
     */
    public Integer getClerkId() { return clerkId;  }

    /**
     * @param clerkId the clerkId to set
     */
    public void setClerkId(Integer clerkId) { this.clerkId = clerkId;  }

    /**
     * @return the tableNumber
     */
    public Integer getTableNumber() { return tableNumber; }

    /**
     * @param tableNumber the tableNumber to set
     */
    public void setTableNumber(Integer tableNumber) { this.tableNumber = tableNumber; }

    /**
     * @return the tickerNumber
     */
    public String getTickerNumber() { return tickerNumber; }

    /**
     * @param tickerNumber the tickerNumber to set
     */
    public void setTickerNumber(String tickerNumber) { this.tickerNumber = tickerNumber; }

    /**
     * @return the acntLast4
     */
    public String getAcntLast4() { return acntLast4; }

    /**
     * @param acntLast4 the acntLast4 to set
     */
    public void setAcntLast4(String acntLast4) { this.acntLast4 = acntLast4; }

    /**
     * @return the registerId
     */
    public String getRegisterId() { return registerId; }

    /**
     * @param registerId the registerId to set
     */
    public void setRegisterId(String registerId) { this.registerId = registerId; }

    /**
     * @return Paremeter
     */
    public String getParameter() { return parameter; }

    /**
     * @param parameter the Parameter to set
     */
    public void setParameter(String parameter){this.parameter = parameter; }

    /**
     * @return TetheringMessage
     */
    public byte[]getTetheringMessage() { return tetheringMessage; }

    /**
     * @param tetheringMessage the tetheringMessage
     */
    public void setTetheringMessage(byte[] tetheringMessage){
        this.tetheringMessage = tetheringMessage;
    }

    /**
     * @return true si tiene capacidad de firma
     */
    public boolean isSignatureCapable() {
        return signatureCapable;
    }

    public void setSignatureCapable(boolean signatureCapable){
        this.signatureCapable = signatureCapable;
    }

    public Boolean getHideAmount() {
        return hideAmount;
    }

    public void setHideAmount(Boolean hideAmount) {
        this.hideAmount = hideAmount;
    }

    public JalvarioTransactionCardData getCardData() {
        return cardData;
    }

    public void setCardData(JalvarioTransactionCardData cardData) {
        this.cardData = cardData;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    /**
     * @return the receiptType
     */
    public ReceiptType getReceiptType() {
        return receiptType;
    }

    /***
     * @param receiptType the receiptType to set
     */
    public void setReceiptType(ReceiptType receiptType) {
        this.receiptType = receiptType;
    }

    /**
     * @return the printReceiptType
     */
    public ReceiptType getPrintReceipt() {
        return printReceipt;
    }

    /**
     * @param receiptType the receiptType to set
     */
    public void setPrintReceipt(ReceiptType receiptType) {
        this.printReceipt = receiptType;

    }

    public String getToken() { return token;   };
    public void setToken(String token) {  this.token = token; };

    public Map<String, String> getCustomFields() {
        return customFields;
    }
    /**
     * Creates the map on first use. It is a LinkedHashMap, so fields come back in the order they
     * were added. Adding a key a second time overwrites its value but keeps its first position.
     */
    public void addCustomFields(String titulo, String valor) {

        if (this.customFields == null) {
            this.customFields = new LinkedHashMap<>();
        }
        this.customFields.put(titulo, valor);
    }


    public Map<String, String> getCustomOptions() {
        return customOptions;
    }
    public void setCustomOptions(Map<String, String> customOptions) { this.customOptions = customOptions;  }
    /**
     * Creates the map on first use, keeping insertion order. If a map was passed to
     * setCustomOptions, entries are put into that same map object.
     */
    public void addCustomOption(String zName, String zValue){
        if (this.customOptions == null) {
            this.customOptions = new LinkedHashMap<>();
        }
        this.customOptions.put(zName, zValue);
    }

    /**
     * @return the frequency
     */
    public FrequencyType getFrequency() {
        return frequency;
    }

    /**
     * @param frequency the frequency to set
     */
    public void setFrequency(FrequencyType frequency) {
        this.frequency = frequency;
    }

    /**
     * @return List<IJalvarioPrintoutItem> data for print
     */
    public List<IJalvarioPrintoutItem> getExtReceiptData() {
        return extReceiptData;
    }

    /**
     * Data for print
     * @param extReceiptData List<IJalvarioPrintoutItem>
     */
    public void setExtReceiptData(List<IJalvarioPrintoutItem> extReceiptData) {
        this.extReceiptData = extReceiptData;
    }

    public List<IJalvarioPrintoutItem> getPrintout() { return printout; }

    public void setPrintout(List<IJalvarioPrintoutItem> printout){ this.printout = printout; }

    /**
     * Sets bypassSignature to false rather than true. isBypassSignature only checks for non-null,
     * so calling this still makes it return true.
     */
    public void setOnBypassSignature()
    {
        bypassSignature = false;
    }

    /**
     * Null is the "off" state that isBypassSignature checks for.
     */
    public void setOffBypassSignature()
    {
        bypassSignature = null;
    }

    /**
     * Reports only whether bypassSignature is set, not its boolean value.
     */
    public boolean isBypassSignature(){
        return (bypassSignature != null);
    }

    public String getTpn() { return tpn; }

    public void setTpn(String tpn) { this.tpn = tpn; }

    public Integer getTransNum() {
        return transNum;
    }

    public void setTransNum(Integer transNum) {
        this.transNum = transNum;
    }

    public boolean isRepeatRequest() {
        return repeatRequest;
    }

    public void setRepeatRequest(boolean repeatRequest) {
        this.repeatRequest = repeatRequest;
    }

    /**
     * If the map is null, a new empty map is returned. Writing to that returned map does not store
     * anything in this request.
     */
    public Map<String, String> getRegisterData() {
        if( this.registerData == null)
            return  new HashMap<String, String>();
        return registerData;
    }

    /**
     * Recreates the map if it is null. An existing key is overwritten.
     */
    public void setRegisterParameter(String key, String value){
        if(this.registerData == null)this.registerData = new HashMap<String, String>();
        this.registerData.put(key, value);
    }

    public Cart getCart() {
        return cart;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    /**
     * Prints only some of the fields. The authentication key is masked, and the code is included
     * as plain text.
     */
    @Override
    public String toString() {
        return "JalvarioTransactionRequest{" +
                "paymentType=" + paymentType +
                ", transactionType=" + transactionType +
                ", authenticationKey='" + (authenticationKey == null ? null : "***") + '\'' +
                ", amount=" + amount +
                ", tip=" + tip +
                ", points=" + points +
                ", invoiceNumber='" + invoiceNumber + '\'' +
                ", referenceId='" + referenceId + '\'' +
                ", authenticationCode='" + authenticationCode + '\'' +
                ", acntLast4='" + acntLast4 + '\'' +
                ", registerId='" + registerId + '\'' +
                ", receiptType=" + receiptType +
                ", printReceipt=" + printReceipt +
                ", cardData=" + cardData +
                ", customOptions=" + customOptions +
                '}';
    }

}
