/*
 * Reads and writes the push game id and the custom-handling flag as strings in the local store
 * named igg_push.
 */
package com.syvitia.sdk.push;

import android.content.Context;

import com.syvitia.util.LocalStorage;

/**
 * What the push services keep on the device: the game id and the custom-handling flag.
 */
public class IGGGeTuiPushStorageService {
    private final LocalStorage storage;

    public IGGGeTuiPushStorageService(Context context) {
        storage = new LocalStorage(context, "igg_push");
    }

    public String currentGameId() {
        return storage.readString("game_id");
    }

    public void saveGameId(String gameId) {
        storage.writeString("game_id", gameId);
    }

    public boolean isCustomHandle() {
        // The flag is stored as "1" or "0"; any other value, null included, reads as false.
        return "1".equals(storage.readString("custom_handle"));
    }

    public void saveCustomHandle(boolean customHandle) {
        storage.writeString("custom_handle", customHandle ? "1" : "0");
    }
}
