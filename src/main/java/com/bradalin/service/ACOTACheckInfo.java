/*
 * Bundles the conditions for one OTA update check. All six fields are private, set only by the
 * constructor and read through getters, so an instance cannot change after creation. The unset
 * markers cover deviceId, physicalDeviceId and version only.
 */
package com.bradalin.service;

/**
 * 描述 : OTA 检查条件; deviceId 为 0、physicalDeviceId 或 version 为 null 表示不指定
 */
public class ACOTACheckInfo {
	private long deviceId;
	private String physicalDeviceId;
	private String version;
	private int otaType;
	private String channel;
	private String batch;

	public ACOTACheckInfo(long deviceId, String physicalDeviceId, String version, int otaType, String channel, String batch) {
		this.deviceId = deviceId;
		this.physicalDeviceId = physicalDeviceId;
		this.version = version;
		this.otaType = otaType;
		this.channel = channel;
		this.batch = batch;
	}

	public long getDeviceId() {
		return deviceId;
	}

	public String getPhysicalDeviceId() {
		return physicalDeviceId;
	}

	public String getVersion() {
		return version;
	}

	public int getOtaType() {
		return otaType;
	}

	public String getChannel() {
		return channel;
	}

	public String getBatch() {
		return batch;
	}
}
