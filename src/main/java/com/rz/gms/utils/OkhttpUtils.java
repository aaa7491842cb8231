/*
 * A singleton around one OkHttp client that offers a single asynchronous GET. The GET reports
 * either the response body as a String or an exception.
 */
package com.rz.gms.utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkhttpUtils {
    private static final OkhttpUtils instance = new OkhttpUtils();
    /**
     * A single client is reused by all calls, so they share its connection pool and threads.
     */
    private final OkHttpClient client = new OkHttpClient();

    public interface ResultCallback {
        /**
         * object is the response body as a String.
         */
        void onSuccess(Object object);

        void onFail(Exception e);
    }

    public static OkhttpUtils getInstance() {
        return instance;
    }

    /**
     * Asynchronous GET: the body of a successful answer goes to onSuccess, anything else to onFail.
     */
    public void get(String url, final ResultCallback callback) {
        // enqueue returns at once; the callback later runs on an OkHttp thread, not on the
        // caller's.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFail(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        callback.onSuccess(response.body().string());
                    } else {
                        // Any non-2xx answer becomes a failure, e.g. a 404 gives IOException("HTTP
                        // 404").
                        callback.onFail(new IOException("HTTP " + response.code()));
                    }
                } finally {
                    // Closes the response even if the callback throws, which releases the
                    // connection.
                    response.close();
                }
            }
        });
    }
}
