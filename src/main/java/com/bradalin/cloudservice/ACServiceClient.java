/*
 * Sends one `ACMsg` as an HTTP POST on a background thread and delivers the outcome on the main
 * thread. `doInBackground` runs `postData`. That method may refresh the access token when it is
 * near expiry and re-signs signed requests. It also encodes the body, builds the URL and headers,
 * posts, parses the reply, and retries once on error code 3515. Failures are not thrown but stored
 * in `error`. `onPostExecute` then routes the outcome: an error reply or stored error goes to
 * `callback.error`, a good reply goes to `listener.finish`, and `callback.onFinish` runs last. The
 * `error` and `updateToken` fields are shared between `postData` and its recursive retry.
 */
package com.bradalin.cloudservice;

import android.os.AsyncTask;

import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACHelper;
import com.bradalin.common.ACSignature;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.utils.ACUtils;
import com.bradalin.utils.LogUtil;
import com.bradalin.utils.PreferencesUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * As an `AsyncTask`, each instance can be executed only once. A new client is needed for every
 * request.
 */
public class ACServiceClient extends AsyncTask<Void, Void, ACMsg> {
    private final static String TAG = "ACServiceClient";

    private ACMsg req;
    private BaseCallback callback;
    private ACMsgListener listener;

    /**
     * Set by `postData` on each failure path. It is read by `onPostExecute` only when no reply
     * message came back.
     */
    private ACException error = null;
    private String serviceName;
    private int serviceVersion;
    private String routerAddr;
    /**
     * Set to true just before the recursive retry, so the nested `postData` never retries again.
     * This allows at most one retry per client.
     */
    private boolean updateToken;
    private long accessTokenExpire;
    private long refreshTokenExpire;

    public ACServiceClient(String serviceName, int serviceVersion, String routerAddr, ACMsg msg, BaseCallback callback, ACMsgListener listener) {
        this.req = msg;
        this.callback = callback;
        this.listener = listener;
        this.serviceName = serviceName;
        this.serviceVersion = serviceVersion;
        this.routerAddr = routerAddr;
        this.updateToken = false;
        // Both expiry times are read once here, with 0 when unset. `postData` compares them with
        // `System.currentTimeMillis()`, so they are in milliseconds. A refresh during `postData`
        // does not update these fields.
        accessTokenExpire = PreferencesUtils.getLong(AC.context, "ablecloud_private_token_expire", 0L);
        refreshTokenExpire = PreferencesUtils.getLong(AC.context, "ablecloud_private_fefresh_token_expire", 0L);
    }

    private String getFullUrl(String service, int version, String baseUrl) {
        // Example: base "B", service "zc-ranking", version 1 and message name "userGet" give
        // "B/zc-ranking/v1/userGet".
        return baseUrl + "/" + service + "/v" + String.valueOf(version) + "/" + req.getName();
    }

    @Override
    protected ACMsg doInBackground(Void... params) {
        return postData();
    }


    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ACMsg resp) {
        if (resp != null) {
            if (resp.isErr()) {
                // An error reply arrives as HTTP 200 with error fields. Its code, message and
                // description are copied into the exception.
                callback.error(new ACException(resp.getErrCode().intValue(), resp.getErrMsg(), resp.getErrDesc()));
            } else {
                listener.finish(resp);
            }
        } else if (error != null) {
            callback.error(error);
        }
        callback.onFinish();
    }


    public ACMsg postData() {

        // Only requests whose context already holds a signature get the token check and a fresh
        // signature. Unsigned requests go out unchanged.
        if (req.getContext() != null && req.getContext().getSignature() != null) {
            // The 5000 ms margin treats a token that expires within the next five seconds as
            // expired. Example: the access token expires at now+3000, which is before now+5000. If
            // the refresh token expires after now+5000, the token is refreshed first. An access
            // expiry of 0 skips this check.
            long timestamp = System.currentTimeMillis() + 5000;
            try {
                //过期则刷新token和签名
                if (accessTokenExpire != 0 && accessTokenExpire < timestamp &&
                        refreshTokenExpire > timestamp) {
                    AC.accountMgr().updateAccessToken();
                }
                //生成签名
                ACHelper helper = new ACHelper();
                // A new timestamp, nonce and signature replace the old ones in the context on
                // every send, including the retry.
                ACSignature signature = helper.genSignature();
                req.getContext().setTimestamp(String.valueOf(signature.getTimestamp()));
                req.getContext().setNonce(signature.getNonce());
                req.getContext().setSignature(signature.getSignature());
            } catch (ACException e) {
                error = e;
                return null;
            }
        }

        ACMsg resp = null;
        HttpURLConnection connection = null;
        String url = getFullUrl(serviceName, serviceVersion, routerAddr);
        String payloadFormat = req.getPayloadFormat();
        LogUtil.d(TAG, payloadFormat);
        byte[] payload = req.getPayload();

        // This size from the message is used for the length header unless the object path below
        // replaces it.
        int postContentLength = req.getPayloadSize();

        // A null format means the message fields themselves form the body. They are marshalled
        // into object bytes and stored back on the request with that format. The retry then finds
        // a format and reuses these bytes without marshalling again.
        if (payloadFormat == null) {
            //object
            try {
                payload = ACObjectMarshaller.marshal(req);
            } catch (Exception e) {
                error = new ACException(ACException.MARSHAL_ERROR, e.getMessage());
                return null;
            }
            payloadFormat = "application/x-zc-object";

            postContentLength = payload.length;
            req.setPayload(payload, payloadFormat);
        }


        // Only these three formats are sent. Any other becomes `WRONG_PAYLOAD_FORMAT` without a
        // connection being opened.
        if (payloadFormat != null && (payloadFormat.equals("application/octet-stream") || payloadFormat.equals("application/x-zc-object")
                || payloadFormat.equals("text/json"))) {
            if (payloadFormat.equals("application/octet-stream")) {
                // A stream payload is read fully into memory and closed before connecting, so it
                // can be written in one piece; the bytes are kept on the request for the 3515 retry.
                if (payload == null) {
                    InputStream stream = req.getStreamPayload();
                    if (stream != null) {
                        try {
                            payload = ACUtils.inToBytes(stream);
                            req.closeStreamPayload();
                            req.setPayload(payload, payloadFormat);
                        } catch (Exception e) {
                            error = new ACException(ACException.INTERNAL_ERROR, e.toString());
                            return null;
                        }
                    }
                }
                //消息参数作为URL查询参数
                Set<String> set = req.getKeys();
                if (!set.isEmpty()) {
                    url += "?";
                    for (Iterator iter = set.iterator(); iter.hasNext(); ) {
                        String key = (String) iter.next();
                        String value = req.get(key).toString();
                        try {
                            value = URLEncoder.encode(value, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                        }
                        if (iter.hasNext()) {
                            url += (key + "=" + value + "&");
                        } else {
                            url += (key + "=" + value);
                        }
                    }
                }
            }
            LogUtil.d(TAG, url);
            // Binary bodies are logged as a byte array; the other formats are logged as text.
            if (payloadFormat.equals("application/octet-stream")) {
                LogUtil.d(TAG, Arrays.toString(payload));
            } else {
                LogUtil.d(TAG, payload == null ? "" : new String(payload));
            }
            try {
                URL connectUrl = new URL(url);
                connection = (HttpURLConnection) connectUrl.openConnection();
                // The configured timeouts are multiplied by 1000 because `HttpURLConnection` takes
                // milliseconds.
                connection.setConnectTimeout(ACConfiguration.CONNECT_TIMEOUT * 1000);
                connection.setReadTimeout(ACConfiguration.READ_TIMEOUT * 1000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", payloadFormat);
                connection.setRequestProperty("X-Zc-Content-Length", String.valueOf(postContentLength));
                //请求的上下文
                if (req.getContext() != null) {
                    if (req.getContext().getMajorDomain() != null) {
                        connection.setRequestProperty("X-Zc-Major-Domain", req.getContext().getMajorDomain());
                        LogUtil.d("ACHeader", "X-Zc-Major-Domain:" + req.getContext().getMajorDomain());
                    }
                    if (req.getContext().getMajorDomainId() != null) {
                        connection.setRequestProperty("X-Zc-Major-Domain-Id", String.valueOf(req.getContext().getMajorDomainId()));
                        LogUtil.d("ACHeader", "X-Zc-Major-Domain-Id:" + req.getContext().getMajorDomainId());
                    }
                    if (req.getContext().getSubDomain() != null) {
                        connection.setRequestProperty("X-Zc-Sub-Domain", req.getContext().getSubDomain());
                        LogUtil.d("ACHeader", "X-Zc-Sub-Domain:" + req.getContext().getSubDomain());
                    }
                    if (req.getContext().getAccessMode() != null) {
                        connection.setRequestProperty("X-Zc-Access-Mode", req.getContext().getAccessMode());
                        LogUtil.d("ACHeader", "X-Zc-Access-Mode:" + req.getContext().getAccessMode());
                    }
                    if (req.getContext().getTraceId() != null) {
                        connection.setRequestProperty("X-Zc-Trace-Id", req.getContext().getTraceId());
                        LogUtil.d("ACHeader", "X-Zc-Trace-Id:" + req.getContext().getTraceId());
                    }
                    if (req.getContext().getTraceStartTime() != null) {
                        connection.setRequestProperty("X-Zc-Trace-Start-Time", req.getContext().getTraceStartTime());
                        LogUtil.d("ACHeader", "X-Zc-Trace-Start-Time:" + req.getContext().getTraceStartTime());
                    }
                    if (req.getContext().getTimestamp() != null) {
                        connection.setRequestProperty("X-Zc-Timestamp", req.getContext().getTimestamp());
                        LogUtil.d("ACHeader", "X-Zc-Timestamp:" + req.getContext().getTimestamp());
                    }
                    if (req.getContext().getTimeout() != null) {
                        connection.setRequestProperty("X-Zc-Timeout", req.getContext().getTimeout());
                        LogUtil.d("ACHeader", "X-Zc-Timeout:" + req.getContext().getTimeout());
                    }
                    if (req.getContext().getNonce() != null) {
                        connection.setRequestProperty("X-Zc-Nonce", req.getContext().getNonce());
                        LogUtil.d("ACHeader", "X-Zc-Nonce:" + req.getContext().getNonce());
                    }
                    if (req.getContext().getUserId() != null) {
                        connection.setRequestProperty("X-Zc-User-Id", req.getContext().getUserId());
                        LogUtil.d("ACHeader", "X-Zc-User-Id:" + req.getContext().getUserId());
                    }
                    if (req.getContext().getSignature() != null) {
                        connection.setRequestProperty("X-Zc-User-Signature", req.getContext().getSignature());
                        LogUtil.d("ACHeader", "X-Zc-User-Signature:" + req.getContext().getSignature());
                    }
                    if (req.getContext().getMethodVersion() != null) {
                        connection.setRequestProperty("X-Zc-Version", String.valueOf(req.getContext().getMethodVersion()));
                        LogUtil.d("ACHeader", "X-Zc-Version:" + req.getContext().getMethodVersion());
                    }
                    if (req.getContext().getPhoneId() != null) {
                        connection.setRequestProperty("X-Zc-Phone-Id", String.valueOf(req.getContext().getPhoneId()));
                        LogUtil.d("ACHeader", "X-Zc-Phone-Id:" + req.getContext().getPhoneId());
                    }
                    connection.setRequestProperty("X-Zc-Device-Os", "android");
                    connection.setRequestProperty("X-Zc-Operation-Type", "app");
                }
                //发送请求
                if (payload != null && payload.length > 0) {
                    connection.setDoOutput(true);
                    connection.connect();
                    OutputStream os = connection.getOutputStream();
                    os.write(payload);
                    os.flush();
                    os.close();
                } else {
                    connection.connect();
                }
                //处理返回消息体
                if (connection.getResponseCode() == 200) {
                    resp = parseClientResp(connection);
                    //错误码3515时刷新token并重试一次请求
                    if (resp.isErr() && resp.getErrCode().intValue() == 3515 && !updateToken) {
                        updateToken = true;
                        // An `ACException` from the refresh is caught below and stored as `error`.
                        AC.accountMgr().updateAccessToken();
                        //计算新的签名
                        ACHelper helper = new ACHelper();
                        ACSignature signature = helper.genSignature();
                        req.getContext().setTimestamp(String.valueOf(signature.getTimestamp()));
                        req.getContext().setNonce(signature.getNonce());
                        req.getContext().setSignature(signature.getSignature());
                        //执行请求
                        resp = postData();
                    }
                } else {
                    LogUtil.d(TAG, "errorCode:" + connection.getResponseCode() + "  errorMessage:" + connection.getResponseMessage());
                    error = new ACException(connection.getResponseCode(), connection.getResponseMessage());
                }
            } catch (ConnectTimeoutException e) {
                error = new ACException(ACException.TIMEOUT, "connect timeout");
            } catch (SocketTimeoutException e) {
                error = new ACException(ACException.TIMEOUT, "request timeout");
            } catch (SocketException e) {
                error = new ACException(ACException.INTERNET_ERROR, "internet error");
            } catch (ACException e) {
                error = e;
            } catch (Exception e) {
                error = new ACException(ACException.INTERNAL_ERROR, e.toString());
            } finally {
                // A reply left as a stream keeps its connection until the caller has read it.
                if (connection != null && (resp == null || resp.getStreamPayload() == null)) {
                    connection.disconnect();
                }
            }
        } else {
            error = new ACException(ACException.WRONG_PAYLOAD_FORMAT, "wrong request payload format");
        }
        return resp;
    }

    /**
     * Builds the reply message from headers and body. The name comes from `x-zc-msg-name`, and
     * each `x-zc-msg-attr_` header becomes a string field with the prefix stripped and the key
     * lowercased. Example: "X-Zc-Msg-Attr_Count: 5" becomes field "count" = "5". A missing or
     * empty name throws.
     */
    private ACMsg parseClientResp(HttpURLConnection connection) throws Exception {
        ACMsg resp = new ACMsg();
        String msgName = null;
        //解析header
        Map<String, List<String>> headers = connection.getHeaderFields();
        if (headers != null) {
            for (String name : headers.keySet()) {
                // `HttpURLConnection` maps the status line under a null key, so that entry is
                // skipped.
                if (name != null) {
                    if (name.toLowerCase().equals("x-zc-msg-name")) {
                        msgName = connection.getHeaderField(name);
                    } else if (name.toLowerCase().startsWith("x-zc-msg-attr_")) {
                        resp.put(name.toLowerCase().substring("x-zc-msg-attr_".length()), connection.getHeaderField(name));
                    }
                    LogUtil.d(TAG, "header:[name:" + name + "---value:" + connection.getHeaderField(name) + "]");
                }
            }
        }
        LogUtil.d(TAG, "msgName:" + msgName);
        if (msgName == null || msgName.equals("")) {
            throw new Exception("no msg name");
        }
        resp.setName(msgName);
        //解析payload
        String payloadFormat = connection.getContentType();
        if (payloadFormat != null && (payloadFormat.equals("application/octet-stream") || payloadFormat.equals("application/x-zc-object")
                || payloadFormat.equals("text/json"))) {
            LogUtil.d(TAG, "payloadFormat:" + payloadFormat);
            // A zero length yields an empty body rather than an error; an unknown (-1) one, as with
            // chunked replies, is read to its end.
            if (connection.getContentLength() == 0) {
                LogUtil.d(TAG, "content length:0");
                resp.setPayload(new byte[0], payloadFormat);
            } else {
                InputStream in = connection.getInputStream();
                if (in != null) {
                    // Binary bodies over 10 MiB stay as a stream, and the caller must read them.
                    // Those bytes are not buffered here; the connection stays open for them.
                    if (connection.getContentLength() > 10 * 1024 * 1024 && payloadFormat.equals("application/octet-stream")) {
                        resp.setStreamPayload(in, connection.getContentLength());
                    } else {
                        // Bodies up to the threshold, and all non-binary bodies, are read fully
                        // into memory. An empty read throws "invalid payload" even when the length
                        // was unknown.
                        byte[] buffer = ACUtils.inToBytes(in);
                        if (buffer != null) {
                            if (buffer.length != 0) {
                                LogUtil.d(TAG, "payload:" + new String(buffer));
                                LogUtil.d(TAG, "setPayload");
                                resp.setPayload(buffer, payloadFormat);
                                if (payloadFormat.equals("application/x-zc-object")) {
                                    LogUtil.d(TAG, "start-unmarshal");
                                    // Only object-format bodies are unmarshalled into message
                                    // fields, which the ranking listeners then read with getters.
                                    // JSON and binary bodies stay as raw payload.
                                    ACObjectMarshaller.unmarshal(resp, buffer);
                                }
                            } else {
                                throw new Exception("invalid payload");
                            }
                        } else {
                            throw new Exception("invalid payload");
                        }
                    }
                } else {
                    throw new Exception("invalid payload");
                }
            }

        } else {
            throw new Exception("invalid payloadFormat");
        }
        return resp;
    }
}
