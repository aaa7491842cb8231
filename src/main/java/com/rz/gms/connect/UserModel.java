/*
 * Tracks one user's login phase in a volatile int, next to the params of the current login.
 * startLogin is the gate that moves the user into logging in, and the other methods set or test
 * the phase.
 */
package com.rz.gms.connect;

import com.rz.gms.bean.LoginParams;

/**
 * The login state of one user.
 */
public class UserModel {
    private static final int IDLE = 0;
    private static final int LOGINING = 1;
    private static final int LOGINED = 2;
    private static final int LOGIN_FAILED = 3;
    private static final int LOGIN_DISCONNECT = 4;

    /**
     * Volatile, so a phase written on one thread is seen by readers on others.
     */
    private volatile int state = IDLE;
    private LoginParams userInfo;

    public LoginParams getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(LoginParams userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Starts a login of uid; false while one is under way or done, or for another user.
     */
    public boolean startLogin(String uid) {
        // E.g. with userInfo for "u1": startLogin("u1") from IDLE returns true and sets LOGINING;
        // a second call returns false. After loginFailed or loginDisconnect it succeeds again, and
        // startLogin("u2") always fails.
        if (userInfo == null || !userInfo.getUid().equals(uid) || state == LOGINING || state == LOGINED) {
            return false;
        }
        state = LOGINING;
        return true;
    }

    public boolean isLogin() {
        return state == LOGINED;
    }

    public boolean isLoginDisconnect() {
        return state == LOGIN_DISCONNECT;
    }

    public boolean isLoginFailed() {
        return state == LOGIN_FAILED;
    }

    public void loginSuccess() {
        state = LOGINED;
    }

    public void loginFailed() {
        state = LOGIN_FAILED;
    }

    public void loginDisconnect() {
        state = LOGIN_DISCONNECT;
    }

    /**
     * Resets only the phase; userInfo is kept.
     */
    public void logout() {
        state = IDLE;
    }
}
