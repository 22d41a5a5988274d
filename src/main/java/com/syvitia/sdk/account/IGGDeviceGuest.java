package com.syvitia.sdk.account;

import com.syvitia.sdk.IGGSDK;

/**
 * This device, as the guest account it logs in with.
 */
public class IGGDeviceGuest {
    public String getDeviceId() {
        return IGGSDK.sharedInstance().getDeviceRegisterId();
    }
}
