/*
 * Default credential source: the signed key is the current session's access key, and game id,
 * secret key and the HTTPS flag come from the IGGSDK singleton, all read fresh on each call.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountSession;

public class IGGMobilePhoneNumberAuthenticationDefaultCompatProxy implements IGGMobilePhoneNumberAuthenticationCompatProxy{
    public String getSignedKey(){
        return  IGGAccountSession.currentSession.getAccesskey();
    }
    public String getGameId(){
        return IGGSDK.sharedInstance().getGameId();
    }
    public String getSecretKey(){
        return IGGSDK.sharedInstance().getSecretKey();
    }
    public boolean isCGIApiUseHttps(){
        return IGGSDK.sharedInstance().isUMSTransportSecurityEnabled();
    }
}
