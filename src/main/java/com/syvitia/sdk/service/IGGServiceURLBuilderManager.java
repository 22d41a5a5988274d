/*
 * Gives out builders that resolve a service address lazily, joining the server URL, the rule
 * type's lower-cased name and a path.
 */
package com.syvitia.sdk.service;

import android.content.Context;

import com.syvitia.sdk.IGGURLHelper;

import java.util.Locale;

public class IGGServiceURLBuilderManager {
    private static IGGServiceURLBuilderManager instance;

    public static synchronized IGGServiceURLBuilderManager sharedInstance() {
        if (instance == null) {
            instance = new IGGServiceURLBuilderManager();
        }
        return instance;
    }

    public IGGServiceURLBuilder getServiceURLBuilder(Context context, IGGRuleType ruleType, String path) {
        return new IGGServiceURLBuilder(ruleType, path);
    }

    /**
     * Builds a service's address when the request is sent, from the server setting.
     */
    public static class IGGServiceURLBuilder {
        private final IGGRuleType ruleType;
        private final String path;

        IGGServiceURLBuilder(IGGRuleType ruleType, String path) {
            this.ruleType = ruleType;
            this.path = path;
        }

        public String build() {
            // The path is appended as given, so it brings its own leading slash: UMS with
            // "/user/info" gives the server URL plus "/ums/user/info". ENGLISH keeps the
            // lower-casing independent of the device locale.
            return IGGURLHelper.getServerURL() + "/" + ruleType.name().toLowerCase(Locale.ENGLISH) + path;
        }
    }
}
