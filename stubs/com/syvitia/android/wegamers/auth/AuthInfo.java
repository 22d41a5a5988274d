/*
 * Stand-in for the WeGamers app's auth bean (WeGamers is another app and is not served).
 */
package com.syvitia.android.wegamers.auth;

public class AuthInfo {
    private String gameId;
    private String gameUserId;
    private String token;
    private String userIggId;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserIggId() {
        return userIggId;
    }

    public void setUserIggId(String userIggId) {
        this.userIggId = userIggId;
    }

    @Override
    public String toString() {
        return "{gameId=" + gameId + ", gameUserId=" + gameUserId + ", token=" + token + ", userIggId=" + userIggId + "}";
    }
}
