/*
 * A chat message holding only its text, the one field that is sent and received.
 */
package com.rz.gms.connect.bean

data class GMSMessage(val text: String)
