/*
 * Uploads files through the file manager, asks for a download URL for each one, and downloads them
 * back to a file or to bytes. The content is checked against a CRC16 of the original. The upload
 * helper waits for the upload to succeed before asking for the URL, because the URL is for the
 * stored object. Further tests cover a held download that is cancelled, uploads refused for no
 * login, missing data or too large a size, and a stored object corrupted after upload that fails
 * the CRC check.
 */
package com.bradalin.cloudservice;

import static org.junit.Assert.*;

import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.bradalin.utils.Crc16Util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInFiles;

public class ACFileManagerTest extends CloudTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Ends with success or error alone: uploads, downloads and aliases make no onFinish after them. */
    private String upload(ACFileInfo info) {
        Done uploaded = new Done();
        AC.fileMgr().uploadFile(info, null, uploaded);
        assertTrue(uploaded.get());
        Got<String> url = new Got<String>();
        // The expiry passed here is 0, and the URL returned still serves the downloads in the
        // tests that use this helper.
        AC.fileMgr().getDownloadUrl(info, 0, url);
        return url.get();
    }

    @Test
    public void uploadAFileAndDownloadItToAFileAndToBytes() throws Exception {
        signUp("13700000011", "pw");
        byte[] data = "a photo of the desk plug".getBytes(StandardCharsets.UTF_8);
        // This info carries its content in a file written just below, while the other tests set
        // the bytes directly with setData.
        ACFileInfo info = new ACFileInfo(true, "photos", "desk.jpg");
        info.setFile(folder.newFile("desk.jpg"));
        Files.write(info.getFile().toPath(), data);
        List<Double> progress = new ArrayList<Double>();
        Done uploaded = new Done();
        AC.fileMgr().uploadFile(info, progress::add, uploaded);
        assertTrue(uploaded.get());
        // The progress callback collects each reported value, and the last value must be exactly
        // 100.0.
        assertEquals(100.0, progress.get(progress.size() - 1), 0);

        Got<String> url = new Got<String>();
        AC.fileMgr().getDownloadUrl(info, 3600, url);
        // The CRC16 is taken over all bytes of the original and handed to both downloads, which
        // compare it with what they receive.
        int crc = Crc16Util.GetCrc16(data, data.length);
        File copy = folder.newFile();
        Done toFile = new Done();
        AC.fileMgr().downloadFile(copy, url.get(), crc, null, toFile);
        assertTrue(toFile.get());
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
        Got<byte[]> bytes = new Got<byte[]>();
        AC.fileMgr().downloadFile(url.get(), crc, null, bytes);
        assertArrayEquals(data, bytes.get());
    }

    @Test
    public void aCancelledDownloadReportsNothing() {
        signUp("13700000012", "pw");
        ACFileInfo info = new ACFileInfo(false, "photos", "hall.jpg");
        info.setData(new byte[]{1, 2, 3});
        String url = upload(info);
        // The latch holds the first download until countDown, so cancelDownload runs while that
        // download is still in flight.
        cloud.files.held = new CountDownLatch(1);
        Got<byte[]> cancelled = new Got<byte[]>();
        AC.fileMgr().downloadFile(url, 0, null, cancelled);
        AC.fileMgr().cancelDownload(url);
        cloud.files.held.countDown();
        Got<byte[]> again = new Got<byte[]>();
        // A second download of the same URL still completes after the cancel, and the cancelled
        // callback must never have finished.
        AC.fileMgr().downloadFile(url, 0, null, again);
        assertArrayEquals(new byte[]{1, 2, 3}, again.get());
        assertFalse(cancelled.finished);
    }

    @Test
    public void refusedUploadsAndADamagedDownload() {
        ACFileInfo info = new ACFileInfo(false, "photos", "door.jpg");
        info.setData(new byte[]{1, 2, 3});
        Done noLogin = new Done();
        AC.fileMgr().uploadFile(info, null, noLogin);
        assertEquals(ACException.NO_LOGIN, noLogin.error());
        signUp("13700000013", "pw");
        Done noData = new Done();
        // An info with neither a file nor data set is refused as INVALID_PARAMETERS.
        AC.fileMgr().uploadFile(new ACFileInfo(false, "photos", "none.jpg"), null, noData);
        assertEquals(ACException.INVALID_PARAMETERS, noData.error());
        cloud.files.maxSize = 2;
        Done tooLarge = new Done();
        AC.fileMgr().uploadFile(info, null, tooLarge);
        assertEquals(413, tooLarge.error());

        // A limit of exactly three bytes accepts the three-byte upload, while two bytes refused it
        // above, so the limit is inclusive.
        cloud.files.maxSize = 3;
        String url = upload(info);
        // The stored object is damaged after the upload, so the CRC of the original bytes no
        // longer matches what the download receives.
        cloud.files.corrupt("photos/door.jpg");
        Got<byte[]> damaged = new Got<byte[]>();
        AC.fileMgr().downloadFile(url, Crc16Util.GetCrc16(info.getData(), 3), null, damaged);
        assertEquals(ACException.CHECK_CRC_FAILURE, damaged.error());
    }
}
