/*
 * Talks to the OTA service: checkUpdate asks whether an update exists and turns the reply into an
 * ACOTAUpgradeInfo with its file list, confirmUpdate sends a device id, target version and
 * otaType, and otaMediaDone reports by physical device id. Each method checks its arguments, then
 * login, before building an ACMsg for appId and passing it to sendReq. Only checkUpdate reads the
 * reply itself.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACOTACheckInfo;
import com.bradalin.service.ACOTAFileInfo;
import com.bradalin.service.ACOTAMgr;
import com.bradalin.service.ACOTAUpgradeInfo;
import com.bradalin.service.ACObject;

import java.util.ArrayList;
import java.util.List;

public class ACOTAManager extends ACBaseManager implements ACOTAMgr {

    public ACOTAManager(){
        super("zc-ota", 1, true);
    }

    @Override
    public void checkUpdate(String appId, ACOTACheckInfo checkInfo, final PayloadCallback<ACOTAUpgradeInfo> callback) {
        // An empty appId fails before the login check.
        if (appId.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(appId);
        req.setName("checkUpdate");
        // Optional fields are left out when unset: deviceId at 0, physicalDeviceId and version at
        // null; otaType, channel and batch are always sent.
        if (checkInfo.getDeviceId() != 0) {
            req.put("deviceId", checkInfo.getDeviceId());
        }
        if (checkInfo.getPhysicalDeviceId() != null) {
            req.put("physicalDeviceId", checkInfo.getPhysicalDeviceId());
        }
        if (checkInfo.getVersion() != null) {
            req.put("version", checkInfo.getVersion());
        }
        req.put("otaType", checkInfo.getOtaType());
        req.put("channel", checkInfo.getChannel());
        req.put("batch", checkInfo.getBatch());
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg msg) {
                int update = msg.getInt("update");
                // An update flag of 0 ends here with a no-update result; any other value reads the
                // full reply.
                if (update == 0) {
                    callback.success(new ACOTAUpgradeInfo(false, "you have not OTA update"));
                    return;
                }
                String curVersion = msg.getString("currentVersion");
                String tarVersion = msg.getString("targetVersion");
                int status = msg.getInt("status");
                int mode = msg.getInt("otaMode");
                String upgradeLog = msg.getString("upgradeLog");
                // A missing files list yields an empty list rather than null; each entry's name,
                // type, checksum and downloadUrl become one ACOTAFileInfo.
                List<ACObject> filesObject = (List<ACObject>) msg.get("files");
                List<ACOTAFileInfo> files = new ArrayList<>();
                if (filesObject != null) {
                    for (ACObject obj : filesObject) {
                        String filename = obj.getString("name");
                        String downloadUrl = obj.getString("downloadUrl");
                        int type = obj.getInt("type");
                        int checksum = obj.getInt("checksum");
                        files.add(new ACOTAFileInfo(filename, type, checksum, downloadUrl));
                    }
                }
                callback.success(new ACOTAUpgradeInfo(curVersion, tarVersion, mode, upgradeLog, status, files));
            }
        });
    }

    @Override
    public void confirmUpdate(String appId, long deviceId, String targetVersion, int otaType, final VoidCallback callback) {
        // Rejects an empty targetVersion or appId, or a deviceId of zero or below, before checking
        // login.
        if (targetVersion.length() <= 0 || appId.length() <= 0 || deviceId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(appId);
        req.setName("confirmUpdate");
        req.put("deviceId", deviceId);
        req.put("targetVersion", targetVersion);
        req.put("otaType", otaType);
        // Uses the two-argument sendReq, so no listener reads the reply.
        sendReq(req, callback);
    }

    @Override
    public void otaMediaDone(String appId, String physicalDeviceId, String currentVersion, String targetVersion, final VoidCallback callback) {
        // physicalDeviceId must be non-empty, but currentVersion is not checked and is sent as
        // given.
        if (targetVersion.length() <= 0 || appId.length() <= 0 || physicalDeviceId.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(appId);
        req.setName("otaMediaDone");
        req.put("physicalDeviceId", physicalDeviceId);
        req.put("currentVersion", currentVersion);
        // otaType is fixed at 1 here rather than taken from the caller.
        req.put("otaType", 1);
        req.put("targetVersion", targetVersion);
        sendReq(req, callback);
    }
}
