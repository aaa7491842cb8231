/*
 * login loads the server list through ConfigerReader and only on success connects the socket
 * client, handing it the login listeners. If the config read fails, each listener gets
 * STATE_LOGIN_Failed with the error description. Listeners are stored here and on the current
 * NetStateCenter, so the center reaches both those registered before connect and those registered
 * after. Channels created here share this client's socket client and UserModel.
 */
package com.rz.gms.client.impl

import com.rz.gms.ErrorInfo
import com.rz.gms.GMSSdkContext
import com.rz.gms.ResultCallback
import com.rz.gms.bean.LoginParams
import com.rz.gms.callback.LoginStateCallback
import com.rz.gms.channel.GMSChannel
import com.rz.gms.channel.GMSChannelImpl
import com.rz.gms.channel.GMSChannelListener
import com.rz.gms.connect.DbSocketClient
import com.rz.gms.connect.DbSocketClientListener
import com.rz.gms.connect.UserModel
import com.rz.gms.connect.config.ConfigerReader

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The client an app starts with: login reads the server list from configUrl, then connects.
 */
class GMSClientImplLoginState(
    private val context: GMSSdkContext,
    private val configUrl: String?,
    listener: DbSocketClientListener?
) {
    val MAX_CHANNELS = 2

    /**
     * Copy-on-write, so readers iterate a snapshot while channels are added or removed.
     */
    val gmsChannelsList: MutableList<GMSChannel> = CopyOnWriteArrayList()

    /**
     * One user state, shared by the socket client and by every channel this client creates.
     */
    private val userModel = UserModel()

    val dbSocketClient = DbSocketClient(listener, userModel)

    private val loginStateCallbacks = CopyOnWriteArrayList<LoginStateCallback>()

    fun login(loginParams: LoginParams) {
        ConfigerReader().readConfigInfo(context, loginParams, configUrl, object : ResultCallback<Void> {
            override fun onSuccess(t: Void?) = dbSocketClient.connect(loginParams, loginStateCallbacks)

            // The newest listener is called first; with A registered before B, B hears the failure
            // first.
            override fun onFailure(errorInfo: ErrorInfo) = loginStateCallbacks.reversed().forEach {
                it.onStateChange(LoginStateCallback.STATE_LOGIN_Failed, errorInfo.desc)
            }
        })
    }

    /**
     * Stops reconnecting, drops the socket and all event handlers, and sets the user back to idle.
     */
    fun logout() = dbSocketClient.release()

    fun registerLoginStateListener(loginStateCallback: LoginStateCallback) {
        // addIfAbsent ignores a listener that is already registered. The center call matters
        // because connect copies the list only at connect time.
        loginStateCallbacks.addIfAbsent(loginStateCallback)
        dbSocketClient.netStateCenter?.registerLoginStateListener(loginStateCallback)
    }

    fun unRegisterLoginStateListener(loginStateCallback: LoginStateCallback) {
        loginStateCallbacks.remove(loginStateCallback)
        dbSocketClient.netStateCenter?.unRegisterLoginStateListener(loginStateCallback)
    }

    /**
     * Creates the channel whether or not the client is logged in; join decides whether that is
     * allowed.
     */
    fun createChannel(channelId: String, listener: GMSChannelListener): GMSChannel =
        GMSChannelImpl(channelId, listener, this, userModel).also { gmsChannelsList.add(it) }
}
