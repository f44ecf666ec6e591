package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the cloud's WebSocket gateway, which can't be had here: a WebSocket server on
 * 127.0.0.1 that speaks the frames of ACSocketManager (JSON with name, seqId, subDomain, the
 * signature fields and payload: "loginWithSign", "heartbeat", "subscribe" / "unSubscribe" of a
 * topic {type, key: deviceId}) and of ACPushManager (the same with name and seqId in "header" and
 * the signature in "verifySign": "loginWithSign", "heartbeat", "watch" / "unwatch" of {className,
 * primaryKey, opType}). Every frame but a heartbeat must be signed by a signed-in user, checked as
 * the cloud checks requests. A reply has the frame's name and seqId and errCode (0, or the error
 * with errMsg). Pushed: "deviceData" {type, key, value} with a plug's running state to the
 * subscribers of its "zc-property" topic when it switches, and {"online"} to those of its
 * "zc-status" topic when its link comes up or goes down, and the value now on subscribing;
 * "data" {className, opType, data: the running state} to the watchers of PLUG_CLASS whose
 * primaryKey names the plug's physicalDeviceId. In memory only.
 */
public class StandInGateway extends WebSocketServer {
    /** The class of the plugs' running states; a watch's primaryKey is {"physicalDeviceId"}. */
    public static final String PLUG_CLASS = "plug";
    private static final String PROPERTY = "zc-property";
    private static final String STATUS = "zc-status";

    private record Topic(String subDomain, String type, long deviceId, StandInPlug plug) {
    }

    private static class Session {
        final Set<Topic> topics = new HashSet<Topic>();
        /** {className, primaryKey} to the watch as sent. */
        final Map<JsonObject, JsonObject> watches = new HashMap<JsonObject, JsonObject>();
    }

    private final StandInCloud cloud;
    private final int port;
    private final Map<WebSocket, Session> sessions = new HashMap<WebSocket, Session>();

    public StandInGateway(StandInCloud cloud, int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.cloud = cloud;
        this.port = port;
    }

    /**
     * Starts serving and returns once the port takes connections (run() binds it on its own
     * thread).
     */
    @Override
    public void start() {
        super.start();
        for (long end = System.currentTimeMillis() + 5000; ; ) {
            try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException(e);
                }
                LockSupport.parkNanos(5000000);
            }
        }
    }

    /**
     * Stops serving and frees the port: 1.3.0's stop() leaves its selector open, and the closed
     * server channel stays bound until the selector is closed too.
     */
    @Override
    public void stop() {
        // 1.3.0's stop() closes the connections while holding their set, which deadlocks with a
        // close under way on the selector thread: close them first and let them go
        List<WebSocket> open;
        synchronized (connections()) {
            open = new ArrayList<WebSocket>(connections());
        }
        for (WebSocket conn : open) {
            conn.close(CloseFrame.GOING_AWAY);
        }
        for (long end = System.currentTimeMillis() + 2000; !connections().isEmpty() && System.currentTimeMillis() < end; ) {
            LockSupport.parkNanos(5000000);
        }
        try {
            stop(0);
            Field selector = WebSocketServer.class.getDeclaredField("selector");
            selector.setAccessible(true);
            ((Selector) selector.get(this)).close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Pushes the plug's running state to its property subscribers and watchers; called when the
     * plug switches.
     */
    public void pushState(StandInPlug plug) {
        push(plug, PROPERTY);
    }

    /**
     * The plug's link to the cloud comes up or goes down: sets its online flag and pushes it to
     * its status subscribers.
     */
    public void setOnline(StandInPlug plug, boolean online) {
        plug.online = online;
        push(plug, STATUS);
    }

    private void push(StandInPlug plug, String type) {
        synchronized (sessions) {
            for (Map.Entry<WebSocket, Session> session : sessions.entrySet()) {
                for (Topic topic : session.getValue().topics) {
                    if (topic.plug() == plug && topic.type().equals(type)) {
                        send(session.getKey(), deviceData(topic));
                    }
                }
                for (JsonObject watch : session.getValue().watches.values()) {
                    if (type.equals(PROPERTY) && plug.physicalDeviceId.equals(string(watch.getAsJsonObject("primaryKey"), "physicalDeviceId"))) {
                        JsonObject data = new JsonObject();
                        data.add("className", watch.get("className"));
                        data.add("opType", watch.get("opType"));
                        data.add("data", StandInDataStore.state(plug));
                        send(session.getKey(), frame("data", data));
                    }
                }
            }
        }
    }

    private static String deviceData(Topic topic) {
        JsonObject value = new JsonObject();
        if (topic.type().equals(STATUS)) {
            value.addProperty("online", topic.plug().online);
        } else {
            value = StandInDataStore.state(topic.plug());
        }
        JsonObject data = new JsonObject();
        data.addProperty("type", topic.type());
        data.addProperty("key", String.valueOf(topic.deviceId()));
        data.add("value", value);
        JsonObject frame = new JsonObject();
        frame.addProperty("name", "deviceData");
        frame.addProperty("subDomain", topic.subDomain());
        frame.add("payload", data);
        return frame.toString();
    }

    private static String frame(String name, JsonObject payload) {
        JsonObject frame = new JsonObject();
        frame.addProperty("name", name);
        frame.add("payload", payload);
        return frame.toString();
    }

    private static void send(WebSocket conn, String frame) {
        if (conn.isOpen()) {
            conn.send(frame);
        }
    }

    private static String string(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        synchronized (sessions) {
            sessions.put(conn, new Session());
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (sessions) {
            sessions.remove(conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("stand-in gateway: " + ex);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        onMessage(conn, StandardCharsets.UTF_8.decode(message).toString());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject frame = JsonParser.parseString(message).getAsJsonObject();
        JsonObject header = frame.has("header") ? frame.getAsJsonObject("header") : frame;
        JsonObject payload = frame.getAsJsonObject("payload");
        String name = string(header, "name");
        JsonObject reply = new JsonObject();
        reply.addProperty("name", name);
        if (header.has("seqId")) {
            reply.add("seqId", header.get("seqId"));
        }
        reply.addProperty("errCode", 0);
        Topic subscribed = null;
        try {
            if (!name.equals("heartbeat")) {
                auth(frame.has("verifySign") ? frame.getAsJsonObject("verifySign") : frame);
            }
            switch (name) {
                case "heartbeat":
                case "loginWithSign":
                    break;
                case "subscribe":
                case "unSubscribe":
                    long deviceId = payload.get("key").getAsLong();
                    Topic topic = new Topic(string(frame, "subDomain"), string(payload, "type"), deviceId, StandInCloud.found(cloud.plug(deviceId)));
                    synchronized (sessions) {
                        Set<Topic> topics = sessions.get(conn).topics;
                        if (name.equals("unSubscribe")) {
                            topics.remove(topic);
                        } else if (topics.add(topic)) {
                            subscribed = topic;
                        }
                    }
                    break;
                case "watch":
                    if (!PLUG_CLASS.equals(string(payload, "className"))) {
                        throw new StandInCloud.Error(StandInCloud.ERR_NOT_FOUND, "no class " + string(payload, "className"));
                    }
                    StandInCloud.found(cloud.plug(string(payload.getAsJsonObject("primaryKey"), "physicalDeviceId")));
                    synchronized (sessions) {
                        sessions.get(conn).watches.put(watched(payload), payload);
                    }
                    break;
                case "unwatch":
                    synchronized (sessions) {
                        sessions.get(conn).watches.remove(watched(payload));
                    }
                    break;
                default:
                    throw new StandInCloud.Error(StandInCloud.ERR_UNKNOWN_REQUEST, "unknown frame " + name);
            }
        } catch (StandInCloud.Error e) {
            reply.addProperty("errCode", e.code);
            reply.addProperty("errMsg", e.getMessage());
        }
        // the value now goes before the reply, so no later change can overtake it
        if (subscribed != null) {
            send(conn, deviceData(subscribed));
        }
        send(conn, reply.toString());
    }

    private static JsonObject watched(JsonObject payload) {
        JsonObject key = new JsonObject();
        key.add("className", payload.get("className"));
        key.add("primaryKey", payload.get("primaryKey"));
        return key;
    }

    /**
     * Checks the frame's signature as the cloud checks a request's headers.
     */
    private void auth(JsonObject sign) throws StandInCloud.Error {
        Headers headers = new Headers();
        headers.add("X-Zc-User-Id", string(sign, "userId"));
        headers.add("X-Zc-Timestamp", string(sign, "timestamp"));
        headers.add("X-Zc-Timeout", string(sign, "timeout"));
        headers.add("X-Zc-Nonce", string(sign, "nonce"));
        headers.add("X-Zc-User-Signature", string(sign, sign.has("sign") ? "sign" : "signature"));
        cloud.auth(headers);
    }
}
