/*
 * Holds one mutable server id behind a plain getter and setter.
 */
package com.syvitia.sdk.bean;

public class IGGServerInfo {
    private String serverId;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
