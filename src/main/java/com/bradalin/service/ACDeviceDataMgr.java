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
	 * @param physicalDeviceId 指定获取设备信息的id
	 * @param subDomainId 设备的subDomainId
	 * @param payloadCallback 异步回调方法
	 */
	void fetchCurrentProperty(String physicalDeviceId, long subDomainId, final PayloadCallback<String> payloadCallback);

	/**
	 * 描述 : 查询设备历史状态
	 *
	 * @param physicalDeviceId 指定获取设备信息的id
	 * @param subDomainId 设备的subDomainId
	 * @param chooseOpt     查询选项
	 * @param payloadCallback 异步回调方法
	 */
	void fetchHistoryProperty(String physicalDeviceId, long subDomainId, QueryOption chooseOpt, PayloadCallback<List<String>> payloadCallback);

	/**
	 * 描述 : 订阅设备属性变化
	 *
	 * @param physicalDeviceId 物理ID
	 * @param subDomainId subDomain ID
	 * @param voidCallback 异步回调方法
	 */
	void subscribeProperty(String physicalDeviceId, long subDomainId, VoidCallback voidCallback);

	/**
	 * 描述 : 取消订阅某个设备属性变化
	 *
	 * @param physicalDeviceId 物理ID
	 * @param subDomainId subDomain ID
	 * @param voidCallback 异步回调方法
	 */
	void unSubscribeProperty(String physicalDeviceId, long subDomainId, VoidCallback voidCallback);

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
		 * @param physicalDeviceId 设备标识
		 * @param subDomainId 设备的subDomainId
		 * @param property 属性数据
		 */
		void onPropertyReceive(String physicalDeviceId, long subDomainId, String property);
	}

	/**
	 * 描述 : 订阅设备在线状态
	 *
	 * @param physicalDeviceId 物理ID
	 * @param subDomainId subDomain ID
	 * @param voidCallback 异步回调方法
	 */
	void subscribeOnlineStatus(String physicalDeviceId, long subDomainId, VoidCallback voidCallback);

	/**
	 * 描述 : 取消订阅某个设备的在线状态
	 *
	 * @param physicalDeviceId 物理ID
	 * @param subDomainId subDomain ID
	 * @param voidCallback 异步回调方法
	 */
	void unSubscribeOnlineStatus(String physicalDeviceId, long subDomainId, VoidCallback voidCallback);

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
		 * @param physicalDeviceId 设备标识
		 * @param subDomainId 设备的subDomainId
		 * @param isOnline 是否在线
		 */
		void onStatusChanged(String physicalDeviceId, long subDomainId, boolean isOnline);
	}
}
