package com.syvitia.sdk.bean;

import org.json.JSONObject;

/**
 * One of the game's configurations as the server keeps it: its raw content and the facts the
 * server sends with it (the caller's address among them). No getter answers null.
 */
public class IGGAppConfig {
    public enum Source {SERVER}

    private final String rawString;
    private final int id;
    private final String clientIp;
    private final String protocolNumber;
    private final String node;
    private final Source source;
    private final long serverTimestamp;
    private final String updateAt;

    /** The configuration in the server's answer data. */
    public IGGAppConfig(JSONObject data, Source source) {
        rawString = data.optString("content");
        id = data.optInt("id");
        clientIp = data.optString("client_ip");
        protocolNumber = data.optString("protocol_number");
        node = data.optString("node");
        serverTimestamp = data.optLong("server_timestamp");
        updateAt = data.optString("update_at");
        this.source = source;
    }

    public String getRawString() {
        return rawString;
    }

    public int getId() {
        return id;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getProtocolNumber() {
        return protocolNumber;
    }

    public String getNode() {
        return node;
    }

    public Source getSource() {
        return source;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    public String getUpdateAt() {
        return updateAt;
    }
}
