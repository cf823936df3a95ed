/*
 * Describes a prompt that asks the user to type a value: title, input type, default value, whether
 * to hide the entry, a mask, a timeout and an input length, plus registerId and authKey. All
 * fields are object types, so any of them can be left null to mean it was not given. The mask
 * constants are ready-made values for setMask.
 */
package com.welrador.dejapay.models;

@SuppressWarnings({"SpellCheckingInspection", "SameParameterValue", "unused"})
public class JalvarioUserInputRequest {

    /**
     * <p><b>(NNN)_NNN-NNNN</b></p>
     */
    public static final String MASK_PHONE_INPUT = "(NNN)_NNN-NNNN";

    /**
     * <p><b>NNN-NN-NNNN</b></p>
     */
    public static final String MASK_SOCIAL_SECURITY = "NNN-NN-NNNN";

    /**
     * <p><b>NNNNN-NNNN</b></p>
     */
    public static final String MASK_ZIP_CODE = "NNNNN-NNNN";

    private String registerId;
    private String authKey;
    private String title;
    private Type type;
    private String defaultValue;
    private Boolean hide;
    // Free text: the MASK_ constants above are one source of values, and nothing here checks a
    // value against them.
    private String mask;
    private Integer timeout;
    private Integer inputLength;

    public String getRegisterId() {
        return registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Boolean getHide() {
        return hide;
    }

    public void setHide(Boolean hide) {
        this.hide = hide;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public Integer getInputLength() {
        return inputLength;
    }

    public void setInputLength(Integer inputLength) {
        this.inputLength = inputLength;
    }

    // Each type carries a short text code returned by getValue; for example, Currency gives "$n"
    // and AlphaNumeric gives "an". The code differs from the constant name, so use getValue
    // wherever the short code is needed.
    public enum Type {
        AlphaOnly("a"),
        NumericOnly("n"),
        AlphaNumeric("an"),
        Currency("$n"),
        InformationOnly("i");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

}
