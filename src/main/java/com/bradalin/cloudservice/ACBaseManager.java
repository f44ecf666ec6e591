package com.bradalin.cloudservice;

import android.os.AsyncTask;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;

/**
 * Base of the managers of one cloud service: requests go to
 * "router/service/v{version}/{request name}" through ACServiceClient.
 */
public class ACBaseManager {
    /**
     * Together with serviceVersion, this forms the request path.
     */
    protected final String serviceName;
    protected final int serviceVersion;
    /**
     * The service works per sub-domain (e.g. OTA, per app): a request whose context has no
     * sub-domain is refused with INVALID_PARAMETERS before sending.
     */
    private final boolean needSubDomain;

    public ACBaseManager(String serviceName, int serviceVersion, boolean needSubDomain) {
        this.serviceName = serviceName;
        this.serviceVersion = serviceVersion;
        this.needSubDomain = needSubDomain;
    }

    /**
     * Sends req; a reply without error is success().
     */
    protected void sendReq(ACMsg req, final VoidCallback callback) {
        // Reply fields are ignored; any reply without error counts as success.
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                callback.success();
            }
        });
    }

    /**
     * Sends req off the UI thread; listener gets a reply without error, callback gets every
     * error, then onFinish.
     */
    protected void sendReq(ACMsg req, BaseCallback callback, ACMsgListener listener) {
        // Checked on the calling thread. The error goes straight to the callback, with no
        // onFinish.
        if (needSubDomain && (req.getContext() == null || req.getContext().getSubDomain() == null
                || req.getContext().getSubDomain().isEmpty())) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "no subDomain"));
            return;
        }
        // The thread pool lets requests run side by side, instead of queueing behind each other as
        // with plain execute.
        new ACServiceClient(serviceName, serviceVersion, ACConfiguration.getRouterAddr(), req, callback, listener)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
