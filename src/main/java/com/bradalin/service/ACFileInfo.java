/*
 * Describes a stored file by bucket, name and visibility. Its ACL object is created with the
 * instance, and it has no setter, so getACL never returns null. Content is attached later through
 * setData or setFile, and neither setter clears the other.
 */
package com.bradalin.service;

import java.io.File;

/**
 * 描述 : 云端存储的文件, 以 bucket/filename 标识; 上传内容取 data, 没有 data 时取 file
 */
public class ACFileInfo {
	private boolean isPublic;
	private String bucket;
	private String filename;
	private ACACL acl = new ACACL();
	private byte[] data;
	private File file;

	public ACFileInfo(boolean isPublic, String bucket, String filename) {
		this.isPublic = isPublic;
		this.bucket = bucket;
		this.filename = filename;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public String getBucket() {
		return bucket;
	}

	public String getFilename() {
		return filename;
	}

	public ACACL getACL() {
		return acl;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
