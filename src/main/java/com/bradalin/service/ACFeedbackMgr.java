package com.bradalin.service;

import com.bradalin.cloudservice.VoidCallback;

/**
 * 描述 : 用户反馈接口
 */
public interface ACFeedbackMgr {

	/**
	 * 描述 : 提交反馈, 附带的图片先上传, 再以下载地址记入反馈
	 *
	 * @param feedback 反馈内容
	 * @param voidCallback 异步回调方法
	 */
	void submitFeedback(ACFeedback feedback, VoidCallback voidCallback);
}
