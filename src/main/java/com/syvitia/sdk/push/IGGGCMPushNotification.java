package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.syvitia.sdk.IGGSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Push by broadcast (GCM's): registered receivers hear of each message that arrives.
 */
public class IGGGCMPushNotification extends IGGPushNotification {
    public static final String NOTIFICATION_ACTION = "com.syvitia.sdk.push.NOTIFICATION_ACTION";

    private static IGGGCMPushNotification instance;
    private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

    public static synchronized IGGGCMPushNotification sharedInstance() {
        if (instance == null) {
            instance = new IGGGCMPushNotification();
        }
        return instance;
    }

    /** GCM push serves every region but mainland China. */
    public boolean isSupported() {
        return !IGGSDK.sharedInstance().isChinaMainland();
    }

    public void registerReceiver(BroadcastReceiver receiver) {
        synchronized (receivers) {
            receivers.add(receiver);
        }
    }

    @Override
    public void uninitialize() {
        synchronized (receivers) {
            receivers.clear();
        }
        super.uninitialize();
    }

    /**
     * Tells the registered receivers, on the main thread, of the message in intent: its "msg"
     * extra, else its "messageId", under the extra NOTIFICATION_ACTION.
     */
    public static void onMessage(Intent intent) {
        String message = intent.getStringExtra("msg");
        if (message == null) {
            message = intent.getStringExtra("messageId");
        }
        final Intent notification = new Intent(NOTIFICATION_ACTION).putExtra(NOTIFICATION_ACTION, message);
        final List<BroadcastReceiver> targets;
        synchronized (sharedInstance().receivers) {
            targets = new ArrayList<BroadcastReceiver>(sharedInstance().receivers);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    receiver.onReceive(IGGSDK.sharedInstance().getApplication(), notification);
                }
            }
        });
    }
}
