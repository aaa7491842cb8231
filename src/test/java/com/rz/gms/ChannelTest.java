/*
 * Checks channel behaviour against the server from StandInTest: members listed after joins,
 * refused joins, message delivery, leave and release, rejoin after a reconnect, and membership
 * pushes. The assertions expect call to return "ok" for a void success, the result for any other
 * success, and the error code on failure. Channels of different clients share a channel id to meet
 * on the server.
 */
package com.rz.gms;

import static com.rz.gms.callback.LoginStateCallback.STATE_RECONNECT_SUCCESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.rz.gms.channel.GMSChannel;
import com.rz.gms.client.impl.GMSClientImplLoginState;
import com.rz.gms.connect.bean.GMSMessage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class ChannelTest extends StandInTest {

    @Test
    public void joinedMembersAreListed() throws Exception {
        GMSChannel first = loggedIn("u1", new Events()).createChannel("c1", new Events());
        GMSChannel second = loggedIn("u2", new Events()).createChannel("c1", new Events());
        assertEquals("ok", call(first::join));
        // getSTATE_JOINED is the Java getter for the channel's Kotlin property.
        assertEquals(first.getSTATE_JOINED(), first.getChannelState());
        assertEquals("ok", call(second::join));
        // Compared as sets, since the member order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("u1", "u2")), new HashSet<>((List<?>) call(first::getChannelMembers)));
    }

    @Test
    public void joinIsRefusedWhenNotLoggedInAlreadyJoinedOrOverTheLimit() throws Exception {
        GMSClientImplLoginState offline = new GMSClientImplLoginState(context(), configUrl(), null);
        // A client that never logged in is expected to get -2 on join.
        assertEquals(-2, call(offline.createChannel("c1", new Events())::join));
        GMSClientImplLoginState client = loggedIn("u1", new Events());
        GMSChannel channel = client.createChannel("c1", new Events());
        call(channel::join);
        // Joining the same channel twice is expected to give -4.
        assertEquals(-4, call(channel::join));
        call(client.createChannel("c2", new Events())::join);
        // c1 and c2 are already joined, so the third channel, c3, is expected to get -3.
        assertEquals(-3, call(client.createChannel("c3", new Events())::join));
    }

    @Test
    public void messageReachesTheOtherMembers() throws Exception {
        GMSChannel first = loggedIn("u1", new Events()).createChannel("c1", new Events());
        Events events = new Events();
        // u2 joins first, so its listener is registered before u1 sends.
        call(loggedIn("u2", new Events()).createChannel("c1", events)::join);
        call(first::join);
        assertEquals("ok", call(callback -> first.sendMessage(new GMSMessage("hello"), callback)));
        // Waits until u2's listener records the message from u1.
        events.await("message u1 hello");
    }

    @Test
    public void leaveAndReleaseDropTheChannel() throws Exception {
        GMSClientImplLoginState client = loggedIn("u1", new Events());
        GMSChannel channel = client.createChannel("c1", new Events());
        // Leaving a channel that was never joined is expected to give -3.
        assertEquals(-3, call(channel::leave));
        call(channel::join);
        assertEquals("ok", call(channel::leave));
        assertEquals(channel.getSTATE_IDEL(), channel.getChannelState());
        GMSChannel joined = client.createChannel("c2", new Events());
        call(joined::join);
        joined.release();
        // c3 is released without ever joining.
        client.createChannel("c3", new Events()).release();
        channel.release();
        // Polls for up to five seconds (50 × 100 ms) until every released channel is gone from the
        // list.
        for (int i = 0; i < 50 && !client.getGmsChannelsList().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(client.getGmsChannelsList().isEmpty());
        // Sending on a released channel is expected to give -3.
        assertEquals(-3, call(callback -> joined.sendMessage(new GMSMessage("x"), callback)));
    }

    @Test
    public void rejoinsWhenTheLoginComesBack() throws Exception {
        Events events = new Events();
        GMSChannel channel = loggedIn("u1", events).createChannel("c1", new Events());
        call(channel::join);
        server.stopSocket();
        // The connection event shows that the drop was noticed before the state is checked.
        events.await("connection ");
        assertNotEquals(channel.getSTATE_JOINED(), channel.getChannelState());
        server.startSocket();
        // Waits longer here, because the reconnect has to pass through the restarted server.
        events.await("state " + STATE_RECONNECT_SUCCESS + " ", 20);
        // u1 being listed again shows that the rejoin reached the server.
        assertEquals(Arrays.asList("u1"), call(channel::getChannelMembers));
        assertEquals(channel.getSTATE_JOINED(), channel.getChannelState());
    }

    @Test
    public void memberChangesArePushedToTheOthers() throws Exception {
        Events events = new Events();
        call(loggedIn("u1", new Events()).createChannel("c1", events)::join);
        GMSChannel second = loggedIn("u2", new Events()).createChannel("c1", new Events());
        call(second::join);
        // The first member's listener sees both the join and the new count of two.
        events.await("joined u2");
        events.await("count 2");
        call(second::leave);
        events.await("left u2");
        events.await("count 1");
    }
}
