/*
 * Pairs a third-party login platform with the openId bound to the account; this class sets its
 * protected fields only in its constructor.
 */
package com.bradalin.service;

import java.io.Serializable;

/**
 * 描述 : 账号绑定的第三方平台openId
 *
 */
public class ACOpenIdInfo implements Serializable {
	protected ACThirdPlatform thirdPlatform;
	protected String openId;

	public ACOpenIdInfo(ACThirdPlatform thirdPlatform, String openId) {
		this.thirdPlatform = thirdPlatform;
		this.openId = openId;
	}

	public ACThirdPlatform getThirdPlatform() {
		return thirdPlatform;
	}

	public String getOpenId() {
		return openId;
	}
}
