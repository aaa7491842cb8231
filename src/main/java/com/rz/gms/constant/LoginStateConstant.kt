/*
 * Gathers login-state constants in a singleton object; @JvmField makes each one a plain static
 * field for Java callers.
 */
package com.rz.gms.constant

import com.rz.gms.callback.LoginStateCallback

object LoginStateConstant {
    /**
     * Equals STATE_IDEL shifted left seven bits minus one, i.e. times 128 minus one; a value of 1
     * would give 127.
     */
    @JvmField
    val STATE_CONSTANT = (LoginStateCallback.STATE_IDEL shl 7) - 1

    @JvmField
    val STATE_KICK_OFF_REASON = "KickOff"

    @JvmField
    val STATE_SERVER_DISCONNECT_REASON = "io server disconnect"

    @JvmField
    val STATE_SERVER_EXIT_REASON = "serverExit"

    /**
     * These login-failure strings share the "loginFail: " prefix followed by a cause name.
     */
    @JvmField
    val STATE_SERVER_TOKENEXIRED_REASON = "loginFail: ExpiredToken"

    @JvmField
    val STATE_SERVER_TOKENINVALED_REASON = "loginFail: InvalidToken"

    @JvmField
    val STATE_SERVER_TOKENFAIL_REASON = "loginFail: AuthFail"

    @JvmField
    val STATE_SERVER_TOKEN_InvalidAppid_REASON = "loginFail: InvalidAppId"

    @JvmField
    val STATE_SERVER_TOKEN_InvalArgs_REASON = "loginFail: InvalidArgument"

    @JvmField
    val STATE_SERVER_APP_FORBIDDEN_REASON = "loginFail: AppForbidden"
}
