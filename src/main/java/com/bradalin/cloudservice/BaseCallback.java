package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

/**
 * Base of every result callback: error reports a failure, onFinish runs after success or error.
 */
public abstract class BaseCallback {

    /**
     * Reports a failure; onFinish is still called afterwards.
     */
    public abstract void error(ACException e);

    /**
     * Called last, whatever the outcome; nothing to do by default.
     */
    public void onFinish() {
    }
}
