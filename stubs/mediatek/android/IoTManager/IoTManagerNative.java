// Stand-in for MediaTek's IoTManager SmartConnection library, which no registry here serves;
// only the members this project calls. It records what it is given and sends nothing.
package mediatek.android.IoTManager;

public class IoTManagerNative {
	public String ssid;
	public String password;
	public boolean running;

	public void InitSmartConnection() {
	}

	public void StartSmartConnection(String ssid, String password, String target, byte authMode) {
		this.ssid = ssid;
		this.password = password;
		running = true;
	}

	public void StopSmartConnection() {
		running = false;
	}
}
