/*
 * Abstract base for a chat channel whose public join, leave, sendMessage, getChannelMembers and
 * release methods first check the user's login state and the channel's state, then hand off to
 * abstract ...Impl methods supplied by subclasses. Failures go to the callback's onFailure: -2
 * when not logged in, -3 for a wrong channel state or the join limit, and -4 when already joined.
 * Join and release both work on the login client's gmsChannelsList, which is shared by every
 * channel of that client. No method here assigns channelState.
 */
package com.rz.gms.channel

import com.rz.gms.ErrorInfo
import com.rz.gms.ResultCallback
import com.rz.gms.callback.ResultCallbackFail
import com.rz.gms.client.impl.GMSClientImplLoginState
import com.rz.gms.connect.UserModel
import com.rz.gms.connect.bean.GMSMessage
import com.rz.gms.utils.LogUtils

abstract class GMSChannel(channelId: String, listener: GMSChannelListener, loginClient: GMSClientImplLoginState, userModelInfo: UserModel) {
    protected var channelId = channelId
    abstract val id: String
    protected var listener: GMSChannelListener? = listener
    /**
     * STATE_IDEL (3) is the starting value; every operation except join needs STATE_JOINED (1) or
     * STATE_DISCONNECTED (2).
     */
    val STATE_IDEL = 3
    val STATE_JOINED = 1
    protected val STATE_DISCONNECTED = 2
    var channelState = STATE_IDEL
    @JvmField
    var loginClient: GMSClientImplLoginState = loginClient
    protected var userModelInfo: UserModel = userModelInfo

    protected abstract fun joinImpl(resultCallback: ResultCallback<Void>)
    protected abstract fun leaveImpl(resultCallback: ResultCallback<Void>)
    protected abstract fun sendMessageImpl(gmsMessage: GMSMessage, resultCallback: ResultCallback<Void>)
    protected abstract fun releaseImpl()
    protected abstract fun getChannelMembersImpl(resultCallback: ResultCallback<List<String>>)

    /**
     * 加入频道
     */
    fun join(resultCallback: ResultCallback<Void>) {
        if (checkLoginState(resultCallback, "JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN")) {
            // Any state other than STATE_IDEL or STATE_DISCONNECTED fails with -4 before the
            // channel limit is checked.
            if (channelState != STATE_IDEL && channelState != STATE_DISCONNECTED) {
                resultCallback.onFailure(ErrorInfo(-4, "JOIN_CHANNEL_ERR_ALREADY_JOINED"))
                return
            }
            if (checkAllowedJoin()) {
                joinImpl(resultCallback)
            } else {
                resultCallback.onFailure(ErrorInfo(-3, "JOIN_CHANNEL_ERR_EXCEED_LIMIT"))
            }
        }
    }

    /**
     * 判断已加入的频道数是否小于 MAX_CHANNELS
     */
    private fun checkAllowedJoin(): Boolean {
        var count = 0
        // Only channels in STATE_JOINED count, so disconnected channels, including this one on a
        // rejoin, do not use up the limit.
        for (channel in loginClient.gmsChannelsList) {
            if (channel.channelState == STATE_JOINED) {
                count++
            }
        }
        // With MAX_CHANNELS 2 and two joined channels, count is 2 and the join fails with -3.
        return count < loginClient.MAX_CHANNELS
    }

    /**
     * 离开频道
     */
    fun leave(resultCallback: ResultCallback<Void>) {
        if (checkLoginState(resultCallback, "LEAVE_CHANNEL_ERR_USER_NOT_LOGGED_IN")) {
            // STATE_IDEL fails with -3 here, as it does in sendMessage and getChannelMembers.
            if (channelState == STATE_JOINED || channelState == STATE_DISCONNECTED) {
                leaveImpl(resultCallback)
            } else {
                resultCallback.onFailure(ErrorInfo(-3, "LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL"))
            }
        }
    }

    /**
     * 向频道发送消息
     */
    fun sendMessage(gmsMessage: GMSMessage, resultCallback: ResultCallback<Void>) {
        if (checkLoginState(resultCallback, "CHANNEL_MESSAGE_ERR_USER_NOT_LOGGED_IN")) {
            if (channelState == STATE_JOINED || channelState == STATE_DISCONNECTED) {
                sendMessageImpl(gmsMessage, resultCallback)
            } else {
                resultCallback.onFailure(ErrorInfo(-3, "CHANNEL_MESSAGE_ERR_NOT_IN_CHANNEL"))
            }
        }
    }


    /**
     * 离开并释放本频道
     */
    fun release() {
        // The !! throws if no listed channel has this channelId, so release needs the channel to
        // still be in gmsChannelsList.
        val channel = loginClient.gmsChannelsList.firstOrNull{ it.channelId == channelId }!!

        // Leave's login and state checks run first, and the cleanup runs only if ReleaseCallback
        // calls someThingToDo.
        channel.leave(object : ReleaseCallback() {
            override fun someThingToDo() {
                LogUtils.i("channel_leave_before_release", channelId)
                loginClient.gmsChannelsList.remove(channel)
                releaseImpl()
                channelId = ""
                listener = null
            }

        })
    }

    fun getChannelMembers(resultCallback: ResultCallback<List<String>>) {
        if (checkLoginState(resultCallback, "GET_MEMBERS_ERR_USER_NOT_LOGGED_IN")) {
            if (channelState == STATE_JOINED || channelState == STATE_DISCONNECTED) {
                getChannelMembersImpl(resultCallback)
            } else {
                resultCallback.onFailure(ErrorInfo(-3, "GET_MEMBERS_ERR_NOT_IN_CHANNEL"))
            }
        }
    }

    private fun checkLoginState(result: ResultCallbackFail, msg: String): Boolean {
        // A login in the disconnected state passes, so calls still go through while the link is
        // down; -2 is returned only when the user is neither disconnected nor logged in.
        return if (userModelInfo.isLoginDisconnect()) true else if (!userModelInfo.isLogin()) {
            result.onFailure(ErrorInfo(-2, msg))
            false
        } else true
    }

}
