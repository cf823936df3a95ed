/*
 * Mutable holder for a parameter query to the terminal: the register ID and auth key go with the
 * request, while file and params name what to read. Values are stored as given, with no checks.
 */
package com.welrador.dejapay.models;

/**
 * A request to the Jalvario terminal for parameter values.
 */
public class JalvarioGetParamsRequest {
    private String registerId;
    private String authKey;
    private String file;
    private String params;

    public String getRegisterId() {
        return this.registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public String getAuthKey() {
        return this.authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getFile() {
        return this.file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getParams() {
        return this.params;
    }

    public void setParams(String params) {
        this.params = params;
    }


}
