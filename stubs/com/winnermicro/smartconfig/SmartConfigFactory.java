// Stand-in for WinnerMicro's SmartConfig library, which no registry here serves; only the members
// this project calls. The config it makes records the password and sends nothing.
package com.winnermicro.smartconfig;

import android.content.Context;

public class SmartConfigFactory {

	public ISmartConfig createSmartConfig(ConfigType type, Context context) {
		return new ISmartConfig() {
			String password;
			boolean running;

			@Override
			public void startConfig(String password) {
				this.password = password;
				running = true;
			}

			@Override
			public void stopConfig() {
				running = false;
			}
		};
	}
}
