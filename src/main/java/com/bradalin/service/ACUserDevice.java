/*
 * Describes one device bound to a user: the cloud deviceId beside the physicalDeviceId, the
 * owner's userId and a per-device AES key held as a String. This class writes its protected fields
 * only in its constructor and has no setters. It is Serializable.
 */
package com.bradalin.service;

import java.io.Serializable;

/**
 * 描述 : 用户绑定的设备
 *
 */
public class ACUserDevice implements Serializable {
	protected long deviceId;
	protected String physicalDeviceId;
	protected String name;
	/**
	 * Held as text, while ACMessage.setAesKey takes bytes; no conversion happens in this class.
	 */
	protected String aesKey;
	protected long owner; //所有者的userId
	protected long subDomainId;
	protected int status; //在线状态, 0: 离线, 1: 在线 (listDevicesWithStatus)

	public ACUserDevice(long deviceId, String physicalDeviceId, String name, String aesKey, long owner, long subDomainId, int status) {
		this.deviceId = deviceId;
		this.physicalDeviceId = physicalDeviceId;
		this.name = name;
		this.aesKey = aesKey;
		this.owner = owner;
		this.subDomainId = subDomainId;
		this.status = status;
	}

	public long getDeviceId() {
		return deviceId;
	}

	public String getPhysicalDeviceId() {
		return physicalDeviceId;
	}

	public String getName() {
		return name;
	}

	public String getAesKey() {
		return aesKey;
	}

	public long getOwner() {
		return owner;
	}

	public long getSubDomainId() {
		return subDomainId;
	}

	public int getStatus() {
		return status;
	}
}
