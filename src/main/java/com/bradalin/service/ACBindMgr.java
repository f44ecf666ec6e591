package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * 描述 : 设备绑定接口
 *
 */
public interface ACBindMgr {

	/**
	 * 描述 : 将设备绑定到云端, 可设置设备显示昵称
	 *
	 * @param productId 产品ID
	 * @param physicalDeviceId 设备物理ID
	 * @param deviceName 设备显示昵称
	 * @param payloadCallback 异步回调方法
	 */
	void bindDevice(String productId, String physicalDeviceId, String deviceName, PayloadCallback<ACUserDevice> payloadCallback);

	/**
	 * 描述 : 使用分享码绑定设备
	 *
	 * @param shareCode 分享码
	 * @param payloadCallback 异步回调方法
	 */
	void bindDeviceWithShareCode(String shareCode, PayloadCallback<ACUserDevice> payloadCallback);

	/**
	 * 描述 : 将设备与另一个账号绑定
	 *
	 * @param physicalDeviceId 设备物理ID
	 * @param userId 用户ID
	 * @param deviceName 设备显示昵称
	 * @param voidCallback 异步回调方法
	 */
	void bindDeviceWithUser(String physicalDeviceId, long userId, String deviceName, VoidCallback voidCallback);

	/**
	 * 描述 : 获取设备的用户绑定关系
	 *
	 * @param physicalDeviceId 设备物理ID
	 * @param subDomainId 设备的subdomainId
	 * @param payloadCallback 异步回调方法
	 */
	void listUsers(String physicalDeviceId, long subDomainId, PayloadCallback<List<ACDeviceUser>> payloadCallback);

	/**
	 * 描述 : 将设备从用户中解绑定
	 *
	 * @param physicalDeviceId 设备物理ID
	 * @param subDomainId 设备的subdomainId
	 * @param voidCallback 异步回调方法
	 */
	void unbindDevice(String physicalDeviceId, long subDomainId, VoidCallback voidCallback);

	/**
	 * 描述 : 将设备从指定的指定用户中解绑定
	 *
	 * @param physicalDeviceId 设备物理ID
	 * @param subDomainId 设备的subdomainId
	 * @param userId 用户ID
	 * @param voidCallback 异步回调方法
	 */
	void unbindDeviceWithUser(String physicalDeviceId, long subDomainId, long userId, VoidCallback voidCallback);

	/**
	 * 描述 : 修改设备名称
	 *
	 * @param physicalDeviceId 设备物理ID
	 * @param deviceName 设备名称
	 * @param subDomainId 设备的subdomainId
	 * @param voidCallback 异步回调方法
	 */
	void changeDevice(String physicalDeviceId, String deviceName, long subDomainId, VoidCallback voidCallback);

	/**
	 * 描述 : 重置设备token
	 *
	 * @param physicalDeviceId 设备物理ID
	 * @param subDomainId 设备的subdomainId
	 * @param voidCallback 异步回调方法
	 */
	void resetDeviceToken(String physicalDeviceId, long subDomainId, VoidCallback voidCallback);

	/**
	 * 描述 : 获取绑定到当前标识的所有设备列表
	 *
	 * @param payloadCallback 异步回调方法
	 */
	void listDevices(PayloadCallback<List<ACUserDevice>> payloadCallback);

	/**
	 * 描述 : 获取绑定到当前标识的所有设备信息，包含在线状态
	 *
	 * @param payloadCallback 异步回调方法
	 */
	void listDevicesWithStatus(PayloadCallback<List<ACUserDevice>> payloadCallback);

	/**
	 * 描述 : 获取绑定设备的设备显示名称
	 *
	 * @param physicalDeviceId 设备物理ID
	 * @param subDomainId 设备的subdomainId
	 * @param payloadCallback 异步回调方法
	 */
	void getDeviceProfile(String physicalDeviceId, long subDomainId, PayloadCallback<ACObject> payloadCallback);

	/**
	 * 描述 : 设置绑定设备的设备显示名称、设备说明
	 *
	 * @param physicalDeviceId 设备物理ID
	 * @param subDomainId 设备的subdomainId
	 * @param profile 设备名称
	 * @param voidCallback 异步回调方法
	 */
	void setDeviceProfile(String physicalDeviceId, long subDomainId, ACObject profile, VoidCallback voidCallback);

	/**
	 * 描述 : 修改绑定设备的设备名称
	 *
	 * @param physicalDeviceId 设备物理ID
	 * @param subDomainId 设备的subdomainId
	 * @param name 设备名称
	 * @param voidCallback 异步回调方法
	 */
	void changeName(String physicalDeviceId, long subDomainId, String name, VoidCallback voidCallback);

	/**
	 * 描述 :设置绑定设备所有者
	 *
	 * @param physicalDeviceId 设备物理ID
	 * @param subDomainId 设备的subdomainId
	 * @param ownerId 新所有者ID
	 * @param voidCallback 异步回调方法
	 */
	void changeOwner(String physicalDeviceId, long subDomainId, long ownerId, VoidCallback voidCallback);

	/**
	 * 描述 : 检查设备是否已经被绑定
	 *
	 * @param physicalDeviceId 设备物理ID
	 * @param productId 设备产品ID
	 * @param payloadCallback    异步回调方法
	 */
	void isDeviceBound(String physicalDeviceId, String productId, PayloadCallback<Boolean> payloadCallback);

	/**
	 * 描述 : 查询设备的AppId在线状态
	 *
	 * @param physicalDeviceId 设备物理ID
	 * @param subDomainId 设备的subdomainId
	 * @param appId 产品的AppId
	 * @param payloadCallback    异步回调方法
	 */
	void isDeviceOnline(String physicalDeviceId, long subDomainId, String appId, PayloadCallback<Boolean> payloadCallback);

	/**
	 * 描述 : 查询设备是否在本地在线
	 *
	 * @param physicalDeviceId 设备物理ID
	 * @return TRUE: 在线, FALSE: 离线
	 */
	boolean isDeviceLocalOnline(String physicalDeviceId);

	/**
	 * 描述 : 获取设备分享码, 可设置有效时长
	 *
	 * @param physicalDeviceId 设备物理ID
	 * @param subDomainId 设备的subdomainId
	 * @param timeValidity 分享码有效时长
	 * @param payloadCallback 异步回调方法
	 */
	void getShareCode(String physicalDeviceId, long subDomainId, int timeValidity, PayloadCallback<String> payloadCallback);

	/**
	 * 描述 : 获取设备分享码
	 *
	 * @param physicalDeviceId 设备物理ID
	 * @param subDomainId 设备的subdomainId
	 * @param payloadCallback    异步回调方法
	 */
	void getShareCode(String physicalDeviceId, long subDomainId, PayloadCallback<String> payloadCallback);

	/**
	 * 描述 : 使用免绑定通道(非加密)发送消息到设备，支持本地、云端自适应方式发送
	 *
	 * @param physicalDeviceId 指定获取设备信息的id
	 * @param ip 设备的ipaddress
	 * @param msg 发送的消息
	 * @param timeout 超时时间
	 * @param payloadCallback 异步回调方法
	 */
	void sendToDeviceWithOption(String physicalDeviceId, String ip, ACDeviceMsg msg, int timeout, PayloadCallback<ACDeviceMsg> payloadCallback);

	/**
	 * 描述 : 使用免绑定通道(非加密)发送消息到设备，支持本地、云端自适应方式发送
	 *
	 * @param physicalDeviceId 指定获取设备信息的id
	 * @param subDomainId 设备的subdomainId
	 * @param msg 发送的消息
	 * @param timeout 超时时间
	 * @param payloadCallback 异步回调方法
	 */
	@Deprecated
	void sendToDeviceWithOption(String physicalDeviceId, long subDomainId, ACDeviceMsg msg, int timeout, PayloadCallback<ACDeviceMsg> payloadCallback);
}
