/*
 * Keeps one WebSocket connection to the app gateway. It logs in with a signature, keeps the link
 * alive with heartbeats, reconnects with a growing delay and routes incoming frames to request
 * callbacks or data receivers. Connection state moves between Disconnected, Connecting and
 * Connected through the synchronized setState, whose changed-or-not result lets each transition
 * act only once. Heartbeat checks and reconnect attempts are delayed messages on a main-looper
 * Handler. Each outgoing frame from call gets a sequence id and is stored in mRequestQueue until a
 * reply with the same id removes it and hands over its callback. Receivers and callbacks are run
 * through mHandler.post, so they run on the main thread.
 */
package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACHelper;
import com.bradalin.common.ACSignature;
import com.bradalin.service.ACException;
import com.bradalin.service.ClassData;
import com.bradalin.service.Receiver;
import com.bradalin.service.Topic;
import com.bradalin.service.TopicData;
import com.bradalin.utils.LogUtil;
import com.bradalin.utils.PreferencesUtils;
import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

public class ACSocketManager {
    private static final String TAG = "ACSocketManager";
    private static final int NO_ERROR = 0;
    private static final String FRAME_HEARTBEAT = "heartbeat";
    private static final String FRAME_LOGIN = "loginWithSign";
    private static final String FRAME_SUBSCRIBE = "subscribe";
    private static final String FRAME_UNSUBSCRIBE = "unSubscribe";
    private static final int MSG_HEARTBEAT = 0;
    private static final int MSG_RECONNECT = 1;
    private static final long HEARTBEAT_PERIOD_MS = TimeUnit.MINUTES.toMillis(2);
    /**
     * The connection is treated as dead after 1.5 heartbeat periods without a reply: 2 minutes
     * times 1.5 is 180000 ms.
     */
    private static final long HEARTBEAT_TIMEOUT_MS = (long) (HEARTBEAT_PERIOD_MS * 1.5);
    private static final long BASE_RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(2);
    private static final long MAX_RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(16);
    /**
     * Delay before the next reconnect attempt. It is reset to 0 on a successful open and on
     * disconnect, so the first retry after either is immediate.
     */
    private long mRetryDelay = 0;

    private WebSocketClient mSocketClient;

    private enum State {
        Connecting, // 正在连接
        Connected, // 网络已连接
        Disconnected // 网络断开
    }

    private State mState = State.Disconnected;

    private int mFrameSeqId = 0;
    /**
     * Maps each sent frame's sequence id to its request until the reply arrives; ConcurrentHashMap
     * because replies are handled from the socket's callbacks.
     */
    private Map<Integer, SocketRequest> mRequestQueue = new ConcurrentHashMap<>();

    private VoidCallback mConnectionCallback;

    private Receiver<ClassData> mClassDataReceiver;
    private Receiver<TopicData> mDeviceDataReceiver;
    private Receiver<TopicData> mCustomDataReceiver;

    /**
     * Bound to the main looper, so heartbeat checks, reconnects and posted receiver calls all run
     * on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HEARTBEAT:
                    // Each heartbeat tick either gives up on a silent connection or sends one
                    // heartbeat and schedules the next tick, keeping a single self-renewing chain.
                    if (System.currentTimeMillis() - mLastHeartBeatResponse > HEARTBEAT_TIMEOUT_MS) {
                        setState(State.Disconnected);
                        reconnect();
                    } else {
                        call(FRAME_HEARTBEAT, null, null);
                        mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_PERIOD_MS);
                    }
                    break;
                case MSG_RECONNECT:
                    // The state is checked again because a connect may have happened while this
                    // message waited.
                    if (getState() == State.Disconnected) {
                        connectInternal();
                    }
                    break;
            }
        }
    };

    void tryConnect() {
        if (getState() == State.Disconnected) {
            connectInternal();
        }
    }

    /**
     * setState returns false when already Connecting, so a second concurrent attempt does nothing.
     */
    private void connectInternal() {
        if (setState(State.Connecting)) {
            LogUtil.d(TAG, "connect");

            // The old client is closed, and its pending heartbeat and reconnect messages are
            // dropped, before a new client replaces it.
            resetConnection();

            URI uri;
            try {
                uri = new URI(getGatewayAddress());
            } catch (URISyntaxException e) {
                // An unusable gateway address ends the attempt through disconnect, which moves the
                // state from Connecting back to Disconnected.
                disconnect(e);
                return;
            }

            mSocketClient = new WebSocketClient(uri, new Draft_17()) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    LogUtil.d(TAG, this.toString());
                    LogUtil.d(TAG, "onOpen: " + handshakedata.getContent());
                    setState(State.Connected);
                    // A successful open restarts the backoff. Login is sent right away, and
                    // heartbeats begin only after the login reply.
                    mRetryDelay = 0;
                    login();
                }

                @Override
                public void onMessage(String message) {
                    LogUtil.d(TAG, this.toString());
                    LogUtil.d(TAG, "onMessage: " + message);
                    handleMessage(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    LogUtil.d(TAG, this.toString());
                    LogUtil.d(TAG, "onClose: code(" + code + ") reason(" + reason + ") remote(" + remote + ")");
                    // A local normal close, as made by resetConnection, does not reconnect; a
                    // remote close or any other code does.
                    if (code != CloseFrame.NORMAL || remote) {
                        setState(State.Disconnected);
                        reconnect();
                    }
                }

                @Override
                public void onError(Exception ex) {
                    int state = getReadyState().ordinal();
                    LogUtil.d(TAG, this.toString());
                    LogUtil.d(TAG, "onError: readyState(" + state + ") exception(" + ex.getClass() + ") message(" + ex.getMessage() + ")");
                    // 0: 尚未连上 (NOT_YET_CONNECTED)
                    if (state == 0) {
                        setState(State.Disconnected);
                        reconnect();
                    }
                }
            };
            mSocketClient.connect();
        }
    }

    /**
     * Only one reconnect is queued at a time. Successive delays run 0, 2000, 4000, 8000, 16000 ms
     * and then stay at 16000, because doubling stops once the delay reaches the maximum.
     */
    private void reconnect() {
        if (!mHandler.hasMessages(MSG_RECONNECT)) {
            mHandler.sendEmptyMessageDelayed(MSG_RECONNECT, mRetryDelay);
            if (mRetryDelay == 0) {
                mRetryDelay = BASE_RETRY_DELAY_MS;
            } else {
                if (mRetryDelay < MAX_RETRY_DELAY_MS) {
                    mRetryDelay *= 2;
                }
            }
        }
    }

    private void resetConnection() {
        mHandler.removeMessages(MSG_HEARTBEAT);
        if (mSocketClient != null) {
            mSocketClient.close();
        }
        mHandler.removeMessages(MSG_RECONNECT);
    }

    /**
     * The reply's sequence id pulls and removes its pending request, so each reply consumes its
     * callback once; a frame without a matching id gets a null callback.
     */
    private void handleMessage(String message) {
        final SocketMessage msg = new Gson().fromJson(message, SocketMessage.class);
        SocketRequest request = pollRequest(msg.getSeqId());
        final BaseCallback callback = request != null ? request.getCallback() : null;
        final String name = msg.getName();
        final int errCode = msg.getErrCode();

        LogUtil.d(TAG, "handleMessage: name(" + name + ") errCode(" + errCode + ") callback(" + callback + ")");

        switch (name) {
            case FRAME_LOGIN:
                handleLogin(msg, (VoidCallback) callback);
                break;
            case FRAME_HEARTBEAT:
                handleHeartbeat(msg);
                break;
            // Pushed data frames are delivered only when errCode is 0, and error frames of these
            // kinds are dropped. The receiver is read when the posted task runs, not when the
            // frame arrives.
            case "classData":
                if (errCode == NO_ERROR) {
                    final ClassData classData = new Gson().fromJson(msg.getPayload(), ClassData.class);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mClassDataReceiver != null) {
                                mClassDataReceiver.onReceive(classData);
                            }
                        }
                    });
                }
                break;
            case "deviceData":
                if (errCode == NO_ERROR) {
                    final TopicData topicData = new Gson().fromJson(msg.getPayload(), TopicData.class);
                    // The sub-domain travels on the frame envelope, not inside the payload, so it
                    // is copied onto the parsed object.
                    topicData.setSubDomain(msg.getSubDomain());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDeviceDataReceiver != null) {
                                mDeviceDataReceiver.onReceive(topicData);
                            }
                        }
                    });
                }
                break;
            case "customData":
                if (msg.getErrCode() == NO_ERROR) {
                    final TopicData topicData = new Gson().fromJson(msg.getPayload(), TopicData.class);
                    topicData.setSubDomain(msg.getSubDomain());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCustomDataReceiver != null) {
                                mCustomDataReceiver.onReceive(topicData);
                            }
                        }
                    });
                }
                break;
            case FRAME_SUBSCRIBE:
            case FRAME_UNSUBSCRIBE:
            // Subscribe, unsubscribe and any other reply resolve the stored callback. A
            // VoidCallback gets success(), any other callback is treated as a PayloadCallback with
            // a null result, and a non-zero errCode goes to error().
            default:
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (errCode == NO_ERROR) {
                                if (callback instanceof VoidCallback) {
                                    ((VoidCallback) callback).success();
                                } else {
                                    ((PayloadCallback) callback).success(null);
                                }
                                return;
                            } else {
                                callback.error(msg.getError());
                            }
                        }
                    });
                    return;
                }
        }
    }

    /**
     * Set on a successful login and on each heartbeat reply; the heartbeat tick compares it
     * against HEARTBEAT_TIMEOUT_MS.
     */
    private long mLastHeartBeatResponse;

    private void handleHeartbeat(SocketMessage msg) {
        if (msg.getErrCode() == NO_ERROR) {
            mLastHeartBeatResponse = System.currentTimeMillis();
        } else {
            // A heartbeat error only queues a reconnect. When that message runs, it connects only
            // if the state has become Disconnected by then.
            reconnect();
        }
    }

    private void handleLogin(SocketMessage msg, VoidCallback callback) {
        switch (msg.getErrCode()) {
            case NO_ERROR:
                if (callback != null) {
                    callback.success();
                }
                mLastHeartBeatResponse = System.currentTimeMillis();
                // The heartbeat chain starts only after a successful login, so heartbeats are sent
                // only on a logged-in connection.
                mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_PERIOD_MS);
                for (ConnectionListener l : mConnectionListeners) {
                    l.onLogin();
                }
                break;
            // 3515 triggers a token refresh off the main thread, then the socket logs in again; if
            // the refresh fails the connection is dropped.
            case 3515:
                // 刷新access token
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogUtil.d(TAG, "updateAccessToken");
                            AC.accountMgr().updateAccessToken();
                            login();
                        } catch (ACException e) {
                            disconnect(e);
                        }
                    }
                }).start();
                break;
            // Any other login error ends the connection and reports the frame's error through
            // disconnect.
            default:
                disconnect(msg.getError());
                break;
        }
    }

    /**
     * Login is sent only on an open connection. keepAlive carries the heartbeat period in seconds,
     * which is 120.
     */
    private void login() {
        if (getState() == State.Connected) {
            Map<String, Object> payload = new HashMap<>();
            payload.put("keepAlive", TimeUnit.MILLISECONDS.toSeconds(HEARTBEAT_PERIOD_MS));
            call(FRAME_LOGIN, payload, null);
        }
    }

    /**
     * With no exception, the connection callback is cleared without hearing of an error.
     */
    void disconnect() {
        disconnect(null);
    }

    private void disconnect(Exception exception) {
        // This only acts once per connection. The pending connection callback hears about the
        // failure only when an exception is given, and it is cleared either way. A retry or
        // heartbeat still queued after a drop is cancelled too.
        mHandler.removeMessages(MSG_RECONNECT);
        mHandler.removeMessages(MSG_HEARTBEAT);
        if (setState(State.Disconnected)) {
            String message = exception == null ? "exception(null)" : "exception(" + exception.getClass() + ") message(" + exception.getMessage() + ")";

            LogUtil.d(TAG, "disconnect " + message);

            // Resetting the delay makes the next reconnect after an explicit drop immediate.
            mRetryDelay = 0;

            // The close made here is local and normal, so onClose does not schedule a reconnect.
            resetConnection();

            if (mConnectionCallback != null && exception != null) {
                if (!(exception instanceof ACException)) {
                    exception = new ACException(ACException.INTERNAL_ERROR, exception);
                }
                mConnectionCallback.error((ACException) exception);
            }
            mConnectionCallback = null;
        }
    }

    void setClassDataReceiver(Receiver<ClassData> receiver) {
        mClassDataReceiver = receiver;
    }

    void setDeviceDataReceiver(Receiver<TopicData> receiver) {
        mDeviceDataReceiver = receiver;
    }

    void setCustomDataReceiver(Receiver<TopicData> receiver) {
        mCustomDataReceiver = receiver;
    }

    void subscribe(Topic topic, VoidCallback callback) {
        call(FRAME_SUBSCRIBE, topic.subDomain, topic, callback);
    }

    void unSubscribe(Topic topic, VoidCallback callback) {
        call(FRAME_UNSUBSCRIBE, topic.subDomain, topic, callback);
    }

    boolean isConnected() {
        return getState() == State.Connected;
    }

    /**
     * Returns true only when the state actually changes, and callers use that as a once-only guard
     * for each transition.
     */
    private synchronized boolean setState(State state) {
        boolean isChanged = mState != state;
        mState = state;
        return isChanged;
    }

    private synchronized State getState() {
        return mState;
    }

    /**
     * Each listener is told every time a login succeeds, including logins after a reconnect.
     */
    private List<ConnectionListener> mConnectionListeners = new ArrayList<>();

    void addConnectionListener(ConnectionListener l) {
        mConnectionListeners.add(l);
    }

    private String getGatewayAddress() {
        return ACConfiguration.getAppGatewayAddr();
    }

    private void call(String name, Object payload, VoidCallback callback) {
        call(name, null, payload, callback);
    }

    /**
     * Every frame carries the stored user id (0 when none is saved) and a fresh signature. The
     * request is queued under its sequence id before sending, so the reply can find its callback.
     */
    private void call(String name, String domain, Object payload, VoidCallback callback) {
        SocketRequest params;
        params = new SocketRequest(name);
        if (domain != null) {
            params.setSubDomain(domain);
        }
        long userId = PreferencesUtils.getLong(AC.context, "ablecloud_private_userId", 0);
        ACHelper helper = new ACHelper();
        ACSignature signature = helper.genSignature();
        params.setSignature(userId, signature);
        params.setPayload(payload);

        params.setCallback(callback);
        int seqId = mFrameSeqId++;
        params.setSeqId(seqId);
        mRequestQueue.put(seqId, params);
        String str = params.toJson();
        LogUtil.d(TAG, "send request: " + str);
        mSocketClient.send(str);
    }

    /**
     * An unknown sequence id yields null, and the entry is removed so that a repeated reply finds
     * nothing.
     */
    private SocketRequest pollRequest(int seqId) {
        SocketRequest request = mRequestQueue.get(seqId);
        mRequestQueue.remove(seqId);
        return request;
    }

    interface ConnectionListener {
        void onLogin();
    }
}
