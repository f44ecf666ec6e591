package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.ProgressCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.io.File;

/**
 * 描述 : 文件存储接口
 */
public interface ACFileMgr {

	/**
	 * 描述 : 获取文件下载地址
	 *
	 * @param fileInfo 文件信息
	 * @param expireTime 地址有效期, 0 表示由云端决定
	 * @param payloadCallback 返回下载地址
	 */
	void getDownloadUrl(ACFileInfo fileInfo, long expireTime, PayloadCallback<String> payloadCallback);

	/**
	 * 描述 : 下载到文件, crc 大于 0 时校验
	 */
	void downloadFile(File file, String url, int crc, ProgressCallback progressCallback, VoidCallback voidCallback);

	/**
	 * 描述 : 下载到内存, crc 大于 0 时校验
	 */
	void downloadFile(String url, int crc, ProgressCallback progressCallback, PayloadCallback<byte[]> payloadCallback);

	/**
	 * 描述 : 取消对该地址的下载
	 */
	void cancelDownload(String url);

	/**
	 * 描述 : 上传文件(数据或本地文件)
	 *
	 * @param fileInfo 文件信息
	 * @param progressCallback 进度回调, 可为 null
	 * @param voidCallback 异步回调方法
	 */
	void uploadFile(ACFileInfo fileInfo, ProgressCallback progressCallback, VoidCallback voidCallback);

	/**
	 * 描述 : 取消上传
	 */
	void cancelUpload(ACFileInfo fileInfo);
}
