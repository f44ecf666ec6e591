package com.QUAROTRA;

/**
 * 配网结果回调: 收到设备应答时为应答值, 超时为 0。
 */
public interface UdpCallBackIf {
	/**
	 * Called at most once per broadcast socket, from the receive thread or the timer thread, never
	 * from the main thread.
	 */
	void udp_appConfigAck(int receiveData);
}
