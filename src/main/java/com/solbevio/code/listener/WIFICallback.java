package com.solbevio.code.listener;

/**
 * 设备/云端请求的结果回调, 成功时带数据
 */
public interface WIFICallback<T> {

    /**
     * Byte payloads arrive as an empty array, not null, when the reply has none.
     */
    void onSuccess(T data);

    /**
     * @param msg  错误说明
     * @param code 错误码
     */
    void onFailure(String msg, int code);
}
