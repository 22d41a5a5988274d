/*
 * Lists the names of the device's "com.google" accounts through AccountManager, using the SDK's
 * application, as an array sized to the number of accounts found.
 */
package com.syvitia.sdk.account;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.syvitia.sdk.IGGSDK;

public class IGGGooglePlay {
    /** The names of the device's Google ("com.google") accounts. */
    public static String[] getLocalRegisteredEmails() {
        Account[] accounts = AccountManager.get(IGGSDK.sharedInstance().getApplication()).getAccountsByType("com.google");
        String[] names = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            names[i] = accounts[i].name;
        }
        return names;
    }
}
