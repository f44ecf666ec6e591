// Stand-in for HiFlying's SmartLink library, which no registry here serves; only the members this
// project calls.
package com.hiflying.smartlink;

import android.content.Context;

public interface ISmartLinker {
	void start(Context context, String password, String ssid);

	void setOnSmartLinkListener(OnSmartLinkListener listener);

	void stop();
}
