/*
 * Printout item whose data is an empty L element pair with no text.
 */
package com.welrador.dejapay.models;

public class JalvarioPrintoutBreakLeftItem implements IJalvarioPrintoutItem {
    @Override
    public String data() {
        return "<L></L>";
    }
}
