package com.syvitia.sdk;

/**
 * Asked for the device permissions the SDK needs; the runnable continues once they are granted.
 */
public interface IGGDevicePermissionsDelegate {
    void requestDeviceIdPermissions(Runnable runnable);
}
