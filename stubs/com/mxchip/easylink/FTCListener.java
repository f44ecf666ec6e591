// Stand-in for MXCHIP's EasyLink library, which no registry here serves; only the members this
// project calls.
package com.mxchip.easylink;

public interface FTCListener {
	void onFTCfinished(String ip, String jsonString);

	void isSmallMTU(int mtu);
}
