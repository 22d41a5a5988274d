package com.syvitia.sdk.push;

/**
 * Push notifications for the logged-in account. The current implementation is the GCM one.
 */
public class IGGPushNotification {
    private static IGGPushNotification current;
    protected String iggId;

    public static IGGPushNotification sharedInstance() {
        return IGGGCMPushNotification.sharedInstance();
    }

    /** The implementation that initialize last made current, or null before any. */
    public static IGGPushNotification getCurrent() {
        return current;
    }

    public void initialize(String iggId) {
        this.iggId = iggId;
        current = this;
    }

    public void uninitialize() {
        iggId = null;
        if (current == this) {
            current = null;
        }
    }
}
