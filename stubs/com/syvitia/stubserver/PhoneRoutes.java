/*
 * Part of the server stand-in (see GameServer): phone numbers' verification codes.
 */
package com.syvitia.stubserver;

// SKELETON: to be completed (phone number)
class PhoneRoutes {
    static void register() {
    }

    /** Whether code is the one last sent to phone for scenario; a code is used once. */
    static boolean takeCode(String phone, String scenario, String code) {
        return false;
    }
}
