/*
 * Login state listener and its state codes; the example and tests compare received states against
 * these constants.
 */
package com.rz.gms.callback

interface LoginStateCallback {
    fun onStateChange(state: Int, info: String)

    companion object {
        const val STATE_IDEL = 1
        const val STATE_LOGINED = 2
        const val STATE_LOGIN_Failed = 3
        const val STATE_DISCONNECT = 4
        const val STATE_RECONNECT_SUCCESS = 5
    }
}
