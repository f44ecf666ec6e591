// Stand-in for HiFlying's SmartLink library, which no registry here serves; only the members this
// project calls.
package com.hiflying.smartlink;

/** A module that reported itself after linking. */
public class SmartLinkedModule {
	private String mac;
	private String ip;

	public String getMac() {
		return mac;
	}

	public String getIp() {
		return ip;
	}
}
