/*
 * Enumerates card brands and kinds, including debit, EBT and an UNKNOWN value.
 */
package com.welrador.dejapay.models;

public enum JalvarioCardType {
    UNKNOWN,
    VISA,
    MASTERCARD,
    AMEX,
    DISCOVER,
    DINERSCLUB,
    JCB,
    ENROUTE,
    DEBIT,
    EBT
}
