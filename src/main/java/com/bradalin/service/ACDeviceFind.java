/*
 * Records a device seen on the local network by subdomain id, IP and physical id. Equality and
 * hashing use the two ids and ignore the IP, so a device found again at a new address matches its
 * earlier entry.
 */
package com.bradalin.service;

import java.io.Serializable;

/**
 * 描述 : 用于标识局域网内设备信息
 *
 */
public class ACDeviceFind implements Serializable {
	private final static long serialVersionUID = 0x01000010;

	protected long subDomainId;
	protected String ip;
	protected String physicalDeviceId;

	/**
	 * Leaves physicalDeviceId null, so hashCode throws on an instance built this way until the id
	 * is filled.
	 */
	public ACDeviceFind() {}
	public ACDeviceFind(long subDomainId, String ip, String physicalDeviceId) {
		this.subDomainId = subDomainId;
		this.ip = ip;
		this.physicalDeviceId = physicalDeviceId;
	}

	public long getSubDomainId() {
		return subDomainId;
	}

	public String getPhysicalDeviceId() {
		return physicalDeviceId;
	}

	public String getIp() {
		return ip;
	}

	/**
	 * The IP is the only field with a setter and lies outside equality, so changing it keeps a set
	 * or map entry reachable.
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	@Override
	public int hashCode() {
		return physicalDeviceId.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean eq = false;
		if (this != obj) {
			// Exact class match: an ACDeviceFindDetail never equals an ACDeviceFind with the same
			// ids, but two of the same class do. A null argument throws.
			if (obj.getClass() == getClass()) {
				ACDeviceFind df = (ACDeviceFind)obj;
				eq = (df.subDomainId == subDomainId && df.physicalDeviceId.equals(physicalDeviceId));
			}
		} else {
			eq = true;
		}

		return eq;
	}

	@Override
	public String toString() {
		return "ACDeviceFind{" +
				"subDomainId=" + subDomainId +
				", ip='" + ip + '\'' +
				", physicalDeviceId='" + physicalDeviceId + '\'' +
				'}';
	}
}
