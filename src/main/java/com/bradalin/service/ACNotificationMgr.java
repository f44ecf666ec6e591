/*
 * Declares a deprecated push-notification contract; two setters take handler types from the Umeng
 * message library. The user id serves as the push alias, and getDeviceToken identifies this
 * installation.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.VoidCallback;
import com.umeng.message.UHandler;
import com.umeng.message.UmengNotificationClickHandler;

/**
 * 描述 : 推送通知接口
 */
@Deprecated
public interface ACNotificationMgr {

	/**
	 * 描述 : 开启推送
	 */
	void init();

	/**
	 * 描述 : 以用户ID为别名注册推送
	 */
	void addAlias(Long userId, VoidCallback voidCallback);

	/**
	 * 描述 : 删除用户ID别名
	 */
	void removeAlias(Long userId, VoidCallback voidCallback);

	void setMessageHandler(UHandler handler);

	void setNotificationClickHandler(UmengNotificationClickHandler handler);

	/**
	 * 描述 : 本机的推送标识
	 */
	String getDeviceToken();

	/**
	 * 描述 : 关闭推送
	 */
	void disableNotification();
}
