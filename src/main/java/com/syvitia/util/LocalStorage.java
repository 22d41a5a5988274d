package com.syvitia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named key-value store kept on the device.
 */
public class LocalStorage {
    private final SharedPreferences preferences;

    public LocalStorage(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The stored text, or "" when there is none. */
    public String readString(String key) {
        return preferences.getString(key, "");
    }

    public void writeString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void clear() {
        preferences.edit().clear().commit();
    }
}
