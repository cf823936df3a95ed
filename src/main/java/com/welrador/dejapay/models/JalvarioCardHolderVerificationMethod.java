/*
 * Maps the numeric codes reported for card holder verification to enum constants and back; a
 * lookup by number scans every constant and falls back to Unknown.
 */
package com.welrador.dejapay.models;

public enum JalvarioCardHolderVerificationMethod {
    /**
     * Likely an error or unset.
     */
    Unknown(-1),
    /**
     * Card holder was not prompted to prove identity.
     */
    NoCVM(0),
    /**
     * Card holder had to sign the receipt to verify card ownership.
     */
    SignatureRequired(2),
    /**
     * Card holder entered PIN to verify card ownership.
     */
    VerifiedByPin(4);

    /**
     * The numeric code sent with the transaction; each constant has a distinct value, so a lookup
     * finds at most one match.
     */
    private final int number;

    JalvarioCardHolderVerificationMethod(int number) {
        this.number = number;
    }

    /**
     * Gets card holder verification method from its numerical representation
     *
     * @param number Numerical value
     * @return Enum value
     */
    public static JalvarioCardHolderVerificationMethod fromNumber(int number) {
        for (JalvarioCardHolderVerificationMethod method : JalvarioCardHolderVerificationMethod.values()) {
            if (method.number == number) {
                return method;
            }
        }

        // Codes with no constant, such as 1 or 3, end here; -1 also yields Unknown, but by
        // matching that constant directly.
        return Unknown;
    }

    /**
     * Gets numerical representation of card holder verification method
     *
     * @return Numerical value as int
     */
    public int getNumber() {
        return number;
    }
}
