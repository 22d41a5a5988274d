/*
 * Reads connectivity and country from Android system services, falling back when a service or
 * value is missing.
 */
package com.syvitia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceUtil {
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // False when the connectivity service or an active network is absent, or when that network
        // is not connected.
        return info != null && info.isConnected();
    }

    /**
     * The SIM's country, else the network's, else the locale's; upper case.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getSimCountryIso();
        // The network check needs the telephony service; without it the locale is used directly.
        if ((country == null || country.length() == 0) && telephony != null) {
            country = telephony.getNetworkCountryIso();
        }
        if (country == null || country.length() == 0) {
            country = Locale.getDefault().getCountry();
        }
        // May be empty when the default locale has no country. ENGLISH keeps the upper-casing
        // independent of the device locale.
        return country.toUpperCase(Locale.ENGLISH);
    }
}
