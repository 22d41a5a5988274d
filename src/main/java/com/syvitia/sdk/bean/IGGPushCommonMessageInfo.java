package com.syvitia.sdk.bean;

/**
 * A push message as the message center hands it to custom listeners.
 */
public class IGGPushCommonMessageInfo {
    private final String messageId;
    private final String state;

    public IGGPushCommonMessageInfo(String messageId, String state) {
        this.messageId = messageId;
        this.state = state;
    }
}
