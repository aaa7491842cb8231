/*
 * NetStateCenter turns socket client events into login-state changes on a UserModel and passes
 * them on to registered LoginStateCallback listeners. At construction it registers handlers on
 * dbSocketClient under its TAG. These handlers call loginSuccess, loginFailed or loginDisconnect
 * on the user model and then notify listeners through onStateChange. A separate loop, started with
 * startReconnectThread on ThreadPoolManager, checks the user model every 30 seconds and calls
 * dbSocketClient.startConnect when the login has failed or dropped. The DISCONNECT_REASON handler
 * stores disconnectReason and the disconnect handler reports and clears it. release removes the
 * TAG handlers and empties the listener queue.
 */
package com.rz.gms.connect

import com.rz.gms.callback.LoginStateCallback
import com.rz.gms.constant.LoginStateConstant
import com.rz.gms.utils.EmptyUtils
import com.rz.gms.utils.LogUtils

import io.socket.ThreadPoolManager
import io.socket.client.Socket

import java.util.concurrent.ConcurrentLinkedQueue

class NetStateCenter(//Socket实例
    private val socketInstance: Socket,
    //Debus Socket监听
    private val listener: DbSocketClientListener?,
    private var dbSocketClient: DbSocketClient,
    //用户登录信息
    _userModelInfo: UserModel,
    // Socket工厂类
    private var dbSocketFactory: DbSocketFactory?
) : Runnable {

    /**
     * The same tag is given to every handler in initSocketListener and passed to
     * removeEventListenerByTag in clearSocketEvent.
     */
    private var TAG = "NetStateCenter"

    /**
     * 登陆状态变化监听，使用线程安全的集合
     */
    private var loginStateCallbackLists: ConcurrentLinkedQueue<LoginStateCallback>? =
        ConcurrentLinkedQueue()

    /**
     * 是否第一次连接
     */
    var firstConnect = true

    /**
     * 控制线程的启动或关闭
     */
    private var startReconnectThread = true

    /**
     * 重连检测间隔（毫秒）
     */
    private val RECONNECT_TIME_DELAY: Long = 30000

    /**
     * 用户登录信息
     */
    private var userModelInfo: UserModel? = null

    /**
     * 断开原因
     */
    private var disconnectReason = ""

    /**
     * 是否开始启动线程
     * why: 防止多次启动线程
     */
    private var hasStartCheckThread = false

    /**
     * 自动连接次数
     */
    private var autoConnectTimes = 0

    /**
     * 自动连接次数阈值
     */
    private val AUTO_CONNECT_TIME = 6

    init {
        this.userModelInfo = _userModelInfo
        // 初始化Socket监听
        initSocketListener()
    }

    // ================== socket监听 start ================

    /**
     * socket监听
     */
    private fun initSocketListener() {
        dbSocketClient.registerEventListener("connect", object : EventInterface(TAG) {

            override fun invoke(vararg obj: Any?) {

                LogUtils.i("LOG_TYPE_CONNECT : ", "EVENT_CONNECT: ")
            }
        })

        /**
         * socket 断开时调用，reason  为 socket 断开的原因
         */
        dbSocketClient.registerEventListener("disconnect", object : EventInterface(TAG) {

            override fun invoke(vararg obj: Any?) {

                // The reason is the first event argument cast to String, so a missing or
                // non-String argument throws here.
                val reason = obj[0] as String

                LogUtils.e("LOG_TYPE_CONNECT : ", "EVENT_DISCONNECT: $reason")

                // 服务端断开连接
                if (reason == LoginStateConstant.STATE_SERVER_DISCONNECT_REASON) {

                    // Only a server-side disconnect marks the login as disconnected, which makes
                    // needConnect true for the polling loop. Other reasons change no state.
                    userModelInfo?.loginDisconnect()

                    // 有断开原因时通知上层
                    if (disconnectReason != "") {

                        // The reason comes from an earlier DISCONNECT_REASON event. It is reported
                        // once and then cleared, so a later server disconnect with no new reason
                        // notifies nobody.
                        onStateChange(LoginStateCallback.STATE_DISCONNECT, disconnectReason)

                        disconnectReason = ""
                    }
                }
            }

        })

        /**
         * socket 连接出错时调用，首次连接时通知上层登录失败
         */
        dbSocketClient.registerEventListener(
            "connect_error",
            object : EventInterface(TAG) {

                override fun invoke(vararg obj: Any?) {

                    val arg = obj[0] as Throwable

                    // The !! throws if the Throwable carries no message.
                    val errMsg = arg.message!!

                    LogUtils.e("LOG_TYPE_CONNECT : ", "EVENT_CONNECT_ERROR: " + errMsg)

                    // Only before the first LOGIN_SUCCESS does a connect error mark the login as
                    // failed and notify listeners. After that, errors are only logged.
                    if (firstConnect) {

                        userModelInfo?.loginFailed()

                        onStateChange(LoginStateCallback.STATE_LOGIN_Failed, errMsg)
                    }
                }
            })

        dbSocketClient.registerEventListener(
            "reconnect_attempt",
            object : EventInterface(TAG) {

                override fun invoke(vararg obj: Any?) {

                    val reconnectTimes = obj[0] as Int

                    LogUtils.e("LOG_TYPE_CONNECT : ", "EVENT_RECONNECT_ATTEMPT: $reconnectTimes")

                    // The factory adjusts the next reconnect delay from the attempt count. This is
                    // skipped when no factory was given.
                    dbSocketFactory?.setReconnectDelayTimeByTimes(reconnectTimes)

                    // 首次重连 提示正在连接中
                    if (reconnectTimes == 1) {

                        // Only attempt 1 sends RECONNECTING, so listeners hear it once per
                        // reconnect cycle. Attempts 2 and 3, for example, are only logged.
                        dbSocketClient.notifyConnectionState(
                            Connect.CONNECTION_STATE_RECONNECTING,
                            Connect.CONNECTION_CHANGE_REASON_INTERRUPTED
                        )
                    }
                }

            })

        dbSocketClient.registerEventListener(
            DbSocketEvent.LOGIN_SUCCESS,
            object : EventInterface(TAG) {

                override fun invoke(vararg obj: Any?) {

                    // 登陆成功
                    userModelInfo?.loginSuccess()

                    // Resetting the counter restarts the count toward the sixth-attempt flag that
                    // run passes to startConnect.
                    autoConnectTimes = 0

                    // The first success reports STATE_LOGINED and clears firstConnect. Every later
                    // success reports STATE_RECONNECT_SUCCESS.
                    if (firstConnect) {

                        firstConnect = false

                        LogUtils.i("login_success")

                        onStateChange(LoginStateCallback.STATE_LOGINED)

                    } else {

                        LogUtils.i("reconnect_login_success")

                        onStateChange(LoginStateCallback.STATE_RECONNECT_SUCCESS)
                    }
                }

            })

        dbSocketClient.registerEventListener(
            DbSocketEvent.DISCONNECT_REASON,
            object : EventInterface(TAG) {
                override fun invoke(vararg obj: Any?) {
                    // This is kept for the next server-side disconnect event.
                    disconnectReason = obj[0] as String

                    LogUtils.i("disconnectReason", disconnectReason)

                }
            })
    }

    /**
     * 清除socket消息监听
     */
    private fun clearSocketEvent() {
        dbSocketClient.removeEventListenerByTag(TAG)

    }

    fun registerLoginStateListener(loginStateCallback: LoginStateCallback) {

        if (loginStateCallbackLists == null) {
            loginStateCallbackLists = ConcurrentLinkedQueue()
        }

        // The contains check keeps each callback at most once, so registering it again does
        // nothing.
        if (!loginStateCallbackLists!!.contains(loginStateCallback)) {

            loginStateCallbackLists!!.add(loginStateCallback)
        }
    }

    fun unRegisterLoginStateListener(loginStateCallback: LoginStateCallback) {

        if (loginStateCallbackLists != null) {

            if (loginStateCallbackLists!!.contains(loginStateCallback)) {

                loginStateCallbackLists!!.remove(loginStateCallback)
            }
        }
    }

    /**
     * 清除登录监听
     */
    private fun clearLoginStateListeners() {

        loginStateCallbackLists?.run {
            clear()
        }

    }

    /**
     * 释放类
     */
    fun release() {
        // 清除消息监听
        clearSocketEvent()
        clearLoginStateListeners()
    }

    fun onStateChange(state: Int, info: String = "") {

        loginStateCallbackLists ?: return

        // 后注册的监听先收到通知
        loginStateCallbackLists!!.reversed().forEach {

            it.onStateChange(state, info)
        }
    }

    // ============= 线程启动 start =================

    fun startReconnectThread() {

        startReconnectThread = true

        // This submits this object as a Runnable. A call made while the loop is running returns at
        // the hasStartCheckThread check in run.
        ThreadPoolManager.getInstance().execute(this)
    }

    fun stopReconnectThread() {

        // The loop sees this only after its current sleep ends, so it can take up to 30 seconds to
        // stop.
        startReconnectThread = false

        ThreadPoolManager.getInstance().remove(this)
    }

    /**
     * 线程：定时检测并自动重连
     */
    override fun run() {

        if (hasStartCheckThread) {

            return
        }

        hasStartCheckThread = true

        // Each pass checks the state immediately and then sleeps, so the first check runs as soon
        // as the thread starts.
        while (startReconnectThread) {

            if (needConnect() && userModelInfo != null) {

                val userInfo = userModelInfo!!.userInfo

                if (userInfo != null && !EmptyUtils.isEmpty(userInfo.uid)) {

                    // Each attempt without a LOGIN_SUCCESS increments the counter. For attempts 1
                    // to 5 the second argument is false, and from the sixth onward (6 >= 6) it is
                    // true until a success resets it to 0.
                    autoConnectTimes++

                    dbSocketClient.startConnect(
                        userInfo.uid!!,
                        autoConnectTimes >= AUTO_CONNECT_TIME
                    )
                }
            }

            Thread.sleep(RECONNECT_TIME_DELAY)
        }
    }

    /**
     * 登录失败或登录断开时需要重连
     */
    private fun needConnect(): Boolean {

        if (userModelInfo == null) return false

        // Only a failed or disconnected login triggers a reconnect. A successful or
        // not-yet-started login leaves the loop idle.
        if (userModelInfo!!.isLoginFailed || userModelInfo!!.isLoginDisconnect) return true

        return false
    }

    // ============= 线程启动 end =================

    /**
     * 开始连接
     */
    fun startConnect(uid: String): Boolean {

        // Returns false when there is no user model; otherwise the result comes from
        // UserModel.startLogin.
        return if (userModelInfo == null) false else userModelInfo!!.startLogin(uid)

    }

    // ================== socket监听 end ================
}
