package com.bradalin.cloudservice;

/**
 * Progress of an upload or download, in percent (0 to 100).
 */
public interface ProgressCallback {

    /**
     * progress runs from 0 to 100, not from 0 to 1.
     */
    void progress(double progress);
}
