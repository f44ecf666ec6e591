package com.bradalin.service;

/**
 * 描述 : 设备管理接口
 */
public interface ACDeviceMgr {
}
