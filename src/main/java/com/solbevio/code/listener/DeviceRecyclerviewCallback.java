/*
 * Two row callbacks: one passes the tapped DeviceInfo, the other takes no arguments.
 */
package com.solbevio.code.listener;

import com.solbevio.mode.entity.DeviceInfo;

/**
 * 设备列表的点击: 设备行与"添加"行
 */
public interface DeviceRecyclerviewCallback {

    void onDeviceItem(DeviceInfo deviceInfo);

    void addDevice();
}
