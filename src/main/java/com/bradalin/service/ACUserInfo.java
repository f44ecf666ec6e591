/*
 * Carries a signed-in user's id, contact fields and token pair, set once by the constructor and
 * read through getters. Serializable, so the whole object can go through Java serialization.
 */
package com.bradalin.service;

import java.io.Serializable;

/**
 * 描述 : 登录或注册后返回的用户信息
 *
 */
public class ACUserInfo implements Serializable {
	/**
	 * Fields are protected, so subclasses can read them directly.
	 */
	protected long userId;
	protected String nickName;
	protected String phone;
	protected String email;
	protected String token;
	protected String refreshToken;

	/**
	 * token comes before refreshToken; both are String, so swapping them still compiles.
	 */
	public ACUserInfo(long userId, String nickName, String phone, String email, String token, String refreshToken) {
		this.userId = userId;
		this.nickName = nickName;
		this.phone = phone;
		this.email = email;
		this.token = token;
		this.refreshToken = refreshToken;
	}

	public long getUserId() {
		return userId;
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

	public String getToken() {
		return token;
	}

	public String getRefreshToken() {
		return refreshToken;
	}
}
