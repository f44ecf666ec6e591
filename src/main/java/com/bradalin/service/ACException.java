/*
 * Checked exception for the service layer that carries an integer error code and an optional
 * description next to the standard message. The static codes lie in the 1960–1999 range: 1960–1964
 * cover third-party network-setup devices, and the rest cover connectivity, CRC, input, login,
 * timeout, parsing and internal errors.
 */
package com.bradalin.service;

/**
 * 描述 : 错误框架
 *
 */
public class ACException extends Exception {
	public static int ABLELINK_ERROR1 = 1960; //第三方待配网设备等待连接目标wifi超时
	public static int ABLELINK_ERROR2 = 1961; //第三方待配网设备返回的配置信息有误
	public static int ABLELINK_ERROR3 = 1962; //第三方待配网设备获取ip失败
	public static int ABLELINK_ERROR4 = 1963; //第三方待配网设备连接目标wifi失败
	public static int ABLELINK_ERROR5 = 1964; //第三方待配网设备未连接到局域网
	public static int CHECK_CRC_FAILURE = 1984; //校验CRC失败
	public static int CONNECTED_FIRST = 1985; //请先连接设备所在WIFI网络
	public static int NO_WIFI_CONNECTED = 1986; //未连接WIFI
	public static int NO_NETWORK_AVAILABLE = 1987; //无可用网络
	public static int LOCAL_DEVICE_OFFLINE = 1988; //设备本地离线
	public static int INVALID_PAYLOAD = 1989; //输入的参数不合法,收到的数据内容有误
	public static int ENTRY_EMPTY = 1990; //输入的参数为空
	public static int INVALID_PARAMETERS = 1991; //输入的参数非法
	public static int NO_LOGIN = 1992; //没有登录
	public static int TIMEOUT = 1993; //请求超时
	public static int MARSHAL_ERROR = 1995; //解析错误
	public static int WRONG_PAYLOAD_FORMAT = 1997; //错误的返回格式
	public static int INTERNET_ERROR = 1998; //网络错误
	public static int INTERNAL_ERROR = 1999; //内部错误

	protected int errorCode;
	protected String description;

	/**
	 * Leaves both the message and the description null.
	 */
	public ACException(int errorCode) {
		this.errorCode = errorCode;
	}

	public ACException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public ACException(int errorCode, String message, String description) {
		super(message);
		this.errorCode = errorCode;
		this.description = description;
	}

	/**
	 * As with Exception(Throwable), getMessage then returns the cause's toString, or null for a
	 * null cause.
	 */
	public ACException(int errorCode, Throwable throwable) {
		super(throwable);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The description part appears only when it is non-null; with the code-only constructor, the
	 * message prints as null.
	 */
	@Override
	public String toString() {
		if (description == null) {
			return "ACException{" +
					"errorCode=" + errorCode +
					", message='" + getMessage() + '\'' +
					'}';
		} else {
			return "ACException{" +
					"errorCode=" + errorCode +
					", message='" + getMessage() + '\'' +
					", description='" + description + '\'' +
					'}';
		}
	}
}
