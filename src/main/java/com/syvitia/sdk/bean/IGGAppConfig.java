package com.syvitia.sdk.bean;

// SKELETON: to be completed (app config)
public class IGGAppConfig {
    public enum Source {SERVER}
    public String getRawString() { return null; }
    public int getId() { return 0; }
    public String getClientIp() { return null; }
    public String getProtocolNumber() { return null; }
    public String getNode() { return null; }
    public Source getSource() { return null; }
    public long getServerTimestamp() { return 0; }
    public String getUpdateAt() { return null; }
}
