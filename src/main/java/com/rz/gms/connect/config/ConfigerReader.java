/*
 * Loads the server configuration that lists the tavern socket servers. When the network is
 * available, it fetches the configuration over HTTP and races that request against a 3000 ms
 * timer. Whichever finishes first decides the outcome. A valid reply is cached to a file, and the
 * timer, a failed request or an invalid body all fall back to that cached file. Any accepted
 * configuration is published to ConstantConfigure.configBean, and the caller's ResultCallback is
 * told success or failure.
 */
package com.rz.gms.connect.config;

import com.rz.gms.BuildConfig;
import com.rz.gms.ErrorInfo;
import com.rz.gms.GMSSdkContext;
import com.rz.gms.ResultCallback;
import com.rz.gms.bean.LoginParams;
import com.rz.gms.invite.timer.Timers;
import com.rz.gms.utils.EmptyUtils;
import com.rz.gms.utils.FileUtil;
import com.rz.gms.utils.JsonUtils;
import com.rz.gms.utils.LogUtils;
import com.rz.gms.utils.OkhttpUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConfigerReader {
    private static final int DB_DOMAIN_DEV = 0;
    private static final int DB_DOMAIN_NET = 1;

    private static final int CONFIGURE_REQUEST_TIMEOUT = 3000;

    private static final String DevDomainConfigFileName = "dev_verconfigfile";
    private static final String NetDomainconfigFileName = "net_verconfigfile";

    private static final String BASE_URL_NET = "https://config.example";
    private static final String BASE_URL_DEV = "https://config-dev.example";

    private static final boolean SHOW_LOG = BuildConfig.showConfigureLog;
    private static final String TAG = "ConfigerReader";

    private GMSSdkContext context;

    /**
     * Only assigned here, so the base URL and cache file name always resolve to their NET choices.
     */
    private int usedDBNetDomain = DB_DOMAIN_NET;
    /**
     * Set to true by whichever of server success, server failure or the timer finishes first. The
     * later ones see true and return, so the callback fires once per server attempt.
     */
    private final AtomicBoolean isReadFromServerFinishOrTimeout = new AtomicBoolean(false);

    private ResultCallback requestConfigCallback;

    private String configUrl;

    public void readConfigInfo(GMSSdkContext context, LoginParams loginParams, String configUrl,
            ResultCallback requestConfigCallback) {
        this.context = context;
        this.configUrl = configUrl;
        this.requestConfigCallback = requestConfigCallback;

        // Offline goes straight to the cached file. Online resets the race flag before scheduling
        // the timer and starting the request.
        if (context.checkNetWork()) {
            isReadFromServerFinishOrTimeout.set(false);
            // 超时时间到以后，readFromServer可能还没有finish，这时时间已到，直接读本地文件
            Timers.getInstance().postRunnableDelay(readFromServerTimeoutRunnable,
                    CONFIGURE_REQUEST_TIMEOUT);
            readFromServer(loginParams.getAppid());
        } else {
            readLocalConfig();
        }
    }

    private Runnable readFromServerTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isReadFromServerFinishOrTimeout.getAndSet(true)) {
                return;
            }
            log("readFromServer timeout");
            readLocalConfig();
        }
    };

    /**
     * Logs only when BuildConfig.showConfigureLog is true, and BuildConfig sets it to false.
     */
    private void log(String msg) {
        if (!SHOW_LOG) {
            return;
        }
        if (EmptyUtils.isEmpty(msg)) {
            return;
        }
        LogUtils.e(TAG, msg);
    }

    /**
     * A non-empty configUrl overrides the built-in base. For app id 42 the result is the base
     * followed by /config/api/v1/gms-server?appId=42.
     */
    private String getServerUrl(String appId) {
        StringBuffer sb = new StringBuffer();
        if (!EmptyUtils.isEmpty(configUrl)) {
            sb.append(configUrl);
        } else {
            sb.append(baseServerBaseUrl());
        }
        sb.append("/config/api/v1/gms-server").append("?").append("appId").append("=").append(appId);
        return sb.toString().trim();
    }

    private String baseServerBaseUrl() {
        switch (usedDBNetDomain) {
            case DB_DOMAIN_DEV:
                return BASE_URL_DEV;
            case DB_DOMAIN_NET:
                return BASE_URL_NET;
            default:
                return BASE_URL_NET;
        }
    }

    private void readFromServer(String appId) {
        String url = getServerUrl(appId);
        log("readFromServer：url:" + url);
        OkhttpUtils.getInstance().get(url, new OkhttpUtils.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                // Validation and caching happen before the race check. A valid reply that arrives
                // after the timeout therefore still updates configBean and the cached file for
                // later reads, but it does not call the callback again.
                String configContent = object.toString();
                boolean isValidConfig = setSocketIOUrl(configContent);
                if (isValidConfig) {
                    FileUtil.writeFile(context.getConfigDir(), getConfigFileName(),
                            configContent);
                }

                // 首先判断一次，防止readFromServerTimeoutRunnable或onFail在此onSuccess并发调用
                if (isReadFromServerFinishOrTimeout.getAndSet(true)) {
                    return;
                }
                if (isValidConfig) {
                    requestConfigCallback.onSuccess(null);
                } else {
                    log("readFromServer invalid body: " + configContent);
                    readLocalConfig();
                }
            }

            @Override
            public void onFail(Exception e) {
                // 首先判断一次，防止readFromServerTimeoutRunnable或onSuccess在此onFail并发调用
                if (isReadFromServerFinishOrTimeout.getAndSet(true)) {
                    return;
                }
                log("readFromServer onFail:" + e.getMessage());
                readLocalConfig();
            }
        });
    }

    /**
     * Used when offline, on timeout, on server failure and on an invalid server body. A missing
     * file reports -1 "read fail", and content that setSocketIOUrl rejects reports -1 with another
     * message.
     */
    private void readLocalConfig() {
        File file = new File(getLocalConfigPath());
        if (!file.exists()) {
            log("readLocalConfig file not exists");
            requestConfigCallback.onFailure(new ErrorInfo(-1, "read fail"));
            return;
        }

        String localConfigContent = FileUtil.readFile(context.getConfigDir(),
                getConfigFileName());
        log("readLocalConfig: " + localConfigContent);
        boolean isSetSocketIpUrlRet = setSocketIOUrl(localConfigContent);
        if (isSetSocketIpUrlRet) {
            requestConfigCallback.onSuccess(null);
        } else {
            requestConfigCallback.onFailure(new ErrorInfo(-1, "set socket io url fail"));
        }
    }

    private String getConfigFileName() {
        return usedDBNetDomain == DB_DOMAIN_NET ? NetDomainconfigFileName :
                DevDomainConfigFileName;
    }

    private String getLocalConfigPath() {
        return context.getConfigDir() + getConfigFileName();
    }

    /**
     * Accepts only code 200 with a non-empty tavernServers list, and publishes the bean where
     * DbSocketFactory.getIOURL reads it. Empty or unparseable content returns false and leaves the
     * previous bean in place.
     */
    private boolean setSocketIOUrl(String configContent) {
        if (EmptyUtils.isEmpty(configContent)) {
            return false;
        }

        ConfigBean configBean = JsonUtils.GsonToBean(configContent, ConfigBean.class);
        if (configBean == null) {
            return false;
        }

        if (configBean.code == 200 && configBean.data != null
                && configBean.data.tavernServers != null
                && configBean.data.tavernServers.size() > 0) {
            ConstantConfigure.configBean = configBean;
            log("setSocketIOUrl success, configContent:" + configContent);
            return true;
        } else {
            return false;
        }
    }
}
