package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.google.gson.JsonElement;

/**
 * A frame from the gateway, read by gson: a reply to the SocketRequest of the same seqId, or a
 * pushed "deviceData" / "customData" / "classData" frame whose payload is the data object.
 * errCode 0 means success.
 */
class SocketMessage {
    private String name;
    /**
     * -1 when absent (pushed frames), so a push never takes the pending request of seqId 0.
     */
    private int seqId = -1;
    private String subDomain;
    /**
     * An absent errCode stays 0, so the frame counts as a success.
     */
    private int errCode;
    private String errMsg;
    private String errDesc;
    /**
     * The raw JSON, left for the reader of the named frame; null when absent.
     */
    private JsonElement payload;

    String getName() {
        return name;
    }

    int getSeqId() {
        return seqId;
    }

    String getSubDomain() {
        return subDomain;
    }

    int getErrCode() {
        return errCode;
    }

    JsonElement getPayload() {
        return payload;
    }

    /**
     * Builds an exception whatever errCode is, including 0.
     */
    ACException getError() {
        return new ACException(errCode, errMsg, errDesc);
    }
}
