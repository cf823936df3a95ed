/*
 * Collects the settings for asking a user to pick one of several text options: tpn, authKey,
 * title, an optional timeout and the list of choices.
 */
package com.welrador.dejapay.models;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"SpellCheckingInspection", "unused"})
public class JalvarioUserChoiceRequest {

    private String tpn;
    private String authKey;
    private String title;
    private Integer timeout;
    // Final and created empty, so choices only grow through addChoice, in call order, keeping
    // duplicates and nulls. getChoices returns this same list, so a caller's changes alter it too.
    private final ArrayList<String> choices = new ArrayList<>();

    public String getTpn() {
        return tpn;
    }

    public void setTpn(String tpn) {
        this.tpn = tpn;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public void addChoice(String choice) {
        this.choices.add(choice);
    }

    public List<String> getChoices() {
        return this.choices;
    }

}
