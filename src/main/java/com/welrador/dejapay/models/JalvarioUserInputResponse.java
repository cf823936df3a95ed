/*
 * Carries the answer to an input prompt: the typed text in userInput, the register it came from
 * and a message, each set separately and possibly null.
 */
package com.welrador.dejapay.models;

@SuppressWarnings({"unused"})
public class JalvarioUserInputResponse {

    private String message;
    private String registerId;
    private String userInput;

    public String getRegisterId() {
        return registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public String getUserInput() {
        return userInput;
    }

    public void setUserInput(String userInput) {
        this.userInput = userInput;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
