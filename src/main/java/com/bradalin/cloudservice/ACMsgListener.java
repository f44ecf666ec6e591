package com.bradalin.cloudservice;

import com.bradalin.service.ACMsg;

/**
 * Receives the reply of a request that the cloud answered without error.
 */
public interface ACMsgListener {

    /**
     * resp is the reply message; nothing is passed for failures here.
     */
    void finish(ACMsg resp);
}
