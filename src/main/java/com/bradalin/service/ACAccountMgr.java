package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * 描述 : 账号管理接口
 *
 */
public interface ACAccountMgr {

	/**
	 * 描述 : 检查账号是否已经存在
	 *
	 * @param account 账号
	 * @param payloadCallback 异步回调方法
	 */
	void checkExist(String account, PayloadCallback<Boolean> payloadCallback);

	/**
	 * 描述 : 发送验证码
	 *
	 * @param account 手机号或者邮箱
	 * @param template 验证码类型
	 * @param voidCallback 异步回调方法
	 */
	void sendVerifyCode(String account, int template, VoidCallback voidCallback);

	/**
	 * 描述 : 检查验证码是否正确
	 *
	 * @param account 手机号或者邮箱
	 * @param verifyCode 验证码
	 * @param payloadCallback 异步回调方法
	 */
	void checkVerifyCode(String account, String verifyCode, PayloadCallback<Boolean> payloadCallback);

	/**
	 * 描述 : 注册，可以使用手机号、邮箱
	 *
	 * @param accountType 账号类型
	 * @param account 账号
	 * @param password 密码
	 * @param verifyCode 验证码
	 * @param channel 渠道
	 * @param payloadCallback 异步回调方法
	 */
	void register(String accountType, String account, String password, String verifyCode, String channel, PayloadCallback<ACUserInfo> payloadCallback);

	/**
	 * 描述 : 使用账号(邮箱或手机)和密码登录云端
	 *
	 * @param account 账号
	 * @param password 密码
	 * @param payloadCallback 异步回调方法
	 */
	void login(String account, String password, PayloadCallback<ACUserInfo> payloadCallback);

	/**
	 * 描述 : 重置密码,需要验证码
	 *
	 * @param account 手机号或者邮箱
	 * @param password 密码
	 * @param verifyCode 验证码
	 * @param payloadCallback 异步回调方法
	 */
	void resetPassword(String account, String password, String verifyCode, PayloadCallback<ACUserInfo> payloadCallback);

	/**
	 * 描述 : 更改账号密码,需要旧密码
	 *
	 * @param oldPassword 旧密码
	 * @param newPassword 新密码
	 * @param voidCallback 异步回调方法
	 */
	void changePassword(String oldPassword, String newPassword, VoidCallback voidCallback);

	/**
	 * 描述 : 更改邮箱账号,需要旧密码和验证码
	 *
	 * @param email 邮箱
	 * @param oldPassword 旧密码
	 * @param verifyCode 验证码
	 * @param voidCallback 异步回调方法
	 */
	void changeEmail(String email, String oldPassword, String verifyCode, VoidCallback voidCallback);

	/**
	 * 描述 : 更改手机号,需要旧密码和验证码
	 *
	 * @param phone 手机号
	 * @param oldPassword 旧密码
	 * @param verifyCode 验证码
	 * @param voidCallback 异步回调方法
	 */
	void changePhone(String phone, String oldPassword, String verifyCode, VoidCallback voidCallback);

	/**
	 * 描述 : 获取用户的个性资料
	 *
	 * @param payloadCallback 异步回调方法
	 */
	void getUserProfile(PayloadCallback<ACObject> payloadCallback);

	/**
	 * 描述 : 获取一批用户的公开个性资料
	 *
	 * @param userIds 用户id列表
	 * @param payloadCallback 异步回调方法
	 */
	void getPublicProfiles(List<Long> userIds, PayloadCallback<List<ACObject>> payloadCallback);

	/**
	 * 描述 : 更新用户资料
	 *
	 * @param object 用户资料,使用{@link com.bradalin.service.ACObject}作为载体
	 * @param voidCallback 异步回调方法
	 */
	void setUserProfile(ACObject object, VoidCallback voidCallback);

	/**
	 * 描述 : 设置用户昵称
	 *
	 * @param nickname 昵称
	 * @param voidCallback 异步回调方法
	 */
	void changeNickName(String nickname, VoidCallback voidCallback);

	/**
	 * 描述 : 设置用户头像
	 *
	 * @param bytes 图片
	 * @param voidCallback 异步回调方法
	 */
	void setAvatar(byte[] bytes, VoidCallback voidCallback);

	/**
	 * 描述 : 设置用户头像
	 *
	 * @param bytes 头像图像字节流
	 * @param payloadCallback 异步回调方法
	 */
	void setAvatar(final byte[] bytes, final PayloadCallback<String> payloadCallback);

	/**
	 * 描述 : 注销当前账号的登录
	 */
	void logout();

	/**
	 * 描述 : 获取当前账号登录状态
	 *
	 * @return boolean
	 */
	boolean isLogin();

	/**
	 * 描述 : 获取当前账号的userid
	 *
	 * @return userid
	 */
	long getUserId();

	/**
	 * 描述 : 更新AccessToken, 用于请求的认证
	 *
	 * @throws ACException 更新失败
	 */
	void updateAccessToken() throws ACException;

	/**
	 * 描述 : 使用第三方平台登录云端
	 *
	 * @param thirdPlatform 第三方平台
	 * @param openId 第三方平台openId
	 * @param accessToken 第三方平台accessToken
	 * @param payloadCallback 异步回调方法
	 */
	void loginWithOpenId(ACThirdPlatform thirdPlatform, String openId, String accessToken, PayloadCallback<ACUserInfo> payloadCallback);

	/**
	 * 描述 : 将第三方平台登录绑定到账号
	 *
	 * @param accountType 账号类型
	 * @param account 账号
	 * @param password 密码
	 * @param verifyCode 验证码
	 * @param accessToken accessToken
	 * @param voidCallback 异步回调方法
	 */
	void bindWithAccount(String accountType, String account, String password, String verifyCode, String accessToken, VoidCallback voidCallback);

	/**
	 * 描述 : 绑定第三方平台到当前账号
	 *
	 * @param thirdPlatform 第三方平台
	 * @param openId 第三方平台openId
	 * @param accessToken 第三方平台accessToken
	 * @param voidCallback 异步回调方法
	 */
	void bindWithOpenId(ACThirdPlatform thirdPlatform, String openId, String accessToken, VoidCallback voidCallback);

	/**
	 * 描述 : 获取当前账号所有绑定第三方平台的openId
	 *
	 * @param payloadCallback 异步回调方法
	 */
	void listAllOpenIds(PayloadCallback<List<ACOpenIdInfo>> payloadCallback);
}
