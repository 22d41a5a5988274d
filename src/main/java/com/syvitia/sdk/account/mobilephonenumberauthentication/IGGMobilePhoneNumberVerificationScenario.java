package com.syvitia.sdk.account.mobilephonenumberauthentication;

/**
 * Why a verification code is sent; the server keeps one code per number and scenario.
 */
public enum IGGMobilePhoneNumberVerificationScenario {
    LOGIN("login"),
    BIND("bind"),
    CHANGE_STEP_CURRENT("change_step_current"),
    CHANGE_STEP_NEW("change_step_new");

    private final String typeName;

    IGGMobilePhoneNumberVerificationScenario(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
