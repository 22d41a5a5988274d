/*
 * Keeps push listeners grouped by business type in one shared instance and hands each message to
 * its type's listeners. Registration and the copying of a list take the instance lock, and
 * listeners then run outside it on the caller's thread. Config reads the saved custom-handling
 * flag.
 */
package com.syvitia.sdk.push;

import android.content.Context;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGPushCommonMessageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Where push messages go when the game handles them itself (IGGSDK.setPushMessageCustomHandle).
 */
public class IGGNotificationMessageCenter {
    private static IGGNotificationMessageCenter instance;
    private final Map<IGGSDKConstant.PushMessageBusinessType, List<IGGPushMesageListener>> listeners =
            new HashMap<IGGSDKConstant.PushMessageBusinessType, List<IGGPushMesageListener>>();

    public interface IGGPushMesageListener {
        void handleMessage(IGGPushCommonMessageInfo info, String message);
    }

    public static synchronized IGGNotificationMessageCenter sharedInstance() {
        if (instance == null) {
            instance = new IGGNotificationMessageCenter();
        }
        return instance;
    }

    /**
     * Returns a new Config on each call; it holds no state, so callers may discard it.
     */
    public Config getConfig() {
        return new Config();
    }

    /**
     * Creates the type's list on first use; a listener added twice is kept twice and called twice.
     */
    public synchronized void addPushMessageLister(IGGSDKConstant.PushMessageBusinessType type, IGGPushMesageListener listener) {
        if (!listeners.containsKey(type)) {
            listeners.put(type, new ArrayList<IGGPushMesageListener>());
        }
        listeners.get(type).add(listener);
    }

    /** Hands the message to the listeners of its type. */
    public void dispatch(IGGSDKConstant.PushMessageBusinessType type, IGGPushCommonMessageInfo info, String message) {
        List<IGGPushMesageListener> targets;
        synchronized (this) {
            // Copying under the lock keeps a listener that registers another during dispatch from
            // changing the list being looped over.
            targets = listeners.containsKey(type) ? new ArrayList<IGGPushMesageListener>(listeners.get(type))
                    : new ArrayList<IGGPushMesageListener>();
        }
        for (IGGPushMesageListener listener : targets) {
            listener.handleMessage(info, message);
        }
    }

    public static class Config {
        /** The flag that IGGSDK.setPushMessageCustomHandle saved. */
        public boolean isCustomHandle(Context context) {
            return new IGGGeTuiPushStorageService(context).isCustomHandle();
        }
    }
}
