// Stand-in for WinnerMicro's SmartConfig library, which no registry here serves; only the members
// this project calls.
package com.winnermicro.smartconfig;

public interface ISmartConfig {
	void startConfig(String password);

	void stopConfig();
}
