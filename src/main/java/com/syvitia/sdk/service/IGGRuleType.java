package com.syvitia.sdk.service;

/**
 * The server's service families; each is a path prefix on the server.
 */
public enum IGGRuleType {
    UMS
}
