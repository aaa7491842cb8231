/*
 * Events a channel reports to its listener: member joins and departures, incoming messages with
 * their sender, attribute updates and member count changes.
 */
package com.rz.gms.channel

import com.rz.gms.channel.bean.GMSChannelAttribute
import com.rz.gms.channel.bean.GMSChannelMember
import com.rz.gms.connect.bean.GMSMessage

interface GMSChannelListener {
    fun onMemberJoined(member: GMSChannelMember)
    fun onMemberLeft(member: GMSChannelMember)
    fun onMessageReceived(gmsMessage: GMSMessage, member: GMSChannelMember)
    fun onAttributesUpdated(attrList: List<GMSChannelAttribute>)
    fun onMemberCountUpdated(count: Int)
}
