/*
 * Single callback that gives the chosen time as separate hour and minute ints.
 */
package com.solbevio.code.listener;

/**
 * 选择时间的结果
 */
public interface SetTimingCallback {

    void timeResult(int hourValue, int minValue);
}
