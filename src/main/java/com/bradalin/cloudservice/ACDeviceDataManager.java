/*
 * Gives access to device data in two ways: topic subscriptions for property and online-status
 * pushes, and one-shot queries to the zc-dstore service. Subscribe and unsubscribe calls build
 * DeviceTopic names and go to the inherited subscribe machinery. Pushed TopicData reaches
 * onReceive because the constructor registers this object with AC.sSocketManager. onReceive routes
 * each push by its type string to the single registered PropertyReceiver or OnlineStatusListener.
 * The fetch methods check login, then run an ACServiceClient on the thread pool. That client's
 * listener turns the JSON payload into strings passed to the caller's callback.
 */
package com.bradalin.cloudservice;

import android.os.AsyncTask;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACDeviceDataMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.DeviceTopic;
import com.bradalin.service.QueryOption;
import com.bradalin.service.Receiver;
import com.bradalin.service.TopicData;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * DeviceDataManager
 */
class ACDeviceDataManager extends ACAbsDataManager implements ACDeviceDataMgr, Receiver<TopicData> {

    /**
     * Service name and version are passed to every ACServiceClient this class builds.
     */
    private final String SERVICE = "zc-dstore";
    private final int SERVICE_VERSION = 1;

    private PropertyReceiver mPropertyReceiver;
    private OnlineStatusListener mOnlineStatusListener;

    ACDeviceDataManager() {
        // Without this registration, onReceive never sees pushed property or status data.
        AC.sSocketManager.setDeviceDataReceiver(this);
    }

    @Override
    public void subscribeProperty(String context, long deviceId, VoidCallback callback) {
        subscribe(DeviceTopic.property(context, deviceId), callback);
    }

    @Override
    public void unSubscribeProperty(String context, long deviceId, VoidCallback callback) {
        unSubscribe(DeviceTopic.property(context, deviceId), callback);
    }

    @Override
    public void unSubscribeAllProperty() {
        // This type string is the same one onReceive switches on for property pushes.
        unSubscribeAllType("zc-property");
    }

    @Override
    public void registerPropertyReceiver(PropertyReceiver propertyReceiver) {
        // There is only one slot, so registering replaces any earlier receiver.
        mPropertyReceiver = propertyReceiver;
    }

    @Override
    public void unregisterPropertyReceiver(PropertyReceiver propertyReceiver) {
        // The argument is ignored: the current receiver is cleared even if a different one was
        // passed.
        mPropertyReceiver = null;
    }

    @Override
    public void subscribeOnlineStatus(String context, long deviceId, VoidCallback callback) {
        subscribe(DeviceTopic.status(context, deviceId), callback);
    }

    @Override
    public void unSubscribeOnlineStatus(String context, long deviceId, VoidCallback callback) {
        unSubscribe(DeviceTopic.status(context, deviceId), callback);
    }

    @Override
    public void unSubscribeAllOnlineStatus() {
        unSubscribeAllType("zc-status");
    }

    @Override
    public void registerOnlineStatusListener(OnlineStatusListener onlineStatusListener) {
        mOnlineStatusListener = onlineStatusListener;
    }

    @Override
    public void unregisterOnlineStatusListener(OnlineStatusListener onlineStatusListener) {
        // As with the property receiver, any registered listener is cleared regardless of the
        // argument.
        mOnlineStatusListener = null;
    }

    @Override
    public void fetchHistoryProperty(String context, long deviceId, QueryOption queryOption, final PayloadCallback<List<String>> callback) {
        // Checked before any network work. The callback gets NO_LOGIN synchronously on the
        // caller's thread.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ScanQueryParameter parameter = new ScanQueryParameter(deviceId, queryOption);
        parameter.setContext(context);
        parameter.setName("scanDeviceData");
        ACServiceClient client = new ACServiceClient(SERVICE, SERVICE_VERSION, ACConfiguration.getRouterAddr(),
                parameter, callback, new ACMsgListener() {

            @Override
            public void finish(ACMsg resp) {
                // Gson maps the payload's "objects" array into the field. An empty payload makes
                // fromJson return null, which is handled just below.
                HistoryPropertyResult historyPropertyResult = new Gson().fromJson(new String(resp.getPayload()), HistoryPropertyResult.class);
                // A missing or empty result is reported as success with null, not as an error.
                if (historyPropertyResult == null || historyPropertyResult.objects == null) {
                    callback.success(null);
                    return;
                }

                List<String> records = new ArrayList<>();
                // Each element is written back out as compact JSON. For example, objects
                // [{"t":1},{"t":2}] gives the two strings {"t":1} and {"t":2}.
                for (JsonElement json : historyPropertyResult.objects) {
                    records.add(json.toString());
                }
                callback.success(records);
            }
        }
        );
        // The thread pool executor lets several requests run at once, instead of queuing behind
        // AsyncTask's serial default.
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void fetchCurrentProperty(String context, long deviceId, final PayloadCallback<String> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        FindQueryParameter parameter = new FindQueryParameter(deviceId);
        parameter.setContext(context);
        parameter.setName("findDeviceData");
        ACServiceClient client = new ACServiceClient(SERVICE, SERVICE_VERSION, ACConfiguration.getRouterAddr(), parameter, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // The payload is expected to be a JSON object whose "object" member holds the
                // current property data.
                CurrentPropertyResult currentPropertyResult = new Gson().
                        fromJson(new String(resp.getPayload()), CurrentPropertyResult.class);
                if (currentPropertyResult == null || currentPropertyResult.object == null) {
                    callback.success(null);
                    return;
                }
                // Returns the stored object as one compact JSON string.
                callback.success(currentPropertyResult.object.toString());
            }
        }
        );
        client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onReceive(TopicData deviceData) {
        // Types other than the two cases below are ignored.
        switch (deviceData.getType()) {
            case "zc-property":
                if (mPropertyReceiver != null) {
                    // The topic key is parsed as the device id. A non-numeric key makes
                    // Long.valueOf throw out of onReceive.
                    mPropertyReceiver.onPropertyReceive(deviceData.getSubDomain(),
                            Long.valueOf(deviceData.getKey()), deviceData.getValue());
                }
                break;
            case "zc-status":
                boolean online;
                String value = deviceData.getValue();
                JsonElement jsonElement = new Gson().fromJson(value, JsonElement.class);
                // A value such as {"online":false} notifies with false. A value that is not an
                // object, or has no "online" field, produces no callback.
                if (jsonElement.isJsonObject() && jsonElement.getAsJsonObject().has("online")) {
                    online = jsonElement.getAsJsonObject().get("online").getAsBoolean();
                    if (mOnlineStatusListener != null) {
                        mOnlineStatusListener.onStatusChanged(deviceData.getSubDomain(),
                                Long.valueOf(deviceData.getKey()), online);
                    }
                }
                break;
        }
    }

    /**
     * Gson fills these fields by name, so the names must match the JSON keys "objects" and
     * "object".
     */
    private class HistoryPropertyResult {
        JsonElement[] objects;
    }

    private class CurrentPropertyResult {
        JsonElement object;
    }
}
