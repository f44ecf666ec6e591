// Stand-in for the Xlw provisioning library, which no registry here serves; only the members this
// project calls. It records what it is given and sends nothing.
package com.xlwtech.util;

public class XlwDevice {
	private static final XlwDevice INSTANCE = new XlwDevice();

	public XlwDeviceListener listener;
	public String ssid;
	public String password;
	public boolean running;

	/** Reports from the devices being configured. */
	public interface XlwDeviceListener {
		void onStatusChange(String deviceId, int status);

		boolean onSmartFound(String mac, String ip, String deviceType, String bdevid, String extendsInfo);

		boolean onSearchFound(String mac, String ip, String deviceType, String bdevid, String extendsInfo);

		void onReceive(String devId, byte[] rsp, int rspLen);

		void onSendError(String devId, int sn, int errCode);
	}

	public static XlwDevice getInstance() {
		return INSTANCE;
	}

	public void SetXlwDeviceListener(XlwDeviceListener listener) {
		this.listener = listener;
	}

	public void SmartConfigStart(String ssid, String password, int timeout) {
		this.ssid = ssid;
		this.password = password;
		running = true;
	}

	public void SmartConfigStop() {
		running = false;
	}
}
