// Stand-in for MXCHIP's EasyLink library, which no registry here serves; only the members this
// project calls. It records what it is given and sends nothing.
package com.mxchip.easylink;

import android.content.Context;

public class EasyLinkAPI {
	public String ssid;
	public String password;
	public FTCListener listener;
	public boolean running;

	public EasyLinkAPI(Context context) {
	}

	public void startFTC(String ssid, String password, FTCListener listener) {
		this.ssid = ssid;
		this.password = password;
		this.listener = listener;
		running = true;
	}

	public void stopEasyLink() {
		running = false;
	}
}
