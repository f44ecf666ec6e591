/*
 * Sends Wi-Fi credentials to a nearby device by encoding them in the destination addresses of
 * one-byte multicast UDP packets. startConfig stores the SSID, password and a random token, opens
 * a broadcast socket on the phone's Wi-Fi address, and starts a timer that runs starConfigEach
 * once a second. Each run sends a fixed sequence of packets: five marker groups, the combined
 * length, the SSID and password lengths, one group per character, the token, and a closing group.
 * receiveData polls the broadcast socket for a reply whose first four bytes equal the token, keeps
 * that reply and stops the socket and timer. stopConfig releases the same resources, and
 * startConfig must run first because starConfigEach sends from ipaddr.
 */
package com.QUAROTRA;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.bradalin.utils.LogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public  class smartConfig {
	/**
	 * Replaced on every packet by eachSocket, so it only refers to the socket of the latest send.
	 */
	private static UdpSocket udpSocket;
	static UdpBroadCastSocket udpBroadcastSocket;
	/**
	 * The packet body is always this single byte; the information travels in the destination
	 * address.
	 */
	static byte[] sendData = new byte[1];
	static InetAddress ipaddr;
	private static Timer configTimer = null;
	/**
	 * Token from 0 to 99, sent at the end of every round and compared against the first four bytes
	 * of a reply.
	 */
	static int random_data;
	private static eachConfigTask eachConfigTask;

	public static void sleep(int timeout) {
		try {
			Thread.sleep(timeout);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each resource is null-checked, so this can be called before startConfig has run.
	 */
	public static void stopConfig() {
		if (udpBroadcastSocket != null) {
			udpBroadcastSocket.closeUdpSocket();
		}
		if (configTimer != null) {
			configTimer.cancel();
		}
		if (eachConfigTask != null) {
			eachConfigTask.cancel();
		}
	}

	static String ssidStr;
	static String pswdStr;

	public static void startConfig(Context context, String etSsidStr,
			String etPswdStr, UdpCallBackIf udpCallBackIf) {
		try {
			sendData[0] = 0x01;
			config_times = 0;
			ssidStr = etSsidStr;
			pswdStr = etPswdStr;
			// Math.random() is in [0, 1), so the cast gives 0 to 99; for example 0.427 gives 42.
			random_data = (int) (Math.random() * 100);
			ipaddr = InetAddress.getByName(getLocalIpAddr(context));
			udpBroadcastSocket = UdpBroadCastSocket.createUdp(ipaddr,
					InetAddress.getByName("255.255.255.255"), udpCallBackIf);
			udpBroadcastSocket.send(sendData);
			udpBroadcastSocket.receive();
			udpBroadcastSocket.checkTimeout();

			configTimer = new Timer();
			eachConfigTask = new eachConfigTask();
			// Zero delay and a 1000 ms period, so the first round starts at once and repeats every
			// second until the timer is cancelled.
			configTimer.schedule(eachConfigTask, 0, 1000);

		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			LogUtil.d("ACDeviceActive", "MURUTA Exception:" + e.getMessage());
		}
	}

	/**
	 * A fresh socket with no callback is opened for each packet, used for one send, held for 1 ms
	 * and closed.
	 */
	public static void eachSocket(InetAddress ip, InetAddress address) {
		udpSocket = UdpSocket.createUdp(ip, address, null);
		udpSocket.send(sendData);
		sleep(1);
		udpSocket.closeUdpSocket();
	}

	public static void starConfigEach(String etSsidStr, String etPswdStr) {
		int i;
		InetAddress nsIPAddress;
		try {
			for (i = 1; i < 6; i++) {
				nsIPAddress = InetAddress.getByName("224.118." + i + ".0");
				eachSocket(ipaddr, nsIPAddress);
				Log.e("starConfigEach", "224.118." + i + ".0");
			}
			i = 6;
			// The +3 is part of the sent value; for example, a 4-character SSID and an 8-character
			// password give 15, sent as 224.119.6.15.
			int keyLength = etSsidStr.length() + etPswdStr.length() + 3;
			nsIPAddress = InetAddress.getByName("224.119." + i + "."
					+ keyLength);
			eachSocket(ipaddr, nsIPAddress);
			Log.e("starConfigEach", "224.119." + i + "." + keyLength);

			i = 7;
			nsIPAddress = InetAddress.getByName("224.120." + i + "."
					+ etSsidStr.length());
			eachSocket(ipaddr, nsIPAddress);
			Log.e("starConfigEach",
					"224.120." + i + "." + etSsidStr.length());

			i = 8;
			nsIPAddress = InetAddress.getByName("224.120." + i + "."
					+ etPswdStr.length());
			eachSocket(ipaddr, nsIPAddress);
			Log.e("starConfigEach", "224.120." + i + "." + etPswdStr.length());

			String payload_str = etSsidStr + etPswdStr;
			i = 9;
			// Third octet is the position counting up from 9, fourth octet the character code, so
			// a first character 'h' (104) goes to 224.120.9.104.
			while (i < 9 + payload_str.length()) {
				nsIPAddress = InetAddress.getByName("224.120." + i + "."
						+ (int) payload_str.charAt(i - 9));
				eachSocket(ipaddr, nsIPAddress);
				Log.e("starConfigEach", "224.120." + i + "."
						+ (int) payload_str.charAt(i - 9));
				i++;
			}

			// The token follows the last character; with 12 characters the address is
			// 224.120.21.<token>.
			nsIPAddress = InetAddress.getByName("224.120."
					+ (payload_str.length() + 9) + "." + random_data);
			eachSocket(ipaddr, nsIPAddress);
			Log.e("starConfigEach", "224.120." + (payload_str.length() + 9) + "."
					+ random_data);

			// Closing marker with third octet keyLength + 7; for keyLength 15 that is
			// 224.121.22.11.
			nsIPAddress = InetAddress.getByName("224.121."
					+ (keyLength + 6 + 1) + ".11");
			eachSocket(ipaddr, nsIPAddress);
			Log.e("starConfigEach", "224.121." + (keyLength + 6 + 1) + ".11");

		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	public static String getLocalIpAddr(Context ctx) {
		WifiManager wifiManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifiManager.getConnectionInfo();
		return int2ip(wifiinfo.getIpAddress());
	}

	public static String int2ip(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	/**
	 * Reads the first four bytes as a big-endian int, so the array needs at least four bytes; {0,
	 * 0, 0, 42} gives 42.
	 */
	public static int byteArrayToInt(byte[] b) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			value = (value << 8) | (b[i] & 0xFF);
		}
		return value;
	}

	private static byte[] receiveData;

	public static void setReceiveData(byte[] data) {
		receiveData = data;
	}

	public static byte[] getReceiveData() {
		return receiveData;
	}

	/**
	 * The polling thread sets receiveData to the reply when it matches the token and to null
	 * otherwise.
	 */
	static synchronized void receiveData() {
		new Thread() {
			public void run() {
				try {
					while (true) {
						if (udpBroadcastSocket.getReceiveData() != null
								&& byteArrayToInt(udpBroadcastSocket
										.getReceiveData()) == random_data) {
							setReceiveData(udpBroadcastSocket.getReceiveData());
							if (udpBroadcastSocket != null) {
								udpBroadcastSocket.closeUdpSocket();
							}
							if (configTimer != null) {
								configTimer.cancel();
							}
						} else {
							setReceiveData(null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private static int config_times = 0;

	/**
	 * Runs on the timer's thread; config_times counts rounds and is reset to 0 by startConfig.
	 */
	private static final class eachConfigTask extends TimerTask {
		public void run() {
			Log.e("eachConfigTask", "starConfigEach****" + config_times);
			starConfigEach(ssidStr, pswdStr);
			config_times++;
		}

	}

	public static boolean checkReceiveData(int data) {
		return data == random_data;
	}
}
