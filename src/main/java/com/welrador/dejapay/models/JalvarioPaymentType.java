package com.welrador.dejapay.models;

/**
 * Names the payment types and pairs each with the string the Jalvario payment app uses for it.
 * fromApp converts from that app string and fromString from the constant name; both ignore case
 * and fall back to Unknown.
 */
public enum JalvarioPaymentType {
    Credit("DvCredit"),
    Debit("DvDebit"),
    Cash("DvCash"),
    Check("DvCheck"),
    Gift("DvGift"),
    Loaylty("DvLoyalty"),
    Batch(""),
    Report(""),
    Invoice("DvInvoice"),
    EBT_Food("DvEBTFood"),
    EBT_Cash("DvEBTCash"),
    Unknown(""),
    Card("DvCard");

    private final String appValue;

    JalvarioPaymentType(String appValue) {
        this.appValue = appValue;
    }

    /**
     * Gets JalvarioPaymentType from values used by Jalvario payment app.
     *
     * @param app App payment type value
     * @return Mapped enum value
     */
    public static JalvarioPaymentType fromApp(String app) {
        // Because of this early return, an empty string never reaches the loop, so fromApp never
        // picks Batch, Report or Unknown by a match, since their app values are empty.
        if (app == null || app.isEmpty()) {
            return Unknown;
        }

        for (JalvarioPaymentType paymentType : JalvarioPaymentType.values()) {
            if (app.equalsIgnoreCase(paymentType.appValue)) {
                return paymentType;
            }
        }

        return Unknown;
    }

    public static JalvarioPaymentType fromString(String str) {
        for (JalvarioPaymentType paymentType : JalvarioPaymentType.values()) {
            if (paymentType.name().equalsIgnoreCase(str)) {
                return paymentType;
            }
        }

        return Unknown;
    }
}
