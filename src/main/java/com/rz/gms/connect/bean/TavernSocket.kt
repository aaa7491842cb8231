/*
 * Bundles the API and tavern server strings with a connection id.
 */
package com.rz.gms.connect.bean

data class TavernSocket(val apiServer: String, val tavernServer: String, val connectionId: String)
