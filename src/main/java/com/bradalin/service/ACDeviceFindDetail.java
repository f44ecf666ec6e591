/*
 * Extends a discovered-device record with link quality, link status and Wi-Fi version. These start
 * at 0, 0 and null and are filled only through their setters.
 */
package com.bradalin.service;

import java.io.Serializable;

/**
 *  描述: 用于标识局域网内设备的详细信息
 *
 */
public class ACDeviceFindDetail extends ACDeviceFind implements Serializable {
	/**
	 * The inherited equals and hashCode ignore these fields, so two details with the same ids are
	 * equal whatever their link data.
	 */
	protected int linkQuality;
	protected int linkStatus;
	protected String wifiVersion;

	/**
	 * Copies only the subdomain id, IP and physical id from the given record; a null argument
	 * throws.
	 */
	public ACDeviceFindDetail(ACDeviceFind acDeviceFind) {
		super(acDeviceFind.getSubDomainId(),acDeviceFind.getIp(), acDeviceFind.getPhysicalDeviceId());
	}

	public int getLinkQuality() {
		return linkQuality;
	}

	public void setLinkQuality(int linkQuality) {
		this.linkQuality = linkQuality;
	}

	public int getLinkStatus() {
		return linkStatus;
	}

	public void setLinkStatus(int linkStatus) {
		this.linkStatus = linkStatus;
	}

	public String getWifiVersion() {
		return wifiVersion;
	}

	public void setWifiVersion(String wifiVersion) {
		this.wifiVersion = wifiVersion;
	}

	@Override
	public String toString() {
		return "ACDeviceFindDetail{" +
				"subDomainId='" + subDomainId + '\'' +
				", ip='" + ip + '\'' +
				", physicalDeviceId='" + physicalDeviceId + '\'' +
				", linkQuality=" + linkQuality +
				", linkStatus=" + linkStatus +
				", wifiVersion='" + wifiVersion + '\'' +
				'}';
	}
}
