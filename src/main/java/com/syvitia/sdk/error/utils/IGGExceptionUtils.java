/*
 * Builds an error whose underlying error carries a numeric code as text, e.g. 404 becomes code
 * "404".
 */
package com.syvitia.sdk.error.utils;

import com.syvitia.sdk.error.IGGException;

public class IGGExceptionUtils {
    public static IGGException instanceIGGException(String code, String situation, int underlyingCode) {
        return IGGException.exception(code, situation)
                .underlyingException(IGGException.exception(String.valueOf(underlyingCode)));
    }
}
