/*
 * Records one user's binding to one device, pairing the two ids with the user's contact details
 * and an ownership flag. This class sets its protected fields only in its constructor and has no
 * setters. It is Serializable, so it can travel through Java serialization.
 */
package com.bradalin.service;

import java.io.Serializable;

/**
 * 描述 : 绑定到设备的用户
 *
 */
public class ACDeviceUser implements Serializable {
	protected long userId;
	protected long deviceId;
	protected String nickName;
	protected String phone;
	protected String email;
	protected boolean owner; //是否设备所有者

	public ACDeviceUser(long userId, long deviceId, String nickName, String phone, String email, boolean owner) {
		this.userId = userId;
		this.deviceId = deviceId;
		this.nickName = nickName;
		this.phone = phone;
		this.email = email;
		this.owner = owner;
	}

	public long getUserId() {
		return userId;
	}

	public long getDeviceId() {
		return deviceId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public boolean isOwner() {
		return owner;
	}
}
