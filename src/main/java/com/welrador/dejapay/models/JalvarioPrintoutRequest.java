/*
 * Collects the printout items to send to the terminal, together with the line width and the
 * register ID, authentication key and TPN that go with the request.
 */
package com.welrador.dejapay.models;

import java.util.List;

public class JalvarioPrintoutRequest {

    private final List items;

    private final int width;

    private String authenticationKey;

    private String registerId;

    private String tpn;

    public JalvarioPrintoutRequest(int width, List<IJalvarioPrintoutItem> items) {
        this.width = width;
        // Keeps the caller's list itself rather than a copy, so later changes made on either side
        // are shared.
        this.items = items;
    }

    public JalvarioPrintoutRequest(List<IJalvarioPrintoutItem> items) {
        // The width defaults to 24 when none is given.
        this(24, items);
    }

    public List<IJalvarioPrintoutItem> getItems() {
        return this.items;
    }

    /**
     * Adds to that same list, so the list must be mutable; a fixed-size or unmodifiable list makes
     * add throw UnsupportedOperationException.
     */
    public void addItem(IJalvarioPrintoutItem item) {
        this.items.add(item);
    }

    public int getWidth() {
        return this.width;
    }

    public String getAuthenticationKey() {
        return this.authenticationKey;
    }

    public void setAuthenticationKey(String authenticationKey) {
        this.authenticationKey = authenticationKey;
    }

    public String getRegisterId() {
        return this.registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public String getTpn() {
        return this.tpn;
    }

    public void setTpn(String tpn) {
        this.tpn = tpn;
    }


}
