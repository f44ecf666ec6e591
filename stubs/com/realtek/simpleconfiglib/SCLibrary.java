// Stand-in for Realtek's SimpleConfig library, which no registry here serves; only the members
// this project calls. It records the profile it is given and sends nothing.
package com.realtek.simpleconfiglib;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

public class SCLibrary {
	public static int ProfileSendTimeMillis;
	public static int ProfileSendTimeIntervalMs;
	public static int PacketSendTimeIntervalMs;
	public static int EachPacketSendCounts;

	/** Receives the library's status messages (what 0: time is up). */
	public Handler TreadMsgHandler;

	public String ssid;
	public String password;
	public String pin;
	public int ip;
	public boolean running;
	private Context context;

	public void rtk_sc_init() {
	}

	public void WifiInit(Context context) {
		this.context = context;
	}

	/** The phone's IPv4 address on Wi-Fi, 0 when not connected. */
	public int WifiGetIpInt() {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo().getIpAddress();
	}

	public void rtk_sc_reset() {
		ssid = null;
		password = null;
		pin = null;
		ip = 0;
	}

	public void rtk_sc_set_default_pin(String pin) {
		this.pin = pin;
	}

	public void rtk_sc_set_pin(String pin) {
		if (pin != null) {
			this.pin = pin;
		}
	}

	public void rtk_sc_set_ssid(String ssid) {
		this.ssid = ssid;
	}

	public void rtk_sc_set_password(String password) {
		this.password = password;
	}

	public void rtk_sc_set_ip(int ip) {
		this.ip = ip;
	}

	public void rtk_sc_build_profile() {
	}

	public void rtk_sc_start() {
		running = true;
	}

	public void rtk_sc_stop() {
		running = false;
	}

	public void rtk_sc_exit() {
		running = false;
	}
}
