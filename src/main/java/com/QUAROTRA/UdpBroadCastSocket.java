/*
 * Adds a reply reader and a one-shot timeout so that at most one result reaches the callback. Once
 * send has opened the socket, receive reads datagrams on a new thread until acked is set, and
 * checkTimeout arms a timer. Whichever of the two reaches ack first reports its value and closes
 * the socket, which also ends the blocked reader and cancels the timer.
 */
package com.QUAROTRA;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 广播配网起始包并等待设备应答: 应答前4字节(大端)等于 smartConfig 的随机数时回调该值,
 * TIMEOUT 毫秒内没有应答则回调 0。
 */
public class UdpBroadCastSocket extends UdpSocket {
	private static final int TIMEOUT = 60000;

	private volatile byte[] receiveData;
	private volatile boolean acked;
	private Timer timer;

	private UdpBroadCastSocket(InetAddress ip, InetAddress address, UdpCallBackIf callBack) {
		super(ip, address, callBack);
	}

	public static UdpBroadCastSocket createUdp(InetAddress ip, InetAddress address,
			UdpCallBackIf callBack) {
		return new UdpBroadCastSocket(ip, address, callBack);
	}

	public byte[] getReceiveData() {
		return receiveData;
	}

	/** 在发送用的套接字上接收应答, 须在 send 之后调用 */
	public void receive() {
		// Copied before the thread starts; null means send has not run yet, so there is nothing to
		// read.
		final DatagramSocket receiveSocket = socket;
		if (receiveSocket == null) {
			return;
		}
		new Thread() {
			public void run() {
				byte[] buf = new byte[64];
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				try {
					while (!acked) {
						// Reset each round because a received packet shrinks its length to that
						// datagram's size.
						packet.setLength(buf.length);
						receiveSocket.receive(packet);
						receiveData = Arrays.copyOf(buf, packet.getLength());
						if (receiveData.length >= 4 && smartConfig.checkReceiveData(smartConfig.byteArrayToInt(receiveData))) {
							ack(smartConfig.byteArrayToInt(receiveData));
						}
					}
				} catch (IOException e) {
					// 套接字已关闭
				}
			}
		}.start();
	}

	/** TIMEOUT 毫秒后仍无应答则回调 0 */
	public synchronized void checkTimeout() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				ack(0);
			}
		}, TIMEOUT);
	}

	private synchronized void ack(int value) {
		// Checked under the lock, so whichever of the reader and the timer comes later does
		// nothing.
		if (!acked) {
			acked = true;
			callBack.udp_appConfigAck(value);
			closeUdpSocket();
		}
	}

	@Override
	public synchronized void closeUdpSocket() {
		if (timer != null) {
			timer.cancel();
		}
		super.closeUdpSocket();
	}
}
