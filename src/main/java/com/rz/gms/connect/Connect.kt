/*
 * Two integer codes: reconnecting connection state and interrupted change reason.
 */
package com.rz.gms.connect

object Connect {
    const val CONNECTION_STATE_RECONNECTING = 4
    const val CONNECTION_CHANGE_REASON_INTERRUPTED = 2
}
