/*
 * Sends UDP datagrams to one fixed destination on PORT from a socket that is opened on first use
 * and then reused. A failed send is only logged, so callers never see the error, and subclasses
 * read socket only after send has set it.
 */
package com.QUAROTRA;

import com.bradalin.utils.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 从本机 Wi-Fi 地址向一个组播或广播地址发送 UDP 包; 套接字在第一次发送时打开。
 */
public class UdpSocket {
	private static final String TAG = "UdpSocket";
	/** 设备接收配网包的端口 */
	static final int PORT = 7001;

	private final InetAddress ip;
	private final InetAddress address;
	protected final UdpCallBackIf callBack;
	protected DatagramSocket socket;

	UdpSocket(InetAddress ip, InetAddress address, UdpCallBackIf callBack) {
		this.ip = ip;
		this.address = address;
		this.callBack = callBack;
	}

	public static UdpSocket createUdp(InetAddress ip, InetAddress address, UdpCallBackIf callBack) {
		return new UdpSocket(ip, address, callBack);
	}

	public synchronized void send(byte[] data) {
		try {
			if (socket == null) {
				// Port 0 lets the system choose a free port, binding to ip picks the sending
				// interface, and broadcast must be on for a broadcast destination.
				socket = new DatagramSocket(0, ip);
				socket.setBroadcast(true);
			}
			socket.send(new DatagramPacket(data, data.length, address, PORT));
		} catch (IOException e) {
			LogUtil.d(TAG, "send:" + e.toString());
		}
	}

	public synchronized void closeUdpSocket() {
		if (socket != null) {
			socket.close();
		}
	}
}
