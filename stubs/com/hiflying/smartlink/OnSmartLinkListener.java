// Stand-in for HiFlying's SmartLink library, which no registry here serves; only the members this
// project calls.
package com.hiflying.smartlink;

public interface OnSmartLinkListener {
	void onLinked(SmartLinkedModule module);

	void onCompleted();

	void onTimeOut();
}
