/*
 * Builds and tunes one socket.io client socket for the tavern service. getSocketInstance creates
 * the socket and its options, and prepareConnect or reconnectAndUpdateQuery then writes a login
 * query into the socket's Manager before connecting. Server choice comes from
 * ConstantConfigure.configBean, rotating through the listed servers with a static index shared by
 * every instance. Several calls rewrite private Manager fields by reflection, so the options, URL
 * and query can change without building a new socket. All sockets share one OkHttpClient that is
 * installed when the class loads.
 */
package com.rz.gms.connect;

import com.rz.gms.bean.LoginParams;
import com.rz.gms.connect.config.ConstantConfigure;
import com.rz.gms.utils.LogUtils;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.client.Url;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DbSocketFactory {
    /**
     * Fallback used by getIOURL when no config is loaded or the configured URL fails to parse.
     */
    private static final String DEFAULT_IOURL_NET = "https://socket.example";
    private static final String DEFAULT_IOURL_DEV = "https://socket-dev.example:20081";
    private static final String DEFAULT_IOURL = "https://socket.example";

    private static final String ARGUMENTSTR = "app=%s&roomId=%s&token=%s";
    private static final String APP = "tavern";
    private Socket mSocket = null;
    private static final int TIME_OUT = 3000;
    private static final boolean ALLOWED_RECONNECT = true;
    /**
     * Not final: setReconnectDelayTimeByTimes overwrites it, and getSocketInstance reads the
     * latest value whenever it builds a socket.
     */
    private int RECONNECT_DELAY_TIME = 1000;
    public static final int RECONNECT_ATTEMPTS = Integer.MAX_VALUE;
    // 根据 ConfigBean 中配置的服务器列表是否启动循环重连
    private static boolean startAutoChange = false;
    // 轮流重连的服务器 index
    private static int urlIndex = -1;
    private LoginParams loginParams;
    private IO.Options sendopts;
    private static OkHttpClient okHttpClient;

    static {
        // Runs once when the class loads. One client, capped at 1000 requests in total and per
        // host, becomes the default for both the websocket transport and the HTTP calls of every
        // socket IO builds afterwards.
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(1000);
        dispatcher.setMaxRequestsPerHost(1000);
        okHttpClient = new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .build();
        // ws 共用
        IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
        // 轮询等 HTTP 请求也一起共用
        IO.setDefaultOkHttpCallFactory(okHttpClient);
    }

    /**
     * Lazily builds one socket per factory, using double-checked locking on Socket.class. It must
     * run before prepareConnect, which writes into the sendopts and the socket created here.
     */
    Socket getSocketInstance() throws Exception {
        if (mSocket == null) {
            synchronized (Socket.class) {
                if (mSocket == null) {
                    sendopts = new IO.Options();
                    // 每次都创建新的连接
                    sendopts.forceNew = true;
                    sendopts.timeout = TIME_OUT;
                    // 设置是否允许重连
                    sendopts.reconnection = ALLOWED_RECONNECT;
                    // 设置每次重连时间间隔, 默认1s ms
                    sendopts.reconnectionDelay = RECONNECT_DELAY_TIME;
                    // 总计重试次数
                    sendopts.reconnectionAttempts = RECONNECT_ATTEMPTS;
                    // 只启动 websocket 通道
                    sendopts.transports = new String[]{"websocket"};

                    // getIOURL advances the shared server index, so each newly built socket starts
                    // on the next configured server.
                    mSocket = IO.socket(getIOURL(), sendopts);
                }
            }
        }
        return mSocket;
    }

    /**
     * With servers configured, ++urlIndex % serverSize rotates through them. urlIndex starts at
     * -1, so with three servers successive calls pick 0, 1, 2, 0. Each call also refreshes
     * startAutoChange, which is true only for more than one server.
     */
    private String getIOURL() {
        String baseUrl;
        if (ConstantConfigure.configBean != null) {
            int serverSize = ConstantConfigure.configBean.data.tavernServers.size();
            // 根据配置文件中心的服务器数量决定是否开启轮流重连
            startAutoChange = serverSize > 1;
            baseUrl = ConstantConfigure.configBean.data.tavernServers.get(++urlIndex % serverSize);
            try {
                Url.parse(baseUrl);
                return baseUrl;
            } catch (URISyntaxException e) {
                return DEFAULT_IOURL_NET;
            }
        }
        return DEFAULT_IOURL_NET;
    }

    /**
     * Disconnects and drops the socket, so the next getSocketInstance builds a new one with fresh
     * options.
     */
    void release() {
        synchronized (Socket.class) {
            if (mSocket != null) {
                mSocket.disconnect();
                mSocket = null;
            }
        }
    }

    /**
     * Builds the JSON that becomes the token parameter, so loginParams must be set first. A
     * JSONException is printed, and the partly filled object is still returned.
     */
    private String createQuery() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", loginParams.getToken());
            jsonObject.put("userId", loginParams.getUid());
            jsonObject.put("timestamp", loginParams.getTimeStamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * The query is known only after the socket exists, so sendopts gets it and replaces the
     * Manager's private opts field by reflection. The result looks like
     * app=tavern&roomId=<appid>&token=<json>. A missing field or a null socket is logged and gives
     * false.
     */
    boolean prepareConnect(final LoginParams loginParams) {
        this.loginParams = loginParams;
        String queryStr = String.format(ARGUMENTSTR, APP, this.loginParams.getAppid(),
                createQuery());
        sendopts.query = queryStr;
        try {
            Class<Manager> clazz = Manager.class;
            Field field = clazz.getDeclaredField("opts");
            field.setAccessible(true);
            field.set(mSocket.io(), sendopts);
            return true;
        } catch (Exception e) {
            LogUtils.e("socket", "error: " + e.toString());
        }
        return false;
    }

    /**
     * Refreshes the query the same way as prepareConnect, then calls connect(), so the new token
     * and timestamp go out on this connection. Any exception is logged and gives false.
     */
    boolean reconnectAndUpdateQuery(final LoginParams loginParams) {
        this.loginParams = loginParams;
        try {
            String queryStr = String.format(ARGUMENTSTR, APP, this.loginParams.getAppid(),
                    createQuery());
            Class<Manager> clazz = Manager.class;
            Field field = clazz.getDeclaredField("opts");
            field.setAccessible(true);
            sendopts.query = queryStr;
            field.set(mSocket.io(), sendopts);
            mSocket.connect();
            return true;
        } catch (Exception e) {
            LogUtils.e("socket", "error: " + e.toString());
        }
        return false;
    }

    /**
     * Maps the attempt count to a delay: 1 gives 1000 ms, 2 gives 2000, 3 gives 4000, and any
     * other value, such as 0 or 7, gives 6000. Without a socket it does nothing.
     */
    void setReconnectDelayTimeByTimes(int reconnectTimes) {
        if (mSocket != null) {
            switch (reconnectTimes) {
                case 1:
                    // 1s
                    RECONNECT_DELAY_TIME = 1000;
                    break;
                case 2:
                    // 2s
                    RECONNECT_DELAY_TIME = 2000;
                    break;
                case 3:
                    // 4s
                    RECONNECT_DELAY_TIME = 4 * 1000;
                    break;
                default:
                    // 6s
                    RECONNECT_DELAY_TIME = 6 * 1000;
                    break;
            }
            mSocket.io().reconnectionDelay(RECONNECT_DELAY_TIME);
        }
    }

    /**
     * startAutoChange reflects the server count seen by the last getIOURL call. Both it and
     * urlIndex are static and shared by every factory.
     */
    void changeUrlAuto() {
        if (!startAutoChange) {
            return;
        }
        updateUrl();
    }

    /**
     * Takes the next URL from getIOURL and writes it into the Manager's private uri field, so
     * later connections target it without a new socket. Parse or reflection errors are only
     * logged.
     */
    void updateUrl() {
        String url = getIOURL();
        try {
            URI uri = new URI(url);
            URL parsedUrl = Url.parse(uri);
            URI parsedUri;
            try {
                parsedUri = parsedUrl.toURI();
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
            Class<Manager> clazz = Manager.class;
            Field field = clazz.getDeclaredField("uri");
            field.setAccessible(true);
            field.set(mSocket.io(), parsedUri);
        } catch (Exception e) {
            LogUtils.e("socket", "error: " + e.toString());
        }

    }

}
