package com.bradalin.cloudservice;

import com.bradalin.common.ACSignature;
import com.google.gson.Gson;

/**
 * A frame that ACSocketManager sends to the gateway, as JSON:
 * {"name", "seqId", "subDomain", "userId", "timestamp", "timeout", "nonce", "signature",
 * "payload"}. The gateway answers with a SocketMessage of the same seqId.
 */
class SocketRequest {
    private final String name;
    /**
     * Stays 0 until setSeqId is called.
     */
    private int seqId;
    private String subDomain;
    private long userId;
    private long timestamp;
    private long timeout;
    private String nonce;
    private String signature;
    private Object payload;
    /**
     * gson skips transient fields, so the callback is never sent.
     */
    private transient BaseCallback callback;

    SocketRequest(String name) {
        this.name = name;
    }

    void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    /**
     * userId and the signature fields are set together so that they always belong to the same
     * signed request.
     */
    void setSignature(long userId, ACSignature signature) {
        this.userId = userId;
        this.timestamp = signature.getTimestamp();
        this.timeout = signature.getTimeout();
        this.nonce = signature.getNonce();
        this.signature = signature.getSignature();
    }

    void setPayload(Object payload) {
        this.payload = payload;
    }

    BaseCallback getCallback() {
        return callback;
    }

    void setCallback(BaseCallback callback) {
        this.callback = callback;
    }

    String toJson() {
        // gson leaves out null fields by default, so an unset subDomain, nonce or payload is
        // absent from the JSON.
        return new Gson().toJson(this);
    }
}
