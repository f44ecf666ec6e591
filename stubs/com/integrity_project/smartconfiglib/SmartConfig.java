// Stand-in for TI's SmartConfig library, which no registry here serves; only the members this
// project calls. It records what it is given and sends nothing.
package com.integrity_project.smartconfiglib;

public class SmartConfig {
	public final String ssid;
	public final String password;
	public final String gateway;
	public boolean running;

	public SmartConfig(SmartConfigListener listener, byte[] freeData, String password, byte[] key,
			String gateway, String ssid, byte reserved, String deviceName) {
		this.password = password;
		this.gateway = gateway;
		this.ssid = ssid;
	}

	public void transmitSettings() {
		running = true;
	}

	public void stopTransmitting() {
		running = false;
	}
}
