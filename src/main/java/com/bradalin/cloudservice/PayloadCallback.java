package com.bradalin.cloudservice;

/**
 * Callback of a request whose success carries a result.
 */
public abstract class PayloadCallback<T> extends BaseCallback {

    /**
     * Receives the result on success; error is called instead on failure.
     */
    public abstract void success(T payload);
}
