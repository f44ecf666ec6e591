/*
 * Submits user feedback in two stages. Every picture in the feedback's picture map is first
 * uploaded as a file, its download URL is fetched and recorded back on the feedback under the
 * picture's key. The submitFeedback request is sent only after the upload stage reports success.
 * The per-picture callbacks share isFail and uploadNum, updated under lock, so that one success or
 * one error is passed on for the whole batch.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.ACFeedback;
import com.bradalin.service.ACFeedbackMgr;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACMsg;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ACFeedbackManager extends ACBaseManager implements ACFeedbackMgr {
    /**
     * Serialises the updates to isFail and uploadNum made by the per-picture upload callbacks.
     */
    private final Object lock = new Object();
    boolean isFail;
    int uploadNum = 0;

    public ACFeedbackManager() {
        super("zc-feedback", 1, false);
    }

    @Override
    public void submitFeedback(final ACFeedback feedback, final VoidCallback callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        // The request is built only once the upload stage succeeds; an upload error goes straight
        // to the caller and no request is sent.
        uploadFile(feedback, new VoidCallback() {
            @Override
            public void success() {
                ACMsg req = ACMsg.getACMsg(feedback.getSubDomain());
                req.setName("submitFeedback");
                // Type is sent only when set, while extend is always put.
                if (feedback.getType() != null) {
                    req.put("type", feedback.getType());
                }
                req.put("extend", feedback.getExtend());
                sendReq(req, callback);
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        });
    }

    /**
     * Resets the shared counters at the start, then starts one upload per picture across all keys
     * without waiting for earlier ones to finish.
     */
    private void uploadFile(final ACFeedback feedback, final VoidCallback callback) {
        Map<String, List<byte[]>> pictureMap = feedback.getPictureMap();
        isFail = false;
        uploadNum = 0;
        // A map with no keys counts as success at once, so feedback without pictures goes straight
        // to the request.
        if (pictureMap.keySet().size() == 0) {
            callback.success();
        } else {
            for (final String key : pictureMap.keySet()) {
                List<byte[]> pictures = pictureMap.get(key);
                for (byte[] picture : pictures) {
                    uploadFile(feedback, key, picture, new VoidCallback() {
                        @Override
                        public void success() {
                            synchronized (lock) {
                                uploadNum++;
                                // Success is reported when the count reaches
                                // feedback.getPictureNum(): with three pictures, the third
                                // completed upload triggers it. Once an error has set isFail,
                                // later successes are not reported.
                                if (!isFail && uploadNum == feedback.getPictureNum()) {
                                    callback.success();
                                }
                            }
                        }

                        @Override
                        public void error(ACException e) {
                            synchronized (lock) {
                                // Only the first error is forwarded; later failures from the same
                                // batch are dropped.
                                if (!isFail) {
                                    isFail = true;
                                    callback.error(e);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    private void uploadFile(final ACFeedback feedback, final String key, byte[] data, final VoidCallback callback) {
        // Each picture is stored under a fresh random UUID name, so pictures in one feedback never
        // share a file name.
        final ACFileInfo fileInfo = new ACFileInfo(true, "feedback", UUID.randomUUID().toString());
        fileInfo.setData(data);
        AC.fileMgr().uploadFile(fileInfo, null, new VoidCallback() {
            @Override
            public void success() {
                // The picture counts as done only after its download URL has been fetched and
                // added to the feedback, so a URL failure fails the whole submission just like an
                // upload failure.
                AC.fileMgr().getDownloadUrl(fileInfo, 0L, new PayloadCallback<String>() {
                    @Override
                    public void success(String payload) {
                        feedback.addFeedbackPicture(key, payload);
                        callback.success();
                    }

                    @Override
                    public void error(ACException exception) {
                        callback.error(exception);
                    }
                });
            }

            @Override
            public void error(ACException exception) {
                callback.error(exception);
            }
        });
    }
}
