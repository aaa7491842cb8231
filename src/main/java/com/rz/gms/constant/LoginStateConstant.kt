package com.rz.gms.constant

import com.rz.gms.callback.LoginStateCallback

object LoginStateConstant {
    /**
     * Shifting left by 7 multiplies by 128 before subtracting one, so an input of 1 gives 127.
     */
    @JvmField
    val STATE_CONSTANT = (LoginStateCallback.STATE_IDEL shl 7) - 1

    @JvmField
    val STATE_KICK_OFF_REASON = "KickOff".trim()

    @JvmField
    val STATE_SERVER_DISCONNECT_REASON = "io server disconnect".trim()

    @JvmField
    val STATE_SERVER_EXIT_REASON = "serverExit".trim()

    @JvmField
    val STATE_SERVER_TOKENEXIRED_REASON = "loginFail: ExpiredToken".trim()

    @JvmField
    val STATE_SERVER_TOKENINVALED_REASON = "loginFail: InvalidToken".trim()

    @JvmField
    val STATE_SERVER_TOKENFAIL_REASON = "loginFail: AuthFail".trim()

    @JvmField
    val STATE_SERVER_TOKEN_InvalidAppid_REASON = "loginFail: InvalidAppId".trim()

    @JvmField
    val STATE_SERVER_TOKEN_InvalArgs_REASON = "loginFail: InvalidArgument".trim()

    @JvmField
    val STATE_SERVER_APP_FORBIDDEN_REASON = "loginFail: AppForbidden".trim()
}
