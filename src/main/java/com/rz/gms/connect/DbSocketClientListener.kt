/*
 * Receives connection state and reason codes, such as those in Connect.
 */
package com.rz.gms.connect

interface DbSocketClientListener {
    fun onConnectionStateChanged(state: Int, reason: Int)
}
