package com.bradalin.service;

/**
 * 描述 : 第三方登录平台, 以名称(name())发给云端
 *
 */
public enum ACThirdPlatform {
	/**
	 * Renaming a constant changes the name sent to the cloud.
	 */
	QQ, WEIXIN, SINA, FACEBOOK, TWITTER, OTHER
}
