package com.rz.gms.stub;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.BroadcastOperations;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rz.gms.connect.DbSocketEvent;
import com.rz.gms.constant.LoginStateConstant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the config server and the tavern socket server, for tests and tries on this
 * machine: the config answer lists the socket server, which checks logins, kicks off a second
 * login of a user and keeps channels per app. Not the real servers.
 */
public class StandInServer {
    private final int socketPort;
    private final HttpServer configServer;
    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, SocketIOClient> users = new ConcurrentHashMap<>();
    private SocketIOServer socketServer;

    public StandInServer(int configPort, int socketPort) throws IOException {
        this.socketPort = socketPort;
        configServer = HttpServer.create(new InetSocketAddress("127.0.0.1", configPort), 0);
        configServer.createContext("/config/api/v1/gms-server", this::config);
        configServer.start();
        startSocket();
    }

    private void config(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String body = query != null && query.matches("(.*&)?appId=[^&]+.*")
                ? "{\"code\":200,\"data\":{\"tavernServers\":[\"http://127.0.0.1:" + socketPort + "\"]}}"
                : "{\"code\":400}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public void startSocket() {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort);
        config.getSocketConfig().setReuseAddress(true);
        socketServer = new SocketIOServer(config);
        users.clear();
        socketServer.addConnectListener(this::login);
        socketServer.addDisconnectListener(client -> {
            users.remove(client.get("app") + "/" + client.get("uid"), client);
            for (String room : client.getAllRooms()) {
                if (!room.isEmpty()) {
                    leave(client, room);
                }
            }
        });
        on(DbSocketEvent.JOIN_CHANNEL, (client, room, channelId, data, ack) -> {
            client.joinRoom(room);
            ack.sendAckData(0);
            memberChange(client, room, DbSocketEvent.MEMBER_JOINED);
        });
        on(DbSocketEvent.LEAVE_CHANNEL, (client, room, channelId, data, ack) -> {
            leave(client, room);
            ack.sendAckData(0);
        });
        on(DbSocketEvent.CHANNEL_MESSAGE, (client, room, channelId, data, ack) -> {
            ack.sendAckData(0);
            socketServer.getRoomOperations(room).sendEvent(DbSocketEvent.CHANNEL_MESSAGE, client,
                    Map.of("channelId", channelId, "userId", client.get("uid"), "text", String.valueOf(data.get("text"))));
        });
        on(DbSocketEvent.CHANNEL_MEMBERS, (client, room, channelId, data, ack) -> {
            List<Object> members = new ArrayList<>();
            socketServer.getRoomOperations(room).getClients().forEach(member -> members.add(member.get("uid")));
            ack.sendAckData(0, members);
        });
        socketServer.start();
    }

    public void stopSocket() {
        socketServer.stop();
    }

    public void stop() {
        stopSocket();
        configServer.stop(0);
    }

    /**
     * Checks the login query (app, roomId, token) and answers LOGIN_SUCCESS, or the reason and a disconnect.
     */
    private void login(SocketIOClient client) {
        HandshakeData handshake = client.getHandshakeData();
        String app = handshake.getSingleUrlParam("roomId");
        if (app == null || app.isEmpty()) {
            refuse(client, LoginStateConstant.STATE_SERVER_TOKEN_InvalidAppid_REASON);
            return;
        }
        String uid;
        try {
            JsonNode token = mapper.readTree(handshake.getSingleUrlParam("token"));
            uid = token.path("userId").asText("");
            if (uid.isEmpty() || token.path("token").asText("").isEmpty()) {
                uid = null;
            }
        } catch (Exception e) {
            uid = null;
        }
        if (uid == null) {
            refuse(client, LoginStateConstant.STATE_SERVER_TOKEN_InvalArgs_REASON);
            return;
        }
        client.set("app", app);
        client.set("uid", uid);
        SocketIOClient old = users.put(app + "/" + uid, client);
        if (old != null) {
            refuse(old, LoginStateConstant.STATE_KICK_OFF_REASON);
        }
        client.sendEvent(DbSocketEvent.LOGIN_SUCCESS);
    }

    private void refuse(SocketIOClient client, String reason) {
        client.sendEvent(DbSocketEvent.DISCONNECT_REASON, reason);
        client.disconnect();
    }

    private interface ChannelHandler {
        void handle(SocketIOClient client, String room, String channelId, Map<?, ?> data, AckRequest ack);
    }

    /**
     * A channel request: a join from a member is answered -4, any other request from a non-member -3.
     */
    private void on(String event, ChannelHandler handler) {
        socketServer.addEventListener(event, Map.class, (client, data, ack) -> {
            String channelId = String.valueOf(data.get("channelId"));
            String room = client.get("app") + "/" + channelId;
            boolean member = client.getAllRooms().contains(room);
            if (member == event.equals(DbSocketEvent.JOIN_CHANNEL)) {
                ack.sendAckData(member ? -4 : -3);
                return;
            }
            handler.handle(client, room, channelId, data, ack);
        });
    }

    private void leave(SocketIOClient client, String room) {
        client.leaveRoom(room);
        memberChange(client, room, DbSocketEvent.MEMBER_LEFT);
    }

    /**
     * Tells the channel's other members who joined or left, and how many they are now.
     */
    private void memberChange(SocketIOClient client, String room, String event) {
        String channelId = room.substring(room.indexOf('/') + 1);
        BroadcastOperations others = socketServer.getRoomOperations(room);
        others.sendEvent(event, client, Map.of("channelId", channelId, "userId", client.get("uid")));
        others.sendEvent(DbSocketEvent.MEMBER_COUNT, client, Map.of("channelId", channelId, "count", others.getClients().size()));
    }

    public static void main(String[] args) throws Exception {
        new StandInServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("stand-in: config on 127.0.0.1:" + args[0] + ", socket on 127.0.0.1:" + args[1]);
        Thread.currentThread().join();
    }
}
