/*
 * Declares a single-method contract: implementers supply their content as a String through data().
 */
package com.welrador.dejapay.models;

public interface IJalvarioPrintoutItem {
    String data();
}
