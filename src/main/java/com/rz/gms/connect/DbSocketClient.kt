/*
 * connect stores the login params, builds the socket and a NetStateCenter fed with the login
 * listeners, then opens the socket only if the center allows the login to start. Event handlers
 * are kept per event name in eventFactory; the socket is subscribed once per name and fans out to
 * every kept handler. startConnect is the path for a reconnect, and release tears down the center,
 * the socket and the handlers and marks the user idle.
 */
package com.rz.gms.connect

import com.rz.gms.bean.LoginParams
import com.rz.gms.callback.LoginStateCallback

import io.socket.client.Socket

/**
 * Joins one user's socket from DbSocketFactory, its event listeners and NetStateCenter.
 */
class DbSocketClient(private val listener: DbSocketClientListener?, private val userModel: UserModel) {

    private val eventFactory = DBSocketEventFactory()

    private val socketFactory = DbSocketFactory()

    /**
     * Null before connect and after release.
     */
    var socket: Socket? = null
        private set

    var netStateCenter: NetStateCenter? = null
        private set

    /**
     * 连接服务器并启动重连检测线程
     */
    fun connect(loginParams: LoginParams, loginStateCallbacks: Collection<LoginStateCallback>) {
        // userInfo is set before the center starts the login, so the login gate can compare the
        // uid against it.
        userModel.userInfo = loginParams
        val socket = socketFactory.getSocketInstance()
        this.socket = socket
        val center = NetStateCenter(socket, listener, this, userModel, socketFactory)
        // Copies the listeners registered so far; later registrations reach the center through
        // GMSClientImplLoginState.
        loginStateCallbacks.forEach { center.registerLoginStateListener(it) }
        netStateCenter = center
        socketFactory.prepareConnect(loginParams)
        // The reconnect thread starts even when the socket was not opened here.
        if (center.startConnect(loginParams.uid)) socket.connect()
        center.startReconnectThread()
    }

    /**
     * The socket is subscribed to an event once; every listener kept for it is then called.
     */
    fun registerEventListener(event: String, eventInterface: EventInterface) {
        // No handler list for this name means the socket has not been subscribed to it yet.
        if (eventFactory.getEvent(event) == null) {
            // toList() copies the handlers, so a handler may remove or re-add handlers, as a
            // rejoin does, while dispatch is running.
            socket?.on(event) { args -> eventFactory.getEvent(event)?.toList()?.forEach { it.invoke(*args) } }
        }
        eventFactory.addEventInterface(event, eventInterface)
    }

    /**
     * Removes handlers with this tag from every event name.
     */
    fun removeEventListenerByTag(tag: String) = eventFactory.removeEventInterfaceByTag(tag)

    fun notifyConnectionState(state: Int, reason: Int) {
        listener?.onConnectionStateChanged(state, reason)
    }

    /**
     * Returns silently without a center or when the center refuses. With changeUrl,
     * socketFactory.changeUrlAuto runs before reconnecting with the stored params.
     */
    fun startConnect(uid: String, changeUrl: Boolean) {
        val center = netStateCenter ?: return
        if (!center.startConnect(uid)) return
        if (changeUrl) socketFactory.changeUrlAuto()
        socketFactory.reconnectAndUpdateQuery(userModel.userInfo)
    }

    /**
     * The reconnect thread is stopped before the center and socket factory are released; the
     * handler map is then cleared and the user set to idle.
     */
    fun release() {
        netStateCenter?.run {
            stopReconnectThread()
            release()
        }
        netStateCenter = null
        socketFactory.release()
        socket = null
        eventFactory.clear()
        userModel.logout()
    }
}
