/*
 * GMSChannelImpl emits the channel events with a channelId and listens for the pushes.
 * channelMessage names both a message being sent and one being received.
 */
package com.rz.gms.connect

/**
 * The names of the tavern server's events.
 */
object DbSocketEvent {
    const val LOGIN_SUCCESS = "loginSuccess"
    const val DISCONNECT_REASON = "disconnectReason"
    const val JOIN_CHANNEL = "joinChannel"
    const val LEAVE_CHANNEL = "leaveChannel"
    const val CHANNEL_MESSAGE = "channelMessage"
    const val CHANNEL_MEMBERS = "channelMembers"
    const val MEMBER_JOINED = "memberJoined"
    const val MEMBER_LEFT = "memberLeft"
    const val MEMBER_COUNT = "memberCount"
    const val ATTRIBUTES_UPDATED = "attributesUpdated"
}
