/*
 * Holds the result of an OTA check; both public constructors delegate to one private constructor.
 * The two-argument form keeps update as given but fills null versions, zero mode and status, and
 * an empty file list. The six-argument form always sets update to true.
 */
package com.bradalin.service;

import java.util.Collections;
import java.util.List;

/**
 * 描述 : OTA 检查结果; 无升级时 update 为 false, upgradeLog 为说明, 没有版本和文件
 */
public class ACOTAUpgradeInfo {
	public final boolean update;
	public final String currentVersion;
	public final String targetVersion;
	public final int otaMode;
	public final String upgradeLog;
	public final int status;
	public final List<ACOTAFileInfo> files;

	public ACOTAUpgradeInfo(boolean update, String upgradeLog) {
		// The empty list is immutable, so adding to files on such a result throws
		// UnsupportedOperationException.
		this(update, null, null, 0, upgradeLog, 0, Collections.<ACOTAFileInfo>emptyList());
	}

	public ACOTAUpgradeInfo(String currentVersion, String targetVersion, int otaMode, String upgradeLog, int status, List<ACOTAFileInfo> files) {
		this(true, currentVersion, targetVersion, otaMode, upgradeLog, status, files);
	}

	private ACOTAUpgradeInfo(boolean update, String currentVersion, String targetVersion, int otaMode, String upgradeLog, int status, List<ACOTAFileInfo> files) {
		this.update = update;
		this.currentVersion = currentVersion;
		this.targetVersion = targetVersion;
		this.otaMode = otaMode;
		this.upgradeLog = upgradeLog;
		this.status = status;
		this.files = files;
	}
}
