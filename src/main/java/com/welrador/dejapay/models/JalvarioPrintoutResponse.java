/*
 * Mutable holder for the outcome of a printout request: register ID, message, response message and
 * a result code that is either Succeded or Failed.
 */
package com.welrador.dejapay.models;

public class JalvarioPrintoutResponse {
    private String registerId;
    private String responseMessage;
    private String message;
    /**
     * Package-private, so code in this package can set it directly as well as through
     * setResultCode.
     */
    ResultCode resultCode;

    public ResultCode getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public String getRegisterId() {
        return this.registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getResponseMessage() {
        return this.responseMessage;
    }


    public static enum ResultCode {
        Succeded,
        Failed;

        private ResultCode() {
        }
    }
}
