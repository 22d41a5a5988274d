package com.syvitia.sdk.account.mobilephonenumberauthentication.bean;

public class IGGMobilePhoneNumberVerficationCodeResult {
    private final int countdown;

    public IGGMobilePhoneNumberVerficationCodeResult(int countdown) {
        this.countdown = countdown;
    }

    /** Seconds until another code may be asked for. */
    public int getCountdown() {
        return countdown;
    }
}
