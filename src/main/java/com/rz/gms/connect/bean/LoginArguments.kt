/*
 * Holds user id, token and timestamp; the timestamp accepts any Number subtype.
 */
package com.rz.gms.connect.bean

data class LoginArguments(val userId: String, val token: String, val timestamp: Number)
