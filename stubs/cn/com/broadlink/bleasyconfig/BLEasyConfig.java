// Stand-in for Broadlink's EasyConfig library, which no registry here serves; only the members
// this project calls. It records what it is given and sends nothing.
package cn.com.broadlink.bleasyconfig;

import android.content.Context;

public class BLEasyConfig {
	public String ssid;
	public String password;
	public boolean running;

	public void start(String ssid, String password, int timeout, Context context) {
		this.ssid = ssid;
		this.password = password;
		running = true;
	}

	public void stop() {
		running = false;
	}
}
