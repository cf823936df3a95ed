/*
 * Printout item whose data is always a constant self-closing BR tag.
 */
package com.welrador.dejapay.models;

public class JalvarioPrintoutBreakItem implements IJalvarioPrintoutItem {
    @Override
    public String data() {
        return "<BR/>";
    }
}
