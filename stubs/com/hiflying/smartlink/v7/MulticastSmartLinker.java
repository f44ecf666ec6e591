// Stand-in for HiFlying's SmartLink library, which no registry here serves; only the members this
// project calls. It records what it is given and sends nothing.
package com.hiflying.smartlink.v7;

import android.content.Context;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;

public class MulticastSmartLinker implements ISmartLinker {
	private static final MulticastSmartLinker INSTANCE = new MulticastSmartLinker();

	public String ssid;
	public String password;
	public boolean running;
	public OnSmartLinkListener listener;

	public static MulticastSmartLinker getInstance() {
		return INSTANCE;
	}

	@Override
	public void start(Context context, String password, String ssid) {
		this.password = password;
		this.ssid = ssid;
		running = true;
	}

	/**
	 * Never calls the listener; the library reports links and timeout to it.
	 */
	@Override
	public void setOnSmartLinkListener(OnSmartLinkListener listener) {
		this.listener = listener;
	}

	@Override
	public void stop() {
		running = false;
	}
}
