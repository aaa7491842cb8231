/*
 * Base class for tests that run a real client against a StandInServer. Before each test it picks
 * two free loopback ports and starts the server with its config HTTP endpoint on one and its
 * socket endpoint on the other; after each test it stops the server. The helpers build a client
 * context in a fresh temporary directory, point the client at the config URL and log in. One
 * Events recorder is handed to the client's constructor and also registered as its login-state
 * listener. Events turns each callback into a line of text in a queue, and await reads that queue
 * until a matching line arrives.
 */
package com.rz.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.rz.gms.bean.LoginParams;
import com.rz.gms.callback.LoginStateCallback;
import com.rz.gms.channel.GMSChannelListener;
import com.rz.gms.channel.bean.GMSChannelAttribute;
import com.rz.gms.channel.bean.GMSChannelMember;
import com.rz.gms.client.impl.GMSClientImplLoginState;
import com.rz.gms.connect.DbSocketClientListener;
import com.rz.gms.connect.bean.GMSMessage;
import com.rz.gms.stub.StandInServer;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the stand-in server on free loopback ports for each test, and records what clients hear.
 */
public abstract class StandInTest {
    /**
     * Both ports are chosen again for every test, so one test never reuses another test's server.
     */
    protected int configPort;
    protected int socketPort;
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        configPort = freePort();
        socketPort = freePort();
        server = new StandInServer(configPort, socketPort);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Binding to port 0 lets the operating system pick an unused port; the socket is closed again
     * before the number is returned, so the server can bind it.
     */
    protected static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    protected GMSSdkContext context() throws Exception {
        // Each call creates a new directory with the prefix "gms".
        return new GMSSdkContext(Files.createTempDirectory("gms").toString());
    }

    protected String configUrl() {
        return "http://127.0.0.1:" + configPort;
    }

    protected static LoginParams params(String uid, String token) {
        return new LoginParams("app1", uid, token, System.currentTimeMillis());
    }

    /**
     * Returns as soon as login has been started; its outcome arrives later as events.
     */
    protected GMSClientImplLoginState login(String uid, String token, Events events) throws Exception {
        GMSClientImplLoginState client = new GMSClientImplLoginState(context(), configUrl(), events);
        client.registerLoginStateListener(events);
        client.login(params(uid, token));
        return client;
    }

    protected GMSClientImplLoginState loggedIn(String uid, Events events) throws Exception {
        GMSClientImplLoginState client = login(uid, "t-" + uid, events);
        // The trailing space makes the prefix match one state exactly: if the state were 1, "state
        // 12 ..." would not match "state 1 ".
        events.await("state " + LoginStateCallback.STATE_LOGINED + " ");
        return client;
    }

    /**
     * Runs a call with a callback: its value on success ("ok" for none), its error code on failure.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected static Object call(Consumer<ResultCallback> op) throws Exception {
        // The future is completed by whichever callback fires first. A null success value becomes
        // "ok", so a test can assert on one value for both outcomes. get throws TimeoutException
        // if neither callback fires within 10 seconds.
        CompletableFuture<Object> result = new CompletableFuture<>();
        op.accept(new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                result.complete(o == null ? "ok" : o);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                result.complete(errorInfo.getCode());
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    protected static class Events implements LoginStateCallback, DbSocketClientListener, GMSChannelListener {
        /**
         * Unbounded, so callbacks arriving on any thread never block while adding.
         */
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        @Override
        public void onStateChange(int state, String info) {
            queue.add("state " + state + " " + info);
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            queue.add("connection " + state + " " + reason);
        }

        @Override
        public void onMemberJoined(GMSChannelMember member) {
            queue.add("joined " + member.getUserId());
        }

        @Override
        public void onMemberLeft(GMSChannelMember member) {
            queue.add("left " + member.getUserId());
        }

        @Override
        public void onMessageReceived(GMSMessage message, GMSChannelMember member) {
            queue.add("message " + member.getUserId() + " " + message.getText());
        }

        @Override
        public void onAttributesUpdated(List<GMSChannelAttribute> attrList) {
            // Written with the list's own toString.
            queue.add("attributes " + attrList);
        }

        @Override
        public void onMemberCountUpdated(int count) {
            queue.add("count " + count);
        }

        /**
         * Waits for an event that is or starts with expected, passing over the others.
         */
        public void await(String expected) throws InterruptedException {
            await(expected, 10);
        }

        public void await(String expected, int seconds) throws InterruptedException {
            // The deadline is fixed once, so time spent reading non-matching events counts against
            // the timeout.
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
            String event;
            // Events that do not match are removed for good. For example, with "connection 1 0"
            // queued before "state 2 ok", await("state 2") drops the first line and returns on the
            // second, and a later await cannot see the dropped line.
            while ((event = queue.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS)) != null) {
                if (event.startsWith(expected)) {
                    return;
                }
            }
            // Reached when poll returns null at the deadline; fail throws an AssertionError that
            // ends the test.
            fail("no event " + expected);
        }
    }
}
