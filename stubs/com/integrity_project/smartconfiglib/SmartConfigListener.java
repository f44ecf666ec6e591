// Stand-in for TI's SmartConfig library, which no registry here serves; only the members this
// project calls.
package com.integrity_project.smartconfiglib;

public interface SmartConfigListener {
	/** Events the library reports; the stand-in never reports any. */
	enum SmtCfgEvent {
	}

	void onSmartConfigEvent(SmtCfgEvent event, Exception e);
}
