package com.syvitia.sdk.account;

import com.syvitia.sdk.error.IGGException;

public interface IGGLoginListener {
    /** The saved session is missing or expired; lastLoginSession is what was saved (never null). */
    void onLocalSessionExpired(boolean isExpired, IGGAccountSession lastLoginSession);

    /** error is never null: noneException on success. */
    void onLoginFinished(IGGException error, IGGAccountSession session);
}
