/*
 * Part of the server stand-in (see GameServer).
 */
package com.syvitia.stubserver;

// SKELETON: to be completed
class PaymentRoutes {
    static void register() {
    }
}
