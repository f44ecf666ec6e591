package standin;

import com.bradalin.cloudservice.ACObjectMarshaller;
import com.bradalin.common.ACSignature;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.solbevio.configuration.Config;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the cloud, which can't be had here: an HTTP router on 127.0.0.1 that answers
 * "/service/v{version}/{name}" in the format ACServiceClient writes and reads (reply name in
 * X-Zc-Msg-Name, "X-Zc-Err" with errCode/errMsg/errDesc for an error, bodies as
 * ACObjectMarshaller writes them). Accounts, tokens, bindings and share codes are kept in memory
 * as they are told; sign-in is plain: it prints each verify code it "sends". Device messages are
 * forwarded to the stand-in plugs. Request names: see ACAccountManager and ACBindManager.
 */
public class StandInCloud {
    public static final int ERR_NOT_FOUND = 3001;
    public static final int ERR_EXISTS = 3002;
    public static final int ERR_PASSWORD = 3003;
    public static final int ERR_VERIFY_CODE = 3004;
    public static final int ERR_NO_PERMISSION = 3005;
    public static final int ERR_DEVICE_OFFLINE = 3006;
    public static final int ERR_UNKNOWN_REQUEST = 3007;
    public static final int ERR_SIGNATURE = 3514;
    public static final int ERR_TOKEN_EXPIRED = 3515;
    /** Milliseconds an access token (and, times 30, a refresh token) stays valid. */
    public static long tokenLifetime = 24 * 3600 * 1000L;

    /** A service of the cloud: answers the request names sent to "/service/v1/name". */
    public interface Service {
        void handle(String name, ACMsg req, Headers headers, ACMsg resp) throws Error;
    }

    /** An error reply. */
    public static class Error extends Exception {
        final int code;

        public Error(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class User {
        long id;
        String account, password, nickName = "", phone = "", email = "", token, refreshToken;
        long tokenExpire, refreshTokenExpire;
        ACObject profile = new ACObject();
        Map<String, String> openIds = new LinkedHashMap<String, String>();
        byte[] avatar;
    }

    static class Device {
        long id;
        StandInPlug plug;
        String name = "", aesKey = "";
        long owner;
        Set<Long> users = new LinkedHashSet<Long>();
        ACObject profile = new ACObject();
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final int port;
    private HttpServer server;
    private final Map<Long, User> users = new HashMap<Long, User>();
    private final Map<String, String> verifyCodes = new HashMap<String, String>();
    private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    private final Map<String, Object[]> shareCodes = new HashMap<String, Object[]>();
    private final Map<String, Service> services = new HashMap<String, Service>();
    private long nextId = 1;
    public final StandInFiles files = new StandInFiles(this);
    public final StandInFeedback feedback = new StandInFeedback(this);
    public final StandInOta ota = new StandInOta(this, files);
    public final StandInDataStore dataStore = new StandInDataStore(this);
    /** The WebSocket gateway, on the port after the router's. */
    public final StandInGateway gateway;
    /** Replies are sent chunked, with no length, when set. */
    public volatile boolean chunked;

    public StandInCloud(int port) {
        this.port = port;
        gateway = new StandInGateway(this, port + 1);
        services.put("zc-account", this::account);
        services.put("zc-bind", (name, req, headers, resp) -> bind(name, req, user(headers), headers.getFirst("X-Zc-Sub-Domain"), resp));
        services.put("zc-timer-task", new StandInTimerTasks(this));
        services.put("zc-blobstore", files);
        services.put("zc-feedback", feedback);
        services.put("zc-ota", ota);
        services.put("zc-ranking", new StandInRanking(this));
        services.put("zc-dstore", dataStore);
    }

    public synchronized void addService(String service, Service handler) {
        services.put(service, handler);
    }

    public synchronized StandInPlug plug(long deviceId) {
        for (Device device : devices.values()) {
            if (device.id == deviceId) {
                return device.plug;
            }
        }
        return null;
    }

    public synchronized StandInPlug plug(String physicalDeviceId) {
        Device device = devices.get(physicalDeviceId);
        return device == null ? null : device.plug;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 19090;
        StandInCloud cloud = new StandInCloud(port);
        String id = args.length > 1 ? args[1] : "plug" + Long.toHexString(RANDOM.nextLong());
        StandInPlug plug = new StandInPlug(id, Config.DEFAULTSUBDOMAIN, Config.SOCKER_METERING);
        cloud.addPlug(plug);
        cloud.start();
        new StandInPlugLan(plug, Config.MAJORDOMAINID).start();
        System.out.println("stand-in cloud on http://127.0.0.1:" + port + ", plug " + id);
    }

    public synchronized void addPlug(StandInPlug plug) {
        Device device = new Device();
        device.id = nextId++;
        device.plug = plug;
        device.aesKey = Long.toHexString(RANDOM.nextLong());
        devices.put(plug.physicalDeviceId, device);
        // a switch is recorded and pushed to the plug's watchers
        plug.setSwitchListener((p, on) -> {
            dataStore.record(p);
            gateway.pushState(p);
        });
    }

    /** The last verify code "sent" to an account, as its mailbox would show it. */
    public synchronized String verifyCodeSentTo(String account) {
        return verifyCodes.get(account);
    }

    /** The avatar bytes the account last set. */
    public synchronized byte[] avatarOf(String account) {
        return byAccount(account).avatar;
    }

    /** Ends every access token now, as time would. */
    public synchronized void expireTokens() {
        for (User user : users.values()) {
            user.tokenExpire = System.currentTimeMillis() - 1;
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        files.start();
        gateway.start();
    }

    public void stop() {
        server.stop(0);
        files.stop();
        gateway.stop();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length != 4) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        ACMsg resp = new ACMsg();
        resp.setName("X-Zc-Ack");
        try {
            ACMsg req = readRequest(exchange);
            synchronized (this) {
                dispatch(path[1], path[3], req, exchange.getRequestHeaders(), resp);
            }
        } catch (Error e) {
            resp = new ACMsg();
            resp.setErr(e.code, e.getMessage(), "");
        }
        byte[] body = ACObjectMarshaller.marshal(resp);
        exchange.getResponseHeaders().set("X-Zc-Msg-Name", resp.getName());
        exchange.getResponseHeaders().set("Content-Type", "application/x-zc-object");
        exchange.sendResponseHeaders(200, chunked ? 0 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private static ACMsg readRequest(HttpExchange exchange) throws IOException, Error {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        ACMsg req = new ACMsg();
        String format = exchange.getRequestHeaders().getFirst("Content-Type");
        if ("application/octet-stream".equals(format)) {
            req.setPayload(out.toByteArray(), format);
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                req.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "utf-8") : "");
            }
        } else if (out.size() > 0) {
            ACObjectMarshaller.unmarshal(req, out.toByteArray());
        }
        return req;
    }

    private void dispatch(String service, String name, ACMsg req, Headers headers, ACMsg resp) throws Error {
        Service handler = services.get(service);
        if (handler == null) {
            throw new Error(ERR_UNKNOWN_REQUEST, "unknown service " + service);
        }
        handler.handle(name, req, headers, resp);
    }

    /**
     * The user whose current token signed the request.
     */
    public synchronized long auth(Headers headers) throws Error {
        return user(headers).id;
    }

    private User user(Headers headers) throws Error {
        User user = users.get(parseLong(headers.getFirst("X-Zc-User-Id")));
        String signature = headers.getFirst("X-Zc-User-Signature");
        if (user == null || signature == null) {
            throw new Error(ERR_SIGNATURE, "not signed");
        }
        String expected = new ACSignature(user.token, parseLong(headers.getFirst("X-Zc-Timestamp")),
                parseLong(headers.getFirst("X-Zc-Timeout")), headers.getFirst("X-Zc-Nonce")).getSignature();
        if (!expected.equals(signature)) {
            throw new Error(ERR_SIGNATURE, "invalid signature");
        }
        if (user.tokenExpire < System.currentTimeMillis()) {
            throw new Error(ERR_TOKEN_EXPIRED, "token expired");
        }
        return user;
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private User byAccount(String account) {
        for (User user : users.values()) {
            if (account != null && (account.equals(user.phone) || account.equals(user.email) || account.equals(user.account))) {
                return user;
            }
        }
        return null;
    }

    private void checkVerifyCode(String account, String code) throws Error {
        if (code == null || !code.equals(verifyCodes.get(account))) {
            throw new Error(ERR_VERIFY_CODE, "wrong verify code");
        }
    }

    private static String newToken() {
        return String.format("%016x%016x", RANDOM.nextLong(), RANDOM.nextLong());
    }

    private void signIn(User user, ACMsg resp) {
        user.token = newToken();
        user.refreshToken = newToken();
        user.tokenExpire = System.currentTimeMillis() + tokenLifetime;
        user.refreshTokenExpire = System.currentTimeMillis() + 30 * tokenLifetime;
        resp.put("userId", user.id);
        resp.put("nickName", user.nickName);
        resp.put("phone", user.phone);
        resp.put("email", user.email);
        resp.put("token", user.token);
        resp.put("refreshToken", user.refreshToken);
        resp.put("tokenExpire", user.tokenExpire);
        resp.put("refreshTokenExpire", user.refreshTokenExpire);
    }

    private void account(String name, ACMsg req, Headers headers, ACMsg resp) throws Error {
        String account = req.getString("account");
        User user;
        switch (name) {
            case "checkExist":
                resp.put("exist", byAccount(account) != null);
                return;
            case "sendVerifyCode":
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                verifyCodes.put(account, code);
                System.out.println("stand-in cloud: verify code for " + account + ": " + code);
                return;
            case "checkVerifyCode":
                resp.put("valid", req.getString("verifyCode") != null && req.getString("verifyCode").equals(verifyCodes.get(account)));
                return;
            case "register":
                checkVerifyCode(account, req.getString("verifyCode"));
                if (byAccount(account) != null) {
                    throw new Error(ERR_EXISTS, "account exists");
                }
                user = new User();
                user.id = nextId++;
                user.account = account;
                user.password = req.getString("password");
                if (account.contains("@")) {
                    user.email = account;
                } else {
                    user.phone = account;
                }
                users.put(user.id, user);
                verifyCodes.remove(account);
                signIn(user, resp);
                return;
            case "login":
                user = byAccount(account);
                if (user == null || !user.password.equals(req.getString("password"))) {
                    throw new Error(ERR_PASSWORD, "wrong account or password");
                }
                signIn(user, resp);
                return;
            case "resetPassword":
                user = found(byAccount(account));
                checkVerifyCode(account, req.getString("verifyCode"));
                user.password = req.getString("password");
                signIn(user, resp);
                return;
            case "loginWithOpenId":
                user = null;
                for (User u : users.values()) {
                    if (req.getString("openId").equals(u.openIds.get(req.getString("provider")))) {
                        user = u;
                    }
                }
                if (user == null) {
                    user = new User();
                    user.id = nextId++;
                    user.password = newToken();
                    user.openIds.put(req.getString("provider"), req.getString("openId"));
                    users.put(user.id, user);
                }
                signIn(user, resp);
                return;
            case "updateAccessToken":
                user = found(users.get(parseLong(headers.getFirst("X-Zc-User-Id"))));
                if (!user.refreshToken.equals(req.getString("refreshToken")) || user.refreshTokenExpire < System.currentTimeMillis()) {
                    throw new Error(ERR_TOKEN_EXPIRED, "refresh token expired");
                }
                signIn(user, resp);
                return;
            default:
        }
        user = user(headers);
        switch (name) {
            case "changePassword":
                if (!user.password.equals(req.getString("oldPassword"))) {
                    throw new Error(ERR_PASSWORD, "wrong password");
                }
                user.password = req.getString("newPassword");
                return;
            case "changeEmail":
            case "changePhone":
                String key = name.equals("changeEmail") ? "email" : "phone";
                if (!user.password.equals(req.getString("password"))) {
                    throw new Error(ERR_PASSWORD, "wrong password");
                }
                checkVerifyCode(req.getString(key), req.getString("verifyCode"));
                if (key.equals("email")) {
                    user.email = req.getString(key);
                } else {
                    user.phone = req.getString(key);
                }
                return;
            case "getUserProfile":
                resp.put("profile", user.profile);
                return;
            case "getPublicProfiles":
                List<ACObject> profiles = new ArrayList<ACObject>();
                for (Object id : (List<?>) req.get("userIds")) {
                    User other = found(users.get(((Number) id).longValue()));
                    ACObject profile = new ACObject();
                    profile.put("userId", other.id);
                    profile.put("nickName", other.nickName);
                    profiles.add(profile);
                }
                resp.put("profiles", profiles);
                return;
            case "setUserProfile":
                user.profile = req.getACObject("profile");
                return;
            case "changeNickName":
                user.nickName = req.getString("nickName");
                return;
            case "setAvatar":
                user.avatar = req.getPayload();
                resp.put("url", "http://127.0.0.1:" + port + "/avatar/" + user.id);
                return;
            case "bindWithAccount":
                checkVerifyCode(account, req.getString("verifyCode"));
                if (byAccount(account) != null) {
                    throw new Error(ERR_EXISTS, "account exists");
                }
                user.account = account;
                user.password = req.getString("password");
                return;
            case "bindWithOpenId":
                user.openIds.put(req.getString("provider"), req.getString("openId"));
                return;
            case "listAllOpenIds":
                List<ACObject> list = new ArrayList<ACObject>();
                for (Map.Entry<String, String> entry : user.openIds.entrySet()) {
                    ACObject item = new ACObject();
                    item.put("provider", entry.getKey());
                    item.put("openId", entry.getValue());
                    list.add(item);
                }
                resp.put("openIds", list);
                return;
            default:
                throw new Error(ERR_UNKNOWN_REQUEST, "unknown request " + name);
        }
    }

    public static <T> T found(T thing) throws Error {
        if (thing == null) {
            throw new Error(ERR_NOT_FOUND, "not found");
        }
        return thing;
    }

    private static ACObject device(Device device, ACObject obj) {
        obj.put("deviceId", device.id);
        obj.put("physicalDeviceId", device.plug.physicalDeviceId);
        obj.put("name", device.name);
        obj.put("aesKey", device.aesKey);
        obj.put("owner", device.owner);
        obj.put("subDomainId", device.plug.subDomainId);
        obj.put("status", device.plug.online ? 1 : 0);
        return obj;
    }

    private static ACObject user(User user, Device device) {
        ACObject obj = new ACObject();
        obj.put("userId", user.id);
        obj.put("deviceId", device.id);
        obj.put("nickName", user.nickName);
        obj.put("phone", user.phone);
        obj.put("email", user.email);
        obj.put("owner", device.owner == user.id);
        return obj;
    }

    private void bindTo(Device device, long userId, String name) {
        if (device.users.isEmpty()) {
            device.owner = userId;
        }
        device.users.add(userId);
        if (name != null) {
            device.name = name;
        }
    }

    private void bind(String name, ACMsg req, User user, String subDomain, ACMsg resp) throws Error {
        Device device = devices.get(req.getString("physicalDeviceId"));
        switch (name) {
            case "bindDevice":
                found(device);
                if (!device.plug.subDomain.equals(subDomain)) {
                    throw new Error(ERR_NOT_FOUND, "no such device in " + subDomain);
                }
                if (!device.users.isEmpty() && !device.users.contains(user.id)) {
                    throw new Error(ERR_EXISTS, "bound by another user");
                }
                bindTo(device, user.id, req.getString("name"));
                device(device, resp);
                return;
            case "bindDeviceWithShareCode":
                Object[] share = shareCodes.get(req.getString("shareCode"));
                if (share == null || (Long) share[1] < System.currentTimeMillis()) {
                    throw new Error(ERR_NOT_FOUND, "invalid share code");
                }
                device = (Device) share[0];
                bindTo(device, user.id, null);
                device(device, resp);
                return;
            case "bindDeviceWithUser":
                owned(device, user);
                bindTo(device, found(users.get(req.getLong("userId"))).id, null);
                return;
            case "isDeviceBound":
                resp.put("isBound", device != null && !device.users.isEmpty());
                return;
            case "listDevices":
            case "listDevicesWithStatus":
                List<ACObject> list = new ArrayList<ACObject>();
                for (Device d : devices.values()) {
                    if (d.users.contains(user.id)) {
                        list.add(device(d, new ACObject()));
                    }
                }
                resp.put("devices", list);
                return;
            default:
        }
        if (found(device).users.isEmpty() || !device.users.contains(user.id)) {
            throw new Error(ERR_NO_PERMISSION, "device not bound to user");
        }
        switch (name) {
            case "listUsers":
                List<ACObject> list = new ArrayList<ACObject>();
                for (long id : device.users) {
                    list.add(user(users.get(id), device));
                }
                resp.put("users", list);
                return;
            case "unbindDevice":
                device.users.remove(user.id);
                if (device.owner == user.id) {
                    device.users.clear();
                    device.owner = 0;
                }
                return;
            case "unbindDeviceWithUser":
                owned(device, user).users.remove(req.getLong("userId"));
                return;
            case "changeName":
                device.name = req.getString("name");
                return;
            case "resetDeviceToken":
                device.aesKey = Long.toHexString(RANDOM.nextLong());
                return;
            case "getDeviceProfile":
                resp.put("profile", device.profile);
                return;
            case "setDeviceProfile":
                device.profile = req.getACObject("profile");
                return;
            case "changeOwner":
                long ownerId = req.getLong("ownerId");
                if (!owned(device, user).users.contains(ownerId)) {
                    throw new Error(ERR_NOT_FOUND, "new owner is not a user of the device");
                }
                device.owner = ownerId;
                return;
            case "isDeviceOnline":
                resp.put("online", device.plug.online);
                return;
            case "getShareCode":
                String code = Long.toHexString(RANDOM.nextLong());
                shareCodes.put(code, new Object[]{owned(device, user), System.currentTimeMillis() + req.getLong("timeValidity") * 1000});
                resp.put("shareCode", code);
                return;
            case "sendToDevice":
                if (!device.plug.online) {
                    throw new Error(ERR_DEVICE_OFFLINE, "device offline");
                }
                byte[] reply = device.plug.handle(req.getInt("code"), req.getBytes("content"));
                if (reply == null) {
                    throw new Error(ERR_UNKNOWN_REQUEST, "unknown command " + req.getInt("code"));
                }
                resp.put("code", req.getInt("code"));
                resp.put("content", reply);
                return;
            default:
                throw new Error(ERR_UNKNOWN_REQUEST, "unknown request " + name);
        }
    }

    private static Device owned(Device device, User user) throws Error {
        if (found(device).owner != user.id) {
            throw new Error(ERR_NO_PERMISSION, "not the owner");
        }
        return device;
    }
}
