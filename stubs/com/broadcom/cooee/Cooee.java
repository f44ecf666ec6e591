// Stand-in for Broadcom's Cooee library, which no registry here serves; only the members this
// project calls. It records what it is given and sends nothing.
package com.broadcom.cooee;

public class Cooee {
	public static volatile String ssid;
	public static volatile String password;
	public static volatile int sendCount;

	/**
	 * One round of sending. Callers loop on it; the real round takes time on air, so the
	 * stand-in waits 100 ms instead of spinning.
	 */
	public static void send(String ssid, String password, int localIp) {
		Cooee.ssid = ssid;
		Cooee.password = password;
		sendCount++;
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
