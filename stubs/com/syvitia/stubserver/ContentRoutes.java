/*
 * Part of the server stand-in (see GameServer).
 */
package com.syvitia.stubserver;

// SKELETON: to be completed
class ContentRoutes {
    static void register() {
    }
}
