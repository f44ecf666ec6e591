package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.StatusEvent;
import com.bradalin.cloudservice.VoidCallback;

/**
 * 描述 : 数据推送(订阅)接口
 */
public interface ACPushMgr {

	/**
	 * 描述 : 连接推送服务并登录
	 */
	void connect(VoidCallback voidCallback);

	/**
	 * 描述 : 订阅数据表, 须先 connect
	 */
	void watch(ACPushTable table, VoidCallback voidCallback);

	/**
	 * 描述 : 取消订阅
	 */
	void unwatch(ACPushTable table, VoidCallback voidCallback);

	/**
	 * 描述 : 取消全部订阅
	 */
	void unwatchAll();

	/**
	 * 描述 : 设置推送数据的回调
	 */
	void onReceive(PayloadCallback<ACPushReceive> payloadCallback);

	/**
	 * 描述 : 断开连接并清除订阅
	 */
	void disconnect();

	/**
	 * 描述 : 设置连接状态的监听
	 */
	void dispatchStatusEvent(StatusEvent event);
}
