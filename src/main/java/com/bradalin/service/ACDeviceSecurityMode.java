/*
 * Lists the device message encryption modes; only one constant is defined.
 */
package com.bradalin.service;

/**
 * 描述 : 设备消息的加密方式
 */
public enum ACDeviceSecurityMode {
    DYNAMIC_ENCRYPTED
}
