/*
 * Describes one OTA file as public final fields, so it cannot change once built and is read
 * without getters.
 */
package com.bradalin.service;

/**
 * 描述 : OTA 升级文件
 */
public class ACOTAFileInfo {
	public final String name;
	public final int type;
	public final int checksum;
	public final String downloadUrl;

	public ACOTAFileInfo(String name, int type, int checksum, String downloadUrl) {
		this.name = name;
		this.type = type;
		this.checksum = checksum;
		this.downloadUrl = downloadUrl;
	}
}
