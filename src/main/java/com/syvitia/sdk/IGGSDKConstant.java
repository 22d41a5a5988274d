/*
 * Groups the SDK's enums. Login and account type names are lowercased for the server, e.g.
 * GOOGLE_PLAY becomes "google_play".
 */
package com.syvitia.sdk;

public class IGGSDKConstant {
    public enum IGGFamily {IGG}

    public enum IGGIDC {SND, TW}

    public enum IGGLoginType {GUEST, FACEBOOK, GOOGLE_PLAY, WECHAT, PHONE_NO}

    public enum ThirdAccountType {FACEBOOK, GOOGLE_PLAY, WECHAT, PHONE_NO}

    public enum IGGAppConfigContentFormat {DEFAULT}

    public enum PushMessageBusinessType {SDK}

    public enum IGGTranslationType {NORMAL, NAME}
}
