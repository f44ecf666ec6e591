// Stand-in for Espressif's EsptouchTask library, which no registry here serves; only the members
// this project calls.
package com.espressif.iot.esptouch;

public interface IEsptouchTask {
	/** Runs provisioning until the expected number of devices (0: any) answered. */
	void executeForResults(int expectCount);

	void interrupt();
}
