/*
 * Checks login outcomes through the login and connection events recorded by Events. The outcomes
 * are: a second login of the same uid kicking off the first, a refused login, a missing socket
 * server, an unreadable config, reconnecting after the server returns, and the kicked client
 * logging in again. The expected strings have the forms "state <code> <info>" and "connection
 * <state> <reason>".
 */
package com.rz.gms;

import static com.rz.gms.callback.LoginStateCallback.STATE_DISCONNECT;
import static com.rz.gms.callback.LoginStateCallback.STATE_LOGIN_Failed;
import static com.rz.gms.callback.LoginStateCallback.STATE_RECONNECT_SUCCESS;

import com.rz.gms.client.impl.GMSClientImplLoginState;
import com.rz.gms.connect.Connect;

import org.junit.Test;

public class LoginTest extends StandInTest {

    @Test
    public void secondLoginOfSameUserKicksOffTheFirst() throws Exception {
        Events first = new Events();
        loggedIn("u1", first);
        // The second login of u1 makes the server drop the first session.
        loggedIn("u1", new Events());
        // The first client is expected to report STATE_DISCONNECT with the info KickOff.
        first.await("state " + STATE_DISCONNECT + " KickOff");
    }

    @Test
    public void refusedLoginIsDisconnectedWithItsReason() throws Exception {
        Events events = new Events();
        // With this token, the server is expected to refuse the login and give InvalidArgument as
        // the reason.
        login("u1", "", events);
        events.await("state " + STATE_DISCONNECT + " loginFail: InvalidArgument");
    }

    @Test
    public void missingSocketServerFailsTheLogin() throws Exception {
        // The config still loads, but the socket server is gone, so the login itself fails.
        server.stopSocket();
        Events events = new Events();
        login("u1", "t", events);
        events.await("state " + STATE_LOGIN_Failed + " ");
    }

    @Test
    public void unreadableConfigFailsTheLogin() throws Exception {
        Events events = new Events();
        // Nothing answers at this port, so the config read fails and login passes its description
        // to the listener.
        GMSClientImplLoginState client = new GMSClientImplLoginState(context(), "http://127.0.0.1:" + freePort(), null);
        client.registerLoginStateListener(events);
        client.login(params("u1", "t"));
        events.await("state " + STATE_LOGIN_Failed + " read fail");
    }

    @Test
    public void reconnectsWhenTheServerComesBack() throws Exception {
        Events events = new Events();
        loggedIn("u1", events);
        server.stopSocket();
        // Expects the reconnecting state with the interrupted reason from Connect.
        events.await("connection " + Connect.CONNECTION_STATE_RECONNECTING + " " + Connect.CONNECTION_CHANGE_REASON_INTERRUPTED);
        server.startSocket();
        events.await("state " + STATE_RECONNECT_SUCCESS + " ", 20);
    }

    @Test
    public void reconnectThreadLogsInAgainAfterKickOff() throws Exception {
        Events first = new Events();
        loggedIn("u1", first);
        GMSClientImplLoginState second = loggedIn("u1", new Events());
        first.await("state " + STATE_DISCONNECT + " KickOff");
        // Logging out the second client frees u1, so the first client's reconnect thread can log
        // in again within the longer wait.
        second.logout();
        first.await("state " + STATE_RECONNECT_SUCCESS + " ", 40);
    }
}
