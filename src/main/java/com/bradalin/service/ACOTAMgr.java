package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

/**
 * 描述 : OTA 升级接口
 */
public interface ACOTAMgr {

	/**
	 * 描述 : 检查是否有可用升级
	 *
	 * @param appId 子域
	 * @param checkInfo 检查条件
	 * @param payloadCallback 返回升级信息
	 */
	void checkUpdate(String appId, ACOTACheckInfo checkInfo, PayloadCallback<ACOTAUpgradeInfo> payloadCallback);

	/**
	 * 描述 : 确认将设备升级到目标版本
	 */
	void confirmUpdate(String appId, long deviceId, String targetVersion, int otaType, VoidCallback voidCallback);

	/**
	 * 描述 : 上报媒体文件升级完成
	 */
	void otaMediaDone(String appId, String physicalDeviceId, String currentVersion, String targetVersion, VoidCallback voidCallback);
}
