/*
 * Carries the answer to a choice prompt: the selected text in userChoice, the register it came
 * from and a message, each set by its own setter and possibly null.
 */
package com.welrador.dejapay.models;

@SuppressWarnings({"unused"})
public class JalvarioUserChoiceResponse {

    private String message;
    private String registerId;
    private String userChoice;

    public String getRegisterId() {
        return registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public String getUserChoice() {
        return userChoice;
    }

    public void setUserChoice(String userChoice) {
        this.userChoice = userChoice;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
