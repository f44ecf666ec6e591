// Stand-in for the AI6060H provisioning library, which no registry here serves; only the members
// this project calls. The thread records what it is given and sends nothing.
package com.AI6060H;

public class SendUdpThread extends Thread {
	public final String ssid;
	public final String password;
	public final int localIp;
	public volatile boolean exitProcess;

	public SendUdpThread(String ssid, String password, int localIp) {
		this.ssid = ssid;
		this.password = password;
		this.localIp = localIp;
	}

	public void setExitProcess(boolean exit) {
		exitProcess = exit;
	}
}
