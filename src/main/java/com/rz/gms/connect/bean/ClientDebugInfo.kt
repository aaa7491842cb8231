/*
 * Groups a TavernSocket and its LoginArguments into one immutable value.
 */
package com.rz.gms.connect.bean

data class ClientDebugInfo(val tavernSocket: TavernSocket, val loginArguments: LoginArguments)
