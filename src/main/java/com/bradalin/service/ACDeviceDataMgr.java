package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * 描述 : 设备数据管理接口
 *
 */
public interface ACDeviceDataMgr {

	/**
	 * 描述 : 查询设备当前状态
	 *
	 * @param subDomain 设备的subDomain
	 * @param deviceId 指定获取设备信息的id
	 * @param payloadCallback 异步回调方法
	 */
	void fetchCurrentProperty(String subDomain, long deviceId, final PayloadCallback<String> payloadCallback);

	/**
	 * 描述 : 查询设备历史状态
	 *
	 * @param subDomain 设备的subDomain
	 * @param deviceId 指定获取设备信息的id
	 * @param queryOption 查询选项
	 * @param payloadCallback 异步回调方法
	 */
	void fetchHistoryProperty(String subDomain, long deviceId, QueryOption queryOption, PayloadCallback<List<String>> payloadCallback);

	/**
	 * 描述 : 订阅设备属性变化
	 *
	 * @param subDomain subDomain
	 * @param deviceId 设备ID
	 * @param voidCallback 异步回调方法
	 */
	void subscribeProperty(String subDomain, long deviceId, VoidCallback voidCallback);

	/**
	 * 描述 : 取消订阅某个设备属性变化
	 *
	 * @param subDomain subDomain
	 * @param deviceId 设备ID
	 * @param voidCallback 异步回调方法
	 */
	void unSubscribeProperty(String subDomain, long deviceId, VoidCallback voidCallback);

	/**
	 * 描述 : 取消所有设备的属性的订阅
	 */
	void unSubscribeAllProperty();

	/**
	 * 描述 : 注册属性接收事件监听
	 *
	 * @param propertyReceiver 回调观察者
	 */
	void registerPropertyReceiver(PropertyReceiver propertyReceiver);

	/**
	 * 描述 : 取消注册属性接收事件监听观察者
	 *
	 * @param propertyReceiver 回调观察者
	 */
	void unregisterPropertyReceiver(PropertyReceiver propertyReceiver);

	/**
	 * 描述 : 设备属性变化时的监听回调
	 */
	interface PropertyReceiver {
		/**
		 * 设备属性变化时调用
		 * @param subDomain 设备的subDomain
		 * @param deviceId 设备标识
		 * @param property 属性数据
		 */
		void onPropertyReceive(String subDomain, long deviceId, String property);
	}

	/**
	 * 描述 : 订阅设备在线状态
	 *
	 * @param subDomain subDomain
	 * @param deviceId 设备ID
	 * @param voidCallback 异步回调方法
	 */
	void subscribeOnlineStatus(String subDomain, long deviceId, VoidCallback voidCallback);

	/**
	 * 描述 : 取消订阅某个设备的在线状态
	 *
	 * @param subDomain subDomain
	 * @param deviceId 设备ID
	 * @param voidCallback 异步回调方法
	 */
	void unSubscribeOnlineStatus(String subDomain, long deviceId, VoidCallback voidCallback);

	/**
	 * 描述 : 取消所有设备的在线状态的订阅
	 */
	void unSubscribeAllOnlineStatus();

	/**
	 * 描述 : 注册在线状态接收事件监听
	 *
	 * @param onlineStatusListener 监听观察者
	 */
	void registerOnlineStatusListener(OnlineStatusListener onlineStatusListener);

	/**
	 * 描述 : 取消注册在线状态接收事件监听观察者
	 *
	 * @param onlineStatusListener 监听观察者
	 */
	void unregisterOnlineStatusListener(OnlineStatusListener onlineStatusListener);

	/**
	 * 描述 : 设备在线状态变化时的监听回调
	 */
	interface OnlineStatusListener {
		/**
		 * 设备在线状态发生变化是调用
		 * @param subDomain 设备的subDomain
		 * @param deviceId 设备标识
		 * @param isOnline 是否在线
		 */
		void onStatusChanged(String subDomain, long deviceId, boolean isOnline);
	}
}
