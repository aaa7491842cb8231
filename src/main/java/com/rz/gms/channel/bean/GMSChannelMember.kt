/*
 * User id plus the channel it was seen in, built from channel pushes.
 */
package com.rz.gms.channel.bean

data class GMSChannelMember(val userId: String, val channelId: String)
