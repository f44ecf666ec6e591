/*
 * Keeps one WebSocket connection to the app gateway for push subscriptions, with signed login,
 * subscribe and unsubscribe requests over it. connect() checks login and network state, builds a
 * client in init() and opens it; when the socket opens, the main-looper handler sends a signed
 * login, and its reply completes the pending connect callbacks and starts the heartbeat loop.
 * watch, rewatch and unwatch send signed JSON frames tagged with an increasing seqId and store
 * their callbacks under that seqId, which handlerMsg matches against each reply. Received frames
 * and open outcomes are posted from the socket thread to the handler, so replies are handled on
 * the main thread. After an unexpected close or error the client sleeps with a doubling delay and
 * posts MSG_REWATCHING, which reconnects and resends a watch for every saved table; disconnect()
 * resets all of this state.
 */
package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACHelper;
import com.bradalin.common.ACSignature;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACPushMgr;
import com.bradalin.service.ACPushReceive;
import com.bradalin.service.ACPushTable;
import com.bradalin.utils.ACUtils;
import com.bradalin.utils.LogUtil;
import com.bradalin.utils.PreferencesUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

/**
 * 提供订阅接口
 */
public class ACPushManager implements ACPushMgr {

    /**
     * Sent as the "ver" field in the header of every outgoing frame.
     */
    private static final String VERSION = "1.1.0";
    public static final String TAG = ACPushManager.class.getSimpleName();
    /**
     * "what" codes of the messages posted to handler, each handled by one case of handleMessage.
     */
    private static final int MSG_CONNECT_ERROR = -1;
    private static final int MSG_CONNECT_SUCCESS = 0;
    private static final int MSG_DATA = 1;
    private static final int MSG_REWATCHING = 2;
    private static final int MSG_HEARTBEAT = 3;

    /**
     * Cap for the reconnect backoff; the sleep before each retry goes 2000, 4000, 8000, 16000 ms
     * and then stays at 16000, because 16000 is not below MAX_TIME.
     */
    private static final int MAX_TIME = 16000;
    /**
     * Guards iteration and changes of pushTables, which reconnect, server rewatch, watch, unwatch
     * and unwatchAll all touch.
     */
    private final Object lock = new Object();
    /**
     * Time of the last successful login or received heartbeat; the heartbeat check measures
     * silence from here, and disconnect() sets it to 0.
     */
    private long timestamp = 0L;
    /**
     * Milliseconds slept before the next reconnect attempt; set back to 2000 on every successful
     * open and on disconnect().
     */
    private int retryDelay = 2000;
    /**
     * Replaced by a new instance on each init(), so a reconnect never reuses a closed client.
     */
    WebSocketClient client;
    // 唯一标识每次请求
    public int seqId = 0;
    /**
     * True from the start of a connect until onOpen; while it is set, other callers of connect()
     * are queued in syncCallbacks instead of opening a second socket.
     */
    private boolean isConnecting = false;
    /**
     * True only between onOpen and the next close or error.
     */
    private boolean isConnect = false;
    /**
     * Set by disconnect() and cleared by init(); while it is true, onClose and onError do not
     * schedule a reconnect.
     */
    private boolean disconnect = false;
    /**
     * Set only by the MSG_REWATCHING path, so that the next connect() skips the network check and
     * the queueing and always builds a new client; connect() clears it again.
     */
    private boolean reConnect = false;
    /**
     * Set after a dropped connection; it lets watch() accept tables while offline, so they land in
     * pushTables and are sent again by the reconnect.
     */
    private boolean isReWatching = false;

    /**
     * Also sent to the server as keepAlive in seconds: 120000 / 1000 = 120.
     */
    private static final int HEARTBEAT_PERIOD = 120000; // 心跳周期120s;
    /**
     * If a heartbeat check finds the last login or heartbeat reply older than this, the socket is
     * closed. For example, the check at 120 s passes (120000 < 180000), but if no reply came, the
     * check at 240 s fails and closes the socket.
     */
    private static final int HEARTBEAT_TIMEOUT = 180000; // 180s;

    /**
     * Callback of the connect attempt that opened the current socket; it is called once the login
     * reply, or a connect error, arrives, and is then cleared.
     */
    VoidCallback connectCallback;
    /**
     * Runs on the main thread; socket callbacks post here so that login, replies and reconnects
     * are handled in order on one thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // Login or token refresh failed: the error goes to the caller, and disconnect()
                // sets the disconnect flag so no retry follows.
                case MSG_CONNECT_ERROR:
                    if (connectCallback != null) {
                        connectCallback.error((ACException) msg.obj);
                    }
                    connectCallback = null;
                    disconnect();
                    break;
                // The socket is open, but the connect callback waits for the login reply, not for
                // the open itself.
                case MSG_CONNECT_SUCCESS:
                    LogUtil.d(TAG, "onConnect");
                    loginWithSign();
                    break;
                case MSG_DATA:
                    handlerMsg(msg);
                    break;
                case MSG_REWATCHING:
                    LogUtil.d(TAG, "rewatching");
                    // Forces connect() past the network check and the isConnecting queue, so a new
                    // client is always built.
                    reConnect = true;
                    // A connect callback still pending from an unanswered login is handed on to
                    // the new attempt; otherwise a new callback resends a watch for every saved
                    // table once the reconnect logs in.
                    if (connectCallback != null) {
                        connect(connectCallback);
                    } else {
                        connect(new VoidCallback() {
                            @Override
                            public void success() {
                                // pushTables is iterated under lock so that watch and unwatch
                                // cannot change it during the loop.
                                synchronized (lock) {
                                    for (ACPushTable table : pushTables) {
                                        rewatch(table, new VoidCallback() {
                                            @Override
                                            public void success() {
                                                LogUtil.d(TAG, "rewatch success");
                                            }

                                            @Override
                                            public void error(ACException exception) {
                                                LogUtil.d(TAG,
                                                        "rewatch failed:"
                                                                + exception
                                                                .toString());
                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void error(ACException exception) {
                                LogUtil.d(TAG, "connect failed:" + exception.toString());
                            }
                        });
                    }
                    break;
                case MSG_HEARTBEAT:
                    // This periodic check compares the time since the last login or heartbeat
                    // reply against HEARTBEAT_TIMEOUT.
                    if ((System.currentTimeMillis() - timestamp) >= HEARTBEAT_TIMEOUT) {
                        //heartbeat timeout, reconnect
                        LogUtil.d(TAG, "no receive heartbeat, close client[" + isConnect + "] to reconnect...");
                        // Closing leads to onClose, which, with the disconnect flag unset,
                        // schedules MSG_REWATCHING and so a reconnect; when isConnect is already
                        // false, nothing is closed and the loop ends here.
                        if (isConnect) {
                            client.close();
                        }
                    } else {
                        //keep new heartbeat
                        heartbeat();
                        // The check reschedules itself, so exactly one chain runs as long as login
                        // success removes the old one first.
                        handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_PERIOD);
                    }
                    break;
            }
        }
    };

    /**
     * Maps the seqId of each watch request to its callback; entries stay until disconnect() clears
     * the map, and a reply runs the entry whose key equals its seqId.
     */
    Map<Integer, VoidCallback> watchCallbacks = new HashMap<>();
    /**
     * Same as watchCallbacks, for unwatch requests.
     */
    Map<Integer, VoidCallback> unwatchCallbacks = new HashMap<>();

    /**
     * Receives every "data" frame; set by onReceive and cleared by disconnect().
     */
    PayloadCallback<ACPushReceive> callback;
    /**
     * Callers that called connect() while another connect was still in progress; each gets
     * success() after the next successful login, and the list is then emptied.
     */
    List<VoidCallback> syncCallbacks;

    /**
     * Subscriptions to be sent again after a reconnect or when the server asks for a rewatch.
     */
    public List<ACPushTable> pushTables = new ArrayList<>();
    /**
     * Told about socket open and close directly from the socket callbacks, not through handler.
     */
    StatusEvent statusEvent;

    /**
     * 连接服务器
     */
    @Override
    public synchronized void connect(VoidCallback callback) {
        // Login is checked first, so a logged-out caller gets NO_LOGIN even when the network is
        // down.
        if (!AC.accountMgr().isLogin()) {
            if (callback != null) {
                callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            }
            return;
        }
        // The network check is skipped on the reconnect path, so retries go ahead even when this
        // check reports no network.
        if (!reConnect && !ACUtils.isNetworkConnected()) {
            if (callback != null) {
                callback.error(new ACException(ACException.NO_NETWORK_AVAILABLE, "no network available"));
            }
            return;
        }
        // A second caller during a normal connect is queued and answered by the same login,
        // instead of starting another socket.
        if (isConnecting && !reConnect) {
            LogUtil.d(TAG, "socket now is connecting, wait until socket connected");
            if (syncCallbacks == null) {
                syncCallbacks = new ArrayList<>();
            }
            if (callback != null) {
                syncCallbacks.add(callback);
            }
        } else {
            isConnecting = true;
            LogUtil.d(TAG, "isConnect:" + isConnect + " isRewatching:" + isReWatching + " reconnect:" + reConnect);
            // A new client is built when there is no connection and no pending reconnect, or when
            // reconnecting. For example, after a drop isConnect is false and isReWatching is true,
            // so (true && false) || false gives false, and a plain connect() reports success at
            // once while the scheduled reconnect does the work.
            if ((!isConnect && !isReWatching) || reConnect) {
                LogUtil.d(TAG, "connecting");
                init();
                // The open happens asynchronously; its outcome comes back through onOpen or
                // onError, and connectCallback is only used once the login reply is handled on the
                // main thread.
                client.connect();
                connectCallback = callback;
            } else {
                LogUtil.d(TAG, "socket has been connected, return");
                isConnecting = false;
                if (callback != null) {
                    callback.success();
                }
            }
            // Cleared on every path that gets here, so one MSG_REWATCHING bypasses the checks for
            // one connect only.
            reConnect = false;
        }
    }

    /**
     * Builds a fresh client for the configured gateway address and clears the disconnect flag,
     * which turns automatic retries back on for this client.
     */
    private void init() {
        try {
            disconnect = false;
            LogUtil.d(TAG, ACConfiguration.getAppGatewayAddr());
            client = new WebSocketClient(new URI(ACConfiguration.getAppGatewayAddr()),
                    new Draft_17()) {
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    LogUtil.d(TAG, "onOpen");
                    if (statusEvent != null) {
                        statusEvent.onConnect();
                    }
                    retryDelay = 2000;
                    isConnecting = false;
                    isConnect = true;
                    isReWatching = false;
                    try {
                        // Adding 5000 ms treats a token that expires within the next 5 s as
                        // already expired. The refresh runs only if an expiry is stored (non-zero)
                        // and the refresh token is still valid.
                        long now = System.currentTimeMillis() + 5000;
                        long expire = PreferencesUtils.getLong(AC.context, "ablecloud_private_token_expire", 0);
                        long refreshExpire = PreferencesUtils.getLong(AC.context, "ablecloud_private_fefresh_token_expire", 0);
                        if (expire != 0 && expire < now && refreshExpire > now) {
                            // 发起更新token请求
                            AC.accountMgr().updateAccessToken();
                        }
                        // Login is sent from the main thread, after any needed token refresh has
                        // finished.
                        handler.sendEmptyMessage(MSG_CONNECT_SUCCESS);
                    } catch (ACException e) {
                        // A failed token refresh takes the connect error path, which reports to
                        // connectCallback and then disconnects.
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_CONNECT_ERROR;
                        msg.obj = e;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onMessage(String message) {
                    // Text frames are turned into bytes so that text and binary frames share one
                    // path into handlerMsg.
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_DATA;
                    msg.obj = message.getBytes();
                    handler.sendMessage(msg);
                }

                @Override
                public void onMessage(ByteBuffer bytes) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_DATA;
                    msg.obj = bytes.array();
                    handler.sendMessage(msg);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    LogUtil.d(TAG, "onClose:" + reason);
                    if (statusEvent != null) {
                        statusEvent.onDisconnect();
                    }
                    isConnect = false;
                    // 非正常断开需要重新连接
                    if (!disconnect) {
                        isReWatching = true;
                    }
                    try {
                        Thread.sleep(retryDelay);
                    } catch (InterruptedException ignore) {
                    }
                    if (!disconnect) {
                        // The delay doubles after each failed attempt until it reaches MAX_TIME.
                        if (retryDelay < MAX_TIME) {
                            retryDelay = retryDelay * 2;
                        }
                        handler.sendEmptyMessage(MSG_REWATCHING);
                    }
                }

                @Override
                public void onError(Exception ex) {
                    LogUtil.d(TAG, "onError:" + ex.getMessage());
                    if (statusEvent != null) {
                        statusEvent.onDisconnect();
                    }
                    isConnect = false;
                    isReWatching = true;
                    try {
                        Thread.sleep(retryDelay);
                    } catch (InterruptedException ignore) {
                    }
                    if (!disconnect) {
                        if (retryDelay < MAX_TIME) {
                            retryDelay = retryDelay * 2;
                        }
                        handler.sendEmptyMessage(MSG_REWATCHING);
                    }
                }
            };
        } catch (URISyntaxException e) {

        }
    }

    // 登录签名鉴权
    public void loginWithSign() {
        // Builds a frame with header, verifySign and payload; the reply is matched by name, not by
        // seqId.
        LogUtil.d(TAG, seqId + ":loginWithSign");
        ACObject message = new ACObject();
        ACObject header = new ACObject();
        header.put("name", "loginWithSign");
        header.put("type", "json");
        header.put("ver", VERSION);
        // Post-increment: the header carries the current seqId, then the counter advances, so a
        // login sent with seqId 0 leaves 1 for the next request.
        header.put("seqId", seqId++);
        ACObject payload = new ACObject();
        ACObject verifySign = new ACObject();
        // A new signature (timestamp, timeout, nonce) is made for each request; userId falls back
        // to 0 when none is stored.
        ACSignature signature = new ACHelper().genSignature();
        verifySign.put("domain", AC.majorDomain);
        verifySign.put("userId", PreferencesUtils.getLong(AC.context, "ablecloud_private_userId", 0L));
        verifySign.put("timestamp", signature.getTimestamp());
        verifySign.put("timeout", signature.getTimeout());
        verifySign.put("nonce", signature.getNonce());
        verifySign.put("sign", signature.getSignature());
        // Tells the server the heartbeat interval in seconds (120).
        payload.put("keepAlive", HEARTBEAT_PERIOD / 1000);
        message.put("header", header);
        message.put("verifySign", verifySign);
        message.put("payload", payload);
        try {
            // Exceptions from marshalling or sending are discarded; no reply then arrives for this
            // login.
            client.send(ACObjectMarshaller.marshal(message));
        } catch (Exception ignore) {
        }
    }

    // 增加订阅
    @Override
    public synchronized void watch(final ACPushTable table, final VoidCallback callback) {
        // Allowed while connected or while a reconnect is pending; callback must be non-null here,
        // and so must table.getPrimaryKey(), which the log line below dereferences.
        if (!isConnect && !isReWatching) {
            callback.error(new ACException(ACException.CONNECTED_FIRST, "you should use connect first"));
            return;
        }
        LogUtil.d(TAG, seqId + ":watch" + "---className[" + table.getClassName() + "], primaryKey["
                + table.getPrimaryKey().toString() + "]");
        synchronized (lock) {
            // The table is saved before any reply, so it is resent after a reconnect whatever the
            // server answers now.
            pushTables.add(table);
        }
        // Registered under the seqId that the header below carries, before the counter is
        // incremented.
        watchCallbacks.put(seqId, callback);
        ACObject message = new ACObject();
        ACObject header = new ACObject();
        header.put("name", "watch");
        header.put("type", "json");
        header.put("ver", VERSION);
        header.put("seqId", seqId++);
        message.put("header", header);
        ACObject payload = new ACObject();
        payload.put("className", table.getClassName());
        payload.put("primaryKey", table.getPrimaryKey());
        payload.put("opType", table.getOpType());
        message.put("payload", payload);
        ACObject verifySign = new ACObject();
        ACSignature signature = new ACHelper().genSignature();
        verifySign.put("domain", AC.majorDomain);
        verifySign.put("userId", PreferencesUtils.getLong(AC.context, "ablecloud_private_userId", 0L));
        verifySign.put("timestamp", signature.getTimestamp());
        verifySign.put("timeout", signature.getTimeout());
        verifySign.put("nonce", signature.getNonce());
        verifySign.put("sign", signature.getSignature());
        message.put("verifySign", verifySign);
        try {
            client.send(ACObjectMarshaller.marshal(message));
        } catch (Exception ignore) {
        }
    }

    // 增加订阅
    public void rewatch(final ACPushTable table, final VoidCallback callback) {
        // Sends the same watch frame as watch(), but with no connection check and without adding
        // to pushTables; it resends tables that are already saved.
        LogUtil.d(TAG, seqId + ":rewatch");
        watchCallbacks.put(seqId, callback);
        ACObject message = new ACObject();
        ACObject header = new ACObject();
        header.put("name", "watch");
        header.put("type", "json");
        header.put("ver", VERSION);
        header.put("seqId", seqId++);
        message.put("header", header);
        ACObject payload = new ACObject();
        payload.put("className", table.getClassName());
        payload.put("primaryKey", table.getPrimaryKey());
        payload.put("opType", table.getOpType());
        message.put("payload", payload);
        ACObject verifySign = new ACObject();
        ACSignature signature = new ACHelper().genSignature();
        verifySign.put("domain", AC.majorDomain);
        verifySign.put("userId", PreferencesUtils.getLong(AC.context, "ablecloud_private_userId", 0L));
        verifySign.put("timestamp", signature.getTimestamp());
        verifySign.put("timeout", signature.getTimeout());
        verifySign.put("nonce", signature.getNonce());
        verifySign.put("sign", signature.getSignature());
        message.put("verifySign", verifySign);
        try {
            client.send(ACObjectMarshaller.marshal(message));
        } catch (Exception ignore) {
        }
    }

    // 移除订阅
    @Override
    public synchronized void unwatch(final ACPushTable table, final VoidCallback callback) {
        // Removes every saved entry equal to table; i-- keeps the index on the element that
        // shifted into the removed slot. For example, [A, A, B] with table A becomes [A, B] and
        // then [B].
        synchronized (lock) {
            for (int i = 0; i < pushTables.size(); i++) {
                ACPushTable savedTable = pushTables.get(i);
                if (savedTable.equals(table)) {
                    LogUtil.d(TAG, "remove className[" + table.getClassName() + "], payload["
                            + table.getPrimaryKey().toString() + "]");
                    pushTables.remove(savedTable);
                    i--;
                }
            }
        }
        // When offline, the removal is only local; the callback, which must be non-null, gets
        // success at once and no frame is sent.
        if (!ACUtils.isNetworkConnected() || !isConnect) {
            callback.success();
            return;
        }
        LogUtil.d(TAG, seqId + ":unwatch");
        // Keyed by the seqId that goes into this frame's header.
        unwatchCallbacks.put(seqId, callback);
        ACObject message = new ACObject();
        ACObject header = new ACObject();
        header.put("name", "unwatch");
        header.put("type", "json");
        header.put("ver", VERSION);
        header.put("seqId", seqId++);
        message.put("header", header);
        ACObject payload = new ACObject();
        payload.put("className", table.getClassName());
        payload.put("primaryKey", table.getPrimaryKey());
        message.put("payload", payload);
        ACObject verifySign = new ACObject();
        ACSignature signature = new ACHelper().genSignature();
        verifySign.put("domain", AC.majorDomain);
        verifySign.put("userId", PreferencesUtils.getLong(AC.context, "ablecloud_private_userId", 0L));
        verifySign.put("timestamp", signature.getTimestamp());
        verifySign.put("timeout", signature.getTimeout());
        verifySign.put("nonce", signature.getNonce());
        verifySign.put("sign", signature.getSignature());
        message.put("verifySign", verifySign);
        try {
            client.send(ACObjectMarshaller.marshal(message));
        } catch (Exception ignore) {
        }
    }

    // 移除全部订阅
    @Override
    public void unwatchAll() {
        // Sends an unwatch for each saved table with no callbacks, stops sending once the network
        // or connection is gone, and always empties pushTables.
        LogUtil.d(TAG, "unwatchAll");
        synchronized (lock) {
            for (ACPushTable table : pushTables) {
                if (!ACUtils.isNetworkConnected() || !isConnect) {
                    break;
                }
                LogUtil.d(TAG, seqId + ":unwatch" + ", remove className[" + table.getClassName()
                        + "], payload[" + table.getPrimaryKey().toString() + "]");
                ACObject message = new ACObject();
                ACObject header = new ACObject();
                header.put("name", "unwatch");
                header.put("type", "json");
                header.put("ver", VERSION);
                header.put("seqId", seqId++);
                message.put("header", header);
                ACObject payload = new ACObject();
                payload.put("className", table.getClassName());
                payload.put("primaryKey", table.getPrimaryKey());
                message.put("payload", payload);
                ACObject verifySign = new ACObject();
                ACSignature signature = new ACHelper().genSignature();
                verifySign.put("domain", AC.majorDomain);
                verifySign.put("userId", PreferencesUtils.getLong(AC.context, "ablecloud_private_userId", 0L));
                verifySign.put("timestamp", signature.getTimestamp());
                verifySign.put("timeout", signature.getTimeout());
                verifySign.put("nonce", signature.getNonce());
                verifySign.put("sign", signature.getSignature());
                message.put("verifySign", verifySign);
                try {
                    client.send(ACObjectMarshaller.marshal(message));
                } catch (Exception ignore) {
                }
            }
            pushTables.clear();
        }
    }

    /**
     * Carries no seqId; the server's heartbeat reply refreshes timestamp in handlerMsg.
     */
    public void heartbeat() {
        LogUtil.d(TAG, "heartbeat");
        ACObject message = new ACObject();
        ACObject header = new ACObject();
        header.put("name", "heartbeat");
        header.put("type", "json");
        header.put("ver", VERSION);
        message.put("header", header);
        try {
            client.send(ACObjectMarshaller.marshal(message));
        } catch (Exception ignore) {
        }
    }

    // 数据回调
    @Override
    public void onReceive(PayloadCallback<ACPushReceive> callback) {
        // One listener only; a later call replaces the earlier one.
        this.callback = callback;
    }

    /**
     * Runs on the main thread; name, errCode, errMsg, errDesc and seqId are read from the top
     * level of the decoded frame.
     */
    private void handlerMsg(Message msg) {
        byte[] response = (byte[]) msg.obj;
        // 解析
        final ACObject result = new ACObject();
        try {
            ACObjectMarshaller.unmarshal(result, response);
        } catch (IOException e) {
            // A frame that fails to parse is dropped.
            LogUtil.d(TAG, "invalid frame:" + e.toString());
            return;
        }
        final String name = result.getString("name");
        final long errCode = result.getLong("errCode");
        final String errMsg = result.getString("errMsg");
        final String errDesc = result.getString("errDesc");
        final long seq = result.getLong("seqId");
        switch (name) {
            case "loginWithSign":
                // A successful login completes the direct caller and every queued caller, then
                // restarts the heartbeat timer; removeMessages keeps a relogin from running two
                // heartbeat chains.
                if (errCode == 0) {
                    LogUtil.d(TAG, seq + ":loginWithSign success");
                    if (connectCallback != null) {
                        connectCallback.success();
                    }
                    connectCallback = null;
                    if (syncCallbacks != null && syncCallbacks.size() > 0) {
                        for (VoidCallback callback : syncCallbacks) {
                            callback.success();
                        }
                        syncCallbacks.clear();
                    }
                    timestamp = System.currentTimeMillis();
                    handler.removeMessages(MSG_HEARTBEAT);
                    handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_PERIOD);
                } else {
                    if (errCode == 3515) {
                        // token过期
                        LogUtil.d(TAG, seq + ":loginWithSign failed[" + errCode + "-->" + errMsg
                                + "(" + errDesc + ")]");
                        // The token refresh runs off the main thread because it is a blocking
                        // call. On success the login is sent again from the main thread; a failure
                        // is reported via MSG_CONNECT_ERROR.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LogUtil.d(TAG, "updateAccessToken");
                                    AC.accountMgr().updateAccessToken();
                                    // Posting MSG_CONNECT_SUCCESS runs loginWithSign again with a
                                    // new signature, while connectCallback stays pending for its
                                    // reply.
                                    handler.sendEmptyMessage(MSG_CONNECT_SUCCESS);
                                } catch (ACException exception) {
                                    handler.obtainMessage(MSG_CONNECT_ERROR, exception).sendToTarget();
                                }
                            }
                        }).start();
                    } else {
                        LogUtil.d(TAG, seq + ":loginWithSign failed[" + errCode + "-->" + errMsg
                                + "(" + errDesc + ")]");
                        // Any other login error is reported and ends in disconnect(), so it is not
                        // retried.
                        if (connectCallback != null) {
                            connectCallback.error(new ACException((int) errCode, errMsg, errDesc));
                        }
                        connectCallback = null;
                        disconnect();
                    }
                }
                break;
            case "watch":
                if (errCode == 0) {
                    LogUtil.d(TAG, seq + ":watch success");
                    // The long seqId of the reply is compared with each int key; the matching
                    // callback stays in the map after it runs.
                    for (int key : watchCallbacks.keySet()) {
                        if (seq == key) {
                            watchCallbacks.get(key).success();
                        }
                    }
                } else {
                    LogUtil.d(TAG, seq + ":watch failed[" + errCode + "-->" + errMsg + "(" + errDesc + ")]");
                    for (int key : watchCallbacks.keySet()) {
                        if (seq == key) {
                            watchCallbacks.get(key).error(new ACException((int) errCode, errMsg, errDesc));
                        }
                    }
                }
                break;
            case "unwatch":
                if (errCode == 0) {
                    LogUtil.d(TAG, seq + ":unwatch success");
                    // Same matching as for watch replies, against unwatchCallbacks.
                    for (int key : unwatchCallbacks.keySet()) {
                        if (seq == key) {
                            unwatchCallbacks.get(key).success();
                        }
                    }
                } else {
                    LogUtil.d(TAG, seq + ":unwatch failed[" + errCode + "-->" + errMsg + "(" + errDesc + ")]");
                    for (int key : unwatchCallbacks.keySet()) {
                        if (seq == key) {
                            unwatchCallbacks.get(key).error(new ACException((int) errCode, errMsg, errDesc));
                        }
                    }
                }
                break;
            case "rewatch":
                // The server asked for the subscriptions again, so every saved table is resent
                // with callbacks that only log the result.
                LogUtil.d(TAG, seq + ":cloud call me to rewatch");
                synchronized (lock) {
                    for (final ACPushTable table : pushTables) {
                        rewatch(table, new VoidCallback() {
                            @Override
                            public void success() {
                                LogUtil.d(TAG, "rewatch success");
                            }

                            @Override
                            public void error(ACException exception) {
                                LogUtil.d(TAG, "rewatch failed:" + exception.toString());
                            }
                        });
                    }
                }
                break;
            case "data":
                // A data frame reaches the listener only if onReceive set one; otherwise it is
                // dropped after logging.
                ACObject payload = result.getACObject("payload");
                LogUtil.d(TAG, "receive:\n" + result.toString());
                String className = payload.getString("className");
                long opType = payload.getLong("opType");
                ACObject data = payload.getACObject("data");
                if (callback != null) {
                    callback.success(new ACPushReceive(className, opType, data));
                }
                break;
            case "heartbeat":
                LogUtil.d(TAG, "receive heartbeat");
                // Any heartbeat reply resets the silence clock that the heartbeat check reads.
                timestamp = System.currentTimeMillis();
                break;
            default:
                break;
        }
    }

    @Override
    public void disconnect() {
        // Resets the seqId counter, subscriptions, reply callbacks and the data listener. Setting
        // the disconnect flag before close() makes the onClose that follows skip the retry.
        seqId = 0;
        pushTables.clear();
        watchCallbacks.clear();
        unwatchCallbacks.clear();
        callback = null;
        disconnect = true;
        reConnect = false;
        isConnecting = false;
        isConnect = false;
        isReWatching = false;
        retryDelay = 2000;
        if (client != null) {
            client.close();
            client = null;
        }
        // With timestamp 0, a heartbeat check still queued sees a huge elapsed time and, since
        // isConnect is false, closes nothing and ends its loop.
        timestamp = 0;
    }

    @Override
    public void dispatchStatusEvent(StatusEvent event) {
        this.statusEvent = event;
    }
}
