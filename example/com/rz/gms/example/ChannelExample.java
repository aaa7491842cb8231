/*
 * Logs two users in, puts both in one channel, sends one message and prints what arrives, then
 * lists members, leaves, releases and logs out, strictly in that order. The login helper blocks
 * until the first login state arrives. The await helper turns each callback-style SDK call into a
 * blocking wait of at most ten seconds and throws when onFailure arrives. Both Printer listeners
 * share one future, so the first onMessageReceived on either side sets the printed text.
 */
package com.rz.gms.example;

import com.rz.gms.ErrorInfo;
import com.rz.gms.GMSSdkContext;
import com.rz.gms.ResultCallback;
import com.rz.gms.bean.LoginParams;
import com.rz.gms.callback.LoginStateCallback;
import com.rz.gms.channel.GMSChannel;
import com.rz.gms.channel.GMSChannelListener;
import com.rz.gms.channel.bean.GMSChannelAttribute;
import com.rz.gms.channel.bean.GMSChannelMember;
import com.rz.gms.client.impl.GMSClientImplLoginState;
import com.rz.gms.connect.bean.GMSMessage;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Logs in two users against a running config server, has both join channel "lobby", sends a
 * message from the first and prints what the second hears. Arguments: configUrl user1 user2.
 */
public class ChannelExample {
    /**
     * Expects args[0] to be the config URL and args[1] and args[2] to be the user ids; fewer than
     * three arguments throws ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {
        GMSClientImplLoginState first = login(args[0], args[1]);
        GMSClientImplLoginState second = login(args[0], args[2]);
        // Shared by both listeners. complete() is a no-op once the future is done, so later
        // messages are dropped.
        CompletableFuture<String> received = new CompletableFuture<>();
        GMSChannel firstChannel = first.createChannel("lobby", new Printer(args[1], received));
        GMSChannel secondChannel = second.createChannel("lobby", new Printer(args[2], received));
        // Both join acks are awaited before the send, so the second user has joined before the
        // message goes out.
        await(firstChannel::join);
        await(secondChannel::join);
        // The type witness fixes T, since an implicitly typed lambda gives the compiler nothing to
        // infer it from.
        ChannelExample.<Void>await(callback -> firstChannel.sendMessage(new GMSMessage("hello from " + args[1]), callback));
        // Throws TimeoutException if no listener has received a message within ten seconds.
        System.out.println(args[2] + " received: " + received.get(10, TimeUnit.SECONDS));
        System.out.println("members: " + await(secondChannel::getChannelMembers));
        await(firstChannel::leave);
        await(secondChannel::leave);
        firstChannel.release();
        secondChannel.release();
        first.logout();
        second.logout();
        // Ends the JVM at once instead of waiting for any non-daemon threads still running.
        System.exit(0);
    }

    /**
     * Each client gets its own temporary config directory, so the clients share no cached config
     * file. The token is derived from the uid and the timestamp is the current time.
     */
    private static GMSClientImplLoginState login(String configUrl, String uid) throws Exception {
        GMSClientImplLoginState client = new GMSClientImplLoginState(
                new GMSSdkContext(Files.createTempDirectory("gms").toString()), configUrl, null);
        CompletableFuture<Integer> state = new CompletableFuture<>();
        // Registered before login() so the first state change cannot be missed; later states leave
        // the completed future unchanged.
        client.registerLoginStateListener((s, info) -> state.complete(s));
        client.login(new LoginParams("example", uid, "token-" + uid, System.currentTimeMillis()));
        // Any first state other than STATE_LOGINED, such as STATE_LOGIN_Failed, counts as failure;
        // no state within ten seconds throws TimeoutException.
        if (state.get(10, TimeUnit.SECONDS) != LoginStateCallback.STATE_LOGINED) {
            throw new IllegalStateException(uid + " could not log in");
        }
        return client;
    }

    /**
     * The shape of every channel method that takes only a result callback, so method references
     * like firstChannel::join fit it.
     */
    private interface Call<T> {
        void run(ResultCallback<T> callback);
    }

    /**
     * Blocks for at most ten seconds. On failure, get() throws an ExecutionException wrapping an
     * IllegalStateException whose message is the code and the description, e.g. "-3 joinChannel".
     */
    private static <T> T await(Call<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        call.run(new ResultCallback<T>() {
            @Override
            public void onSuccess(T t) {
                result.complete(t);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                result.completeExceptionally(new IllegalStateException(errorInfo.getCode() + " " + errorInfo.getDesc()));
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    /**
     * Prints membership, count and attribute pushes with the owning uid as prefix; messages go
     * only to the shared future.
     */
    private static class Printer implements GMSChannelListener {
        private final String uid;
        private final CompletableFuture<String> received;

        Printer(String uid, CompletableFuture<String> received) {
            this.uid = uid;
            this.received = received;
        }

        @Override
        public void onMemberJoined(GMSChannelMember member) {
            System.out.println(uid + ": " + member.getUserId() + " joined");
        }

        @Override
        public void onMemberLeft(GMSChannelMember member) {
            System.out.println(uid + ": " + member.getUserId() + " left");
        }

        @Override
        public void onMessageReceived(GMSMessage gmsMessage, GMSChannelMember member) {
            received.complete(gmsMessage.getText() + " (from " + member.getUserId() + ")");
        }

        @Override
        public void onAttributesUpdated(List<GMSChannelAttribute> attrList) {
            System.out.println(uid + ": attributes " + attrList);
        }

        @Override
        public void onMemberCountUpdated(int count) {
            System.out.println(uid + ": " + count + " members");
        }
    }
}
