package com.bradalin.cloudservice;

/**
 * Callback of a request whose success carries nothing.
 */
public abstract class VoidCallback extends BaseCallback {

    /**
     * Called on success; there is no result to pass.
     */
    public abstract void success();
}
