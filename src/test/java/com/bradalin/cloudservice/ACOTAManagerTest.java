/*
 * Walks one OTA update from start to end. First a plug is bound and a media file is uploaded and
 * registered as version 1.1. A check then offers that version and its file is downloaded. A
 * confirmation moves the check's status from 0 to 1, and after the install report no update is
 * offered. The check helper waits for each answer, so every step sees the effect of the one before
 * it. The second test checks the refusals without login and for device id 0.
 */
package com.bradalin.cloudservice;

import static org.junit.Assert.*;

import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACOTACheckInfo;
import com.bradalin.service.ACOTAFileInfo;
import com.bradalin.service.ACOTAUpgradeInfo;
import com.bradalin.service.ACUserDevice;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInFiles;
import standin.StandInOta;

public class ACOTAManagerTest extends CloudTest {

    private ACOTAUpgradeInfo check(ACOTACheckInfo info) {
        Got<ACOTAUpgradeInfo> update = new Got<ACOTAUpgradeInfo>();
        AC.otaMgr().checkUpdate(SUB_DOMAIN, info, update);
        return update.get();
    }

    @Test
    public void checkDownloadConfirmAndFinishAnUpdate() throws Exception {
        signUp("13700000031", "pw");
        Got<ACUserDevice> bound = new Got<ACUserDevice>();
        AC.bindMgr().bindDevice(SUB_DOMAIN, PLUG_ID, "Desk", bound);
        long deviceId = bound.get().getDeviceId();
        byte[] media = "voice prompts 1.1".getBytes(StandardCharsets.UTF_8);
        ACFileInfo info = new ACFileInfo(false, "ota", "prompts-1.1.bin");
        info.setData(media);
        Done uploaded = new Done();
        AC.fileMgr().uploadFile(info, null, uploaded);
        assertTrue(uploaded.get());
        // The version's file path is the path the upload above stored, which lets the offer hand
        // out a download URL and checksum for that file.
        cloud.ota.addVersion(SUB_DOMAIN, 1, "1.1", 0, "new prompts", "ota/prompts-1.1.bin");

        // This check uses device id 0 with the physical id and current version 1.0. The remaining
        // arguments stay the same in every check of this test.
        ACOTAUpgradeInfo update = check(new ACOTACheckInfo(0, PLUG_ID, "1.0", 1, "stable", "1"));
        assertTrue(update.update);
        assertEquals("1.0", update.currentVersion);
        assertEquals("1.1", update.targetVersion);
        assertEquals("new prompts", update.upgradeLog);
        assertEquals(0, update.status);
        ACOTAFileInfo file = update.files.get(0);
        assertEquals("prompts-1.1.bin", file.name);
        Got<byte[]> bytes = new Got<byte[]>();
        // The checksum from the offer is passed as the CRC, so the downloaded bytes must match the
        // uploaded media for the download to succeed.
        AC.fileMgr().downloadFile(file.downloadUrl, file.checksum, null, bytes);
        assertArrayEquals(media, bytes.get());

        Done confirmed = new Done();
        AC.otaMgr().confirmUpdate(SUB_DOMAIN, deviceId, "1.1", 1, confirmed);
        assertTrue(confirmed.get());
        // After the confirmation, the same check made by device id instead of by physical id
        // reports status 1.
        assertEquals(1, check(new ACOTACheckInfo(deviceId, null, "1.0", 1, "stable", "1")).status);
        Done installed = new Done();
        AC.otaMgr().otaMediaDone(SUB_DOMAIN, PLUG_ID, "1.0", "1.1", installed);
        assertTrue(installed.get());
        // After otaMediaDone, a check with no current version given no longer offers an update.
        assertFalse(check(new ACOTACheckInfo(0, PLUG_ID, null, 1, "stable", "1")).update);
    }

    @Test
    public void refusedWithoutLoginOrParameters() {
        Got<ACOTAUpgradeInfo> noLogin = new Got<ACOTAUpgradeInfo>();
        AC.otaMgr().checkUpdate(SUB_DOMAIN, new ACOTACheckInfo(0, PLUG_ID, "1.0", 1, "stable", "1"), noLogin);
        assertEquals(ACException.NO_LOGIN, noLogin.error());
        Done noDevice = new Done();
        // Without login, device id 0 is still reported as INVALID_PARAMETERS rather than NO_LOGIN,
        // unlike the checkUpdate call just above.
        AC.otaMgr().confirmUpdate(SUB_DOMAIN, 0, "1.1", 1, noDevice);
        assertEquals(ACException.INVALID_PARAMETERS, noDevice.error());
    }
}
