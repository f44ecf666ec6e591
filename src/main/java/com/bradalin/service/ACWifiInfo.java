package com.bradalin.service;

/**
 * 描述 : 设备扫描到的 Wi-Fi 接入点
 */
public class ACWifiInfo {
	public final String ssid;
	public final int power; //信号强度

	/**
	 * Both fields are final, so the info cannot change after construction.
	 */
	public ACWifiInfo(String ssid, int power) {
		this.ssid = ssid;
		this.power = power;
	}
}
