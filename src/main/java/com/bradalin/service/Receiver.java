/*
 * Single-method callback that is handed each pushed item of type T.
 */
package com.bradalin.service;

/**
 * 描述 : 接收长连接推来的数据
 */
public interface Receiver<T> {
	void onReceive(T data);
}
