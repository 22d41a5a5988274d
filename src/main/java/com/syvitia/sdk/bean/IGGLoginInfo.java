/*
 * Carries one third-party login request. IGGAccountLogin.thirdLogin sets all five fields: keep
 * time in seconds, game id, lowercase type name, platform id, and the token or code as the
 * verification code. It then hands the object to IGGLoginService.
 */
package com.syvitia.sdk.bean;

/**
 * What a third-party login sends: the platform type, its id and, for phone numbers, the code.
 */
public class IGGLoginInfo {
    /**
     * Seconds the new access key should last; thirdLogin always sets 2592000, which is 30 days.
     */
    private int keepTime;
    private String gameId;
    private String type;
    private String platformId;
    private String verificationCode;

    public int getKeepTime() {
        return keepTime;
    }

    public void setKeepTime(int keepTime) {
        this.keepTime = keepTime;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPlatformId() {
        return platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }
}
