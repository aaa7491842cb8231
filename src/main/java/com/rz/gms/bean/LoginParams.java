/*
 * Immutable login request carrying the app id, user id, token and timestamp, read back through
 * getters.
 */
package com.rz.gms.bean;

public class LoginParams {
    private final String appid;
    private final String uid;
    private final String token;
    private final long timeStamp;

    /**
     * Nothing is validated or null-checked here; the example passes System.currentTimeMillis() as
     * timeStamp.
     */
    public LoginParams(String appid, String uid, String token, long timeStamp) {
        this.appid = appid;
        this.uid = uid;
        this.token = token;
        this.timeStamp = timeStamp;
    }

    public String getAppid() {
        return appid;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
