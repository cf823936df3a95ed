package com.welrador.dejapay.models;

/**
 * Transaction kinds of a SPIN request. The names are written into packets as TransType and matched
 * against the terminal's TransType text.
 */
public enum JalvarioTransactionType {
    Sale,
    Return,
    Refund,
    Void,
    Auth,
    IncAuth,
    Capture,
    Settle,
    TipAdjust,
    Redeem,
    Status,
    Ticket
}
