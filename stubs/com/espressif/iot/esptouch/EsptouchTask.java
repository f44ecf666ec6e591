// Stand-in for Espressif's EsptouchTask library, which no registry here serves; only the members
// this project calls. It records what it is given and sends nothing.
package com.espressif.iot.esptouch;

import android.content.Context;

public class EsptouchTask implements IEsptouchTask {
	public final String ssid;
	public final String bssid;
	public final String password;
	public boolean interrupted;

	public EsptouchTask(String ssid, String bssid, String password, boolean isSsidHidden, Context context) {
		this.ssid = ssid;
		this.bssid = bssid;
		this.password = password;
	}

	/**
	 * Returns at once; the library blocks until devices answer or it times out.
	 */
	@Override
	public void executeForResults(int expectCount) {
	}

	@Override
	public void interrupt() {
		interrupted = true;
	}
}
