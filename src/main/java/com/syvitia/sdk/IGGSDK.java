/*
 * Holds the SDK's settings in one lazily created instance. The game fills it through setters, then
 * calls initialize, which may ask the permissions delegate before it stores the game id for push
 * and calls finish. Other classes read these settings through sharedInstance(): the application
 * builds their LocalStorage and reads manifest meta-data, the game id goes into logins and support
 * pages, and the game delegate supplies the character and server. getDeviceRegisterId keeps a
 * random id in LocalStorage "igg_device", so it stays the same across calls.
 */
package com.syvitia.sdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.syvitia.sdk.push.IGGGeTuiPushStorageService;
import com.syvitia.util.LocalStorage;

import java.util.UUID;

/**
 * The SDK's settings, filled in by the game before initialize.
 */
public class IGGSDK {
    /**
     * Made on the first sharedInstance call; synchronized so that concurrent first calls share one
     * object.
     */
    private static IGGSDK instance;

    private IGGGameDelegate gameDelegate;
    private IGGDevicePermissionsDelegate devicePermissionsDelegate;
    private IGGSDKConstant.IGGFamily family;
    private String gameId;
    private String secretKey;
    private String enhancedSecretKey;
    private String paymentKey;
    private String gcmSenderId;
    private IGGSDKConstant.IGGIDC regionalCenter;
    private IGGSDKConstant.IGGIDC dataCenter;
    private boolean chinaMainland;
    private boolean useExternalStorage;
    private boolean switchHttps;
    /**
     * Must be set before initialize, getDeviceRegisterId, or any code that reads storage or
     * meta-data through this instance, since those calls use it directly.
     */
    private Application application;
    private boolean umsTransportSecurityEnabled;

    public interface IGGSDKinitFinishListener {
        void finish();
    }

    public static synchronized IGGSDK sharedInstance() {
        if (instance == null) {
            instance = new IGGSDK();
        }
        return instance;
    }

    /**
     * Asks the permissions delegate first when external storage is on and not yet granted, then
     * keeps the game id for the push services and calls finish.
     */
    public void initialize(final IGGSDKinitFinishListener listener) {
        // The game id is read when ready runs, not when initialize is called. finish arrives only
        // if the delegate eventually runs this runnable.
        Runnable ready = new Runnable() {
            @Override
            public void run() {
                new IGGGeTuiPushStorageService(application).saveGameId(gameId);
                listener.finish();
            }
        };
        // Permission is checked only when external storage is on and a delegate is set; with no
        // delegate, ready runs at once even without the permission.
        if (useExternalStorage && devicePermissionsDelegate != null
                && application.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            devicePermissionsDelegate.requestDeviceIdPermissions(ready);
        } else {
            ready.run();
        }
    }

    /** An id for this device, made on the first call and kept. */
    public synchronized String getDeviceRegisterId() {
        // The method is synchronized on the instance so that two first calls cannot each make a
        // UUID and overwrite each other.
        LocalStorage storage = new LocalStorage(application, "igg_device");
        String id = storage.readString("device_register_id");
        // An empty stored value counts as none; the new UUID is written so that later calls return
        // it.
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            storage.writeString("device_register_id", id);
        }
        return id;
    }

    public void setGameDelegate(IGGGameDelegate gameDelegate) {
        this.gameDelegate = gameDelegate;
    }

    public IGGGameDelegate getGameDelegate() {
        return gameDelegate;
    }

    public void setDevicePermissionsDelegate(IGGDevicePermissionsDelegate delegate) {
        this.devicePermissionsDelegate = delegate;
    }

    public void setFamily(IGGSDKConstant.IGGFamily family) {
        this.family = family;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setEnhancedSecretKey(String enhancedSecretKey) {
        this.enhancedSecretKey = enhancedSecretKey;
    }

    public void setPaymentKey(String paymentKey) {
        this.paymentKey = paymentKey;
    }

    public String getPaymentKey() {
        return paymentKey;
    }

    public void setGCMSenderId(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    /** Saved so that the push message center reads it in any process. */
    public void setPushMessageCustomHandle(Context context, boolean customHandle) {
        // Writes through push storage with the given context and does not touch this instance's
        // fields.
        new IGGGeTuiPushStorageService(context).saveCustomHandle(customHandle);
    }

    public void setRegionalCenter(IGGSDKConstant.IGGIDC regionalCenter) {
        this.regionalCenter = regionalCenter;
    }

    public void setDataCenter(IGGSDKConstant.IGGIDC dataCenter) {
        this.dataCenter = dataCenter;
    }

    public IGGSDKConstant.IGGIDC getDataCenter() {
        return dataCenter;
    }

    public void setChinaMainland(boolean chinaMainland) {
        this.chinaMainland = chinaMainland;
    }

    public boolean isChinaMainland() {
        return chinaMainland;
    }

    public void setUseExternalStorage(boolean useExternalStorage) {
        this.useExternalStorage = useExternalStorage;
    }

    public void setSwitchHttps(boolean switchHttps) {
        this.switchHttps = switchHttps;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public void setUMSTransportSecurityEnabled(boolean enabled) {
        this.umsTransportSecurityEnabled = enabled;
    }

    public boolean isUMSTransportSecurityEnabled() {
        return umsTransportSecurityEnabled;
    }
}
