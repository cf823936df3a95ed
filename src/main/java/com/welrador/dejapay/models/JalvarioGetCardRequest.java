/*
 * Mutable holder for a card read request: register ID, authentication key, TPN, timeout and
 * prompt, each set and read through a plain getter and setter pair.
 */
package com.welrador.dejapay.models;

/**
 * A request to the Jalvario terminal to read a card.
 */
public class JalvarioGetCardRequest {
    private String registerId;
    private String authenticationKey;
    private String tpn;
    /**
     * A primitive, so it reads as 0 until setTimeout is called; no unit or range is checked here.
     */
    private int timeout;
    private String prompt;

    public String getRegisterId() {
        return this.registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public String getAuthenticationKey() {
        return this.authenticationKey;
    }

    public void setAuthenticationKey(String authenticationKey) {
        this.authenticationKey = authenticationKey;
    }

    public String getTpn() {
        return this.tpn;
    }

    public void setTpn(String tpn) {
        this.tpn = tpn;
    }

    public String getPrompt() {
        return this.prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
