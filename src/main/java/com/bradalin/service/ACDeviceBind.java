/*
 * Carries the subdomain id and physical id of a device returned by binding, plus a new-device flag
 * and a free caller tag; hashing and equality rest on the two ids only.
 */
package com.bradalin.service;

import java.io.Serializable;

/**
 * 描述 : 绑定过后返回的设备信息
 *
 */
public class ACDeviceBind implements Serializable{
	private final static long serialVersionUID = 0x01000011;

	protected long subDomainId;
	protected String physicalDeviceId;
	protected boolean isNewDevice;
	protected Object tag;

	public ACDeviceBind(long subDomainId, String physicalDeviceId) {
		this.subDomainId = subDomainId;
		this.physicalDeviceId = physicalDeviceId;
	}

	public long getSubDomainId() {
		return subDomainId;
	}

	public void setSubDomainId(long subDomainId) {
		this.subDomainId = subDomainId;
	}

	public String getPhysicalDeviceId() {
		return physicalDeviceId;
	}

	public void setPhysicalDeviceId(String physicalDeviceId) {
		this.physicalDeviceId = physicalDeviceId;
	}

	public boolean isNewDevice() {
		return isNewDevice;
	}

	public void setIsNewDevice(boolean newDevice) {
		isNewDevice = newDevice;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * Hashes the physical id alone, which agrees with equals because equal objects share it; a
	 * null physical id throws here.
	 */
	@Override
	public int hashCode() {
		return physicalDeviceId.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean eq = false;
		if (this != obj) {
			// The class must match exactly, so a subclass instance never equals an ACDeviceBind,
			// and a null argument throws at getClass. isNewDevice and tag do not take part.
			if (obj.getClass() == ACDeviceBind.class) {
				ACDeviceBind bd = (ACDeviceBind)obj;
				eq = (bd.subDomainId == subDomainId && bd.physicalDeviceId.equals(physicalDeviceId));
			}
		} else {
			eq = true;
		}

		return eq;
	}

	@Override
	public String toString() {
		return "ACDeviceBind{" +
				"subDomainId=" + subDomainId +
				", physicalDeviceId='" + physicalDeviceId + '\'' +
				", isNewDevice=" + isNewDevice +
				'}';
	}
}
