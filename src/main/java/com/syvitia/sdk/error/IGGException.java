/*
 * Carries an error code and situation, with an optional chained underlying error; an empty code
 * means success, and getMessage builds text only for real errors.
 */
package com.syvitia.sdk.error;

/**
 * An SDK error: a code, the situation it happened in, and the error underneath it. The "none"
 * exception (empty code) stands for success.
 */
public class IGGException extends Exception {
    private final String code;
    private final String situation;
    private IGGException underlying;

    private IGGException(String code, String situation) {
        // Null becomes empty so isNone and getMessage can call length without a null check.
        this.code = code == null ? "" : code;
        this.situation = situation == null ? "" : situation;
    }

    public static IGGException noneException() {
        return new IGGException("", "");
    }

    public static IGGException exception(String code) {
        return new IGGException(code, "");
    }

    public static IGGException exception(String code, String situation) {
        return new IGGException(code, situation);
    }

    /**
     * Sets the chained error and returns this, so exception(code).underlyingException(inner)
     * yields the outer error in one expression.
     */
    public IGGException underlyingException(IGGException underlying) {
        this.underlying = underlying;
        return this;
    }

    public IGGException getUnderlyingException() {
        return underlying;
    }

    public String getCode() {
        return code;
    }

    public String getSituation() {
        return situation;
    }

    public boolean isNone() {
        return code.length() == 0;
    }

    public boolean isOccurred() {
        return !isNone();
    }

    @Override
    public String getMessage() {
        if (isNone()) {
            return "";
        }
        // E.g. code 5001, situation login, underlying 42 gives "IGG error 5001 (situation login),
        // underlying IGG error 42"; a none underlying is left out.
        String message = "IGG error " + code;
        if (situation.length() > 0) {
            message += " (situation " + situation + ")";
        }
        if (underlying != null && underlying.isOccurred()) {
            message += ", underlying " + underlying.getMessage();
        }
        return message;
    }
}
