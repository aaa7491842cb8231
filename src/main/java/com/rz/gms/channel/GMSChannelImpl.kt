/*
 * Each channel operation emits one socket event carrying channelId, and emit maps the server's ack
 * to done or onFailure. Join first registers this channel's push handlers under one tag, then
 * marks the channel joined on a successful ack. Leave marks it idle and removes the tagged
 * handlers, and release removes them without contacting the server. channelState is shared with
 * the connection handlers: a disconnect turns joined into disconnected, and the next loginSuccess
 * rejoins.
 */
package com.rz.gms.channel

import com.rz.gms.ErrorInfo
import com.rz.gms.ResultCallback
import com.rz.gms.callback.ResultCallbackFail
import com.rz.gms.channel.bean.GMSChannelAttribute
import com.rz.gms.channel.bean.GMSChannelMember
import com.rz.gms.client.impl.GMSClientImplLoginState
import com.rz.gms.connect.DbSocketEvent
import com.rz.gms.connect.EventInterface
import com.rz.gms.connect.UserModel
import com.rz.gms.connect.bean.GMSMessage
import com.rz.gms.utils.LogUtils

import io.socket.client.Ack

import org.json.JSONArray
import org.json.JSONObject

/**
 * A channel over the tavern socket: each call is an event the server answers by ack, and the
 * server's pushes for this channel reach the listener.
 */
class GMSChannelImpl(channelId: String, listener: GMSChannelListener, loginClient: GMSClientImplLoginState, userModelInfo: UserModel) :
    GMSChannel(channelId, listener, loginClient, userModelInfo) {

    override val id: String
        get() = channelId

    /**
     * Every handler that listen registers carries this tag, so removeEventListenerByTag drops all
     * of this channel's handlers in one call.
     */
    private val tag = "GMSChannel:$channelId"

    /**
     * Read on each use through loginClient, so it is the socket client owned by the logged-in
     * client.
     */
    private val client get() = loginClient.dbSocketClient

    override fun joinImpl(resultCallback: ResultCallback<Void>) {
        // Handlers go in before the join event is sent, so pushes that arrive right after the ack
        // are not lost.
        listen()
        emit(DbSocketEvent.JOIN_CHANNEL, JSONObject(), resultCallback) {
            // The state changes only on ack code 0; a failed join leaves it as it was.
            channelState = STATE_JOINED
            resultCallback.onSuccess(null)
        }
    }

    override fun leaveImpl(resultCallback: ResultCallback<Void>) =
        emit(DbSocketEvent.LEAVE_CHANNEL, JSONObject(), resultCallback) {
            channelState = STATE_IDEL
            // Handlers are removed only after a successful leave; a failed leave keeps them
            // registered.
            client.removeEventListenerByTag(tag)
            resultCallback.onSuccess(null)
        }

    override fun sendMessageImpl(gmsMessage: GMSMessage, resultCallback: ResultCallback<Void>) =
        emit(DbSocketEvent.CHANNEL_MESSAGE, JSONObject().put("text", gmsMessage.text), resultCallback) {
            resultCallback.onSuccess(null)
        }

    override fun getChannelMembersImpl(resultCallback: ResultCallback<List<String>>) =
        emit(DbSocketEvent.CHANNEL_MEMBERS, JSONObject(), resultCallback) { args ->
            val members = args[1] as JSONArray
            resultCallback.onSuccess(List(members.length()) { members.getString(it) })
        }

    /**
     * Purely local: no leave event is sent to the server.
     */
    override fun releaseImpl() = client.removeEventListenerByTag(tag)

    /**
     * The server acks with 0 and its data, or with an error code.
     */
    private fun emit(event: String, data: JSONObject, fail: ResultCallbackFail, done: (Array<Any?>) -> Unit) {
        // put() adds channelId to the caller's JSONObject. socket!! throws NullPointerException
        // when no socket exists, which is before connect and after logout.
        client.socket!!.emit(event, arrayOf(data.put("channelId", channelId)), Ack { args ->
            val code = args.getOrNull(0) as? Int ?: -1
            if (code == 0) done(args) else fail.onFailure(ErrorInfo(code, event))
        })
    }

    /**
     * Listens for this channel's pushes, and for the login being lost and coming back.
     */
    private fun listen() {
        // Clears the previous registration first, so a repeated join or a rejoin does not stack
        // duplicate handlers.
        client.removeEventListenerByTag(tag)
        on(DbSocketEvent.MEMBER_JOINED) { listener?.onMemberJoined(member(it)) }
        on(DbSocketEvent.MEMBER_LEFT) { listener?.onMemberLeft(member(it)) }
        // Uses the same event name that sendMessageImpl emits; here it is the server's push to
        // members.
        on(DbSocketEvent.CHANNEL_MESSAGE) { listener?.onMessageReceived(GMSMessage(it.getString("text")), member(it)) }
        on(DbSocketEvent.MEMBER_COUNT) { listener?.onMemberCountUpdated(it.getInt("count")) }
        // E.g. {"attributes":[{"key":"k","value":"v"}]} becomes [GMSChannelAttribute("k","v")]; a
        // missing key or value throws JSONException.
        on(DbSocketEvent.ATTRIBUTES_UPDATED) { data ->
            val attrs = data.getJSONArray("attributes")
            listener?.onAttributesUpdated(List(attrs.length()) {
                GMSChannelAttribute(attrs.getJSONObject(it).getString("key"), attrs.getJSONObject(it).getString("value"))
            })
        }
        // "disconnect" is the socket.io client's own event, not one from DbSocketEvent.
        client.registerEventListener("disconnect", object : EventInterface(tag) {
            override fun invoke(vararg obj: Any?) {
                // Only a joined channel is marked disconnected, so an idle or left channel is not
                // rejoined later.
                if (channelState == STATE_JOINED) channelState = STATE_DISCONNECTED
            }
        })
        client.registerEventListener(DbSocketEvent.LOGIN_SUCCESS, object : EventInterface(tag) {
            override fun invoke(vararg obj: Any?) {
                // joinImpl calls listen, which removes and re-adds this very handler while it
                // runs. Dispatch iterates over a copied list, so that is allowed. The rejoin
                // result is only logged.
                if (channelState == STATE_DISCONNECTED) joinImpl(object : ResultCallback<Void> {
                    override fun onSuccess(t: Void?) = LogUtils.i("channel_rejoin", channelId)

                    override fun onFailure(errorInfo: ErrorInfo) = LogUtils.e("channel_rejoin", errorInfo.desc)
                })
            }
        })
    }

    private fun on(event: String, handle: (JSONObject) -> Unit) =
        client.registerEventListener(event, object : EventInterface(tag) {
            override fun invoke(vararg obj: Any?) {
                // The first push argument must be a JSONObject; otherwise the cast throws.
                val data = obj[0] as JSONObject
                // optString gives "" when channelId is absent, so each channel's handlers react
                // only to pushes naming their own id.
                if (data.optString("channelId") == channelId) handle(data)
            }
        })

    /**
     * The member's user id comes from the push and the channel id from this channel.
     */
    private fun member(data: JSONObject) = GMSChannelMember(data.getString("userId"), channelId)
}
