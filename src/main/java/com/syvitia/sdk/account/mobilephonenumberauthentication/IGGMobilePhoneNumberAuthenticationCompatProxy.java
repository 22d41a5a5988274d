/*
 * Supplies the credentials and game id that each phone authentication request reads, plus an HTTPS
 * flag.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

public interface IGGMobilePhoneNumberAuthenticationCompatProxy {
    public String getSignedKey();
    public String getGameId();
    public String getSecretKey();
    public boolean isCGIApiUseHttps();
}
