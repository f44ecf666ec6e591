package com.solbevio.code.listener;

/**
 * 设备/云端请求的结果回调, 成功时不带数据
 */
public interface WIFIVoidCallback {

    /**
     * Any reply payload is dropped before this is called.
     */
    void onSuccess();

    /**
     * @param msg  错误说明
     * @param code 错误码
     */
    void onFailure(String msg, int code);
}
