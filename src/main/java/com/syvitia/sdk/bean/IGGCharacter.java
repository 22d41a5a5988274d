/*
 * Holds a character's id and name, supplied through IGGGameDelegate.getCharacter; both stay null
 * until set.
 */
package com.syvitia.sdk.bean;

public class IGGCharacter {
    private String charId;
    private String charName;

    public String getCharId() {
        return charId;
    }

    public void setCharId(String charId) {
        this.charId = charId;
    }

    public String getCharName() {
        return charName;
    }

    public void setCharName(String charName) {
        this.charName = charName;
    }
}
