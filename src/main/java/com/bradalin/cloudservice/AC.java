package com.bradalin.cloudservice;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACConstant;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACBindMgr;
import com.bradalin.service.ACClassDataMgr;
import com.bradalin.service.ACContext;
import com.bradalin.service.ACDataMgr;
import com.bradalin.service.ACDeviceDataMgr;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceMgr;
import com.bradalin.service.ACDeviceTimerMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFeedbackMgr;
import com.bradalin.service.ACFileMgr;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACNotificationMgr;
import com.bradalin.service.ACOTAMgr;
import com.bradalin.service.ACProductMgr;
import com.bradalin.service.ACPushMgr;
import com.bradalin.service.ACRankingMgr;
import com.bradalin.service.ACTimerMgr;
import com.bradalin.service.ACUserTimerMgr;
import com.bradalin.service.ACWeatherMgr;
import com.bradalin.utils.ACUtils;
import com.bradalin.utils.PreferencesUtils;

import java.util.List;
import java.util.TimeZone;

/**
 * AC is the service dock of BradaLin service, supply initialization and some low level interface
 */
public class AC {

    /**
     * test string for login, must be used on test mode
     */
    public static final int TEST_MODE = 0;
    /**
     * production string for login, must be used on production mode
     */
    public static final int PRODUCTION_MODE = 1;

    /**
     * BradaLin servers locate in the regional China
     */
    public static final int REGIONAL_CHINA = 0;
    /**
     * BradaLin servers locate in the regional Southeast Asia
     */
    public static final int REGIONAL_SOUTHEAST_ASIA = 1;
    /**
     * BradaLin servers locate in the regional East China
     */
    public static final int REGIONAL_EAST_CHINA = 2;
    /**
     * BradaLin servers locate in the regional North America
     */
    public static final int REGIONAL_NORTH_AMERICA = 3;
    /**
     * BradaLin servers locate in the regional Central Europe
     */
    public static final int REGIONAL_CENTRAL_EUROPE = 4;


    /**
     * Data-source choices. Note that ONLY_CLOUD is written in hex but follows the same 1 to 4
     * sequence as the others.
     */
    public static final int ONLY_LOCAL = 1;
    /**
     * get data from cloud server only
     */
    public static final int ONLY_CLOUD = 0x02;
    public static final int LOCAL_FIRST = 3;
    public static final int CLOUD_FIRST = 4;

    public static final int DEVICE_AI6060H = 0x0b;
    public static final int DEVICE_REALTEK = 0x0a;
    public static final int DEVICE_ESP8266 = 0x09;
    public static final int DEVICE_TI = 0x08;
    public static final int DEVICE_RAK = 0x07;
    public static final int DEVICE_HF = 0x01;
    public static final int DEVICE_MTK = 0x00;
    public static final int DEVICE_MX = 2;
    public static final int DEVICE_QUAROTRA = 5;
    public static final int DEVICE_WM = 6;
    public static final int DEVICE_RALRITIX = 3;
    public static final int DEVICE_QCA4004 = 4;
    public static final int DEVICE_MILL = 12;
    public static final int DEVICE_GUBEI = 13;
    public static final int DEVICE_COOEE = 14;
    /**
     * The two negative values sit outside the non-negative module ids that run from 0x00 to 14.
     */
    public static final int DEVICE_AP = -2;
    public static final int DEVICE_ANDROID = -1;

    public static Context context;
    public static String majorDomain;
    public static long majorDomainId;
    /**
     * Timeouts in milliseconds. They are public and not final, so callers can change these
     * defaults at runtime.
     */
    public static int DEVICE_ACTIVATOR_DEFAULT_TIMEOUT = 60000;
    public static int FIND_DEVICE_DEFAULT_TIMEOUT = 3000;
    public static int SEND_TO_LOCAL_DEVICE_DEFAULT_TIMEOUT = 1000;
    public static int INIT_APP_DEFAULT_TIMEOUT = 2000;
    private static String address;
    private static ACAccountMgr accountMgr;
    private static ACBindMgr bindMgr;
    private static ACDeviceDataManager deviceDataMgr;
    private static ACClassDataMgr classDataMgr;
    private static ACDataMgr customDataMgr;
    private static ACDeviceMgr deviceMgr;
    private static ACFeedbackMgr feedbackMgr;

    private static ACNotificationMgr notificationMgr;

    private static ACPushMgr pushMgr;
    private static ACOTAMgr otaMgr;

    private static ACFileMgr fileMgr;
    private static ACWeatherMgr weatherMgr;
    private static ACRankingMgr rankingMgr;
    private static ACProductMgr productMgr;
    /**
     * One socket manager is shared by the whole class. Every ACAbsDataManager registers with it as
     * a connection listener.
     */
    static ACSocketManager sSocketManager = new ACSocketManager();

    /**
     * init AC module with Application context, login in production mode
     *
     * @param app
     * @param majorDomain
     * @param majorDomainId
     */
    public static void init(Application app, String majorDomain, long majorDomainId) {
        init(app, majorDomain, majorDomainId, PRODUCTION_MODE);
    }

    /**
     * init AC module with Application context
     *
     * @param app
     * @param majorDomain
     * @param majorDomainId
     * @param mode          mode
     *                      {@link #TEST_MODE}
     *                      {@link #PRODUCTION_MODE}
     */
    public static void init(Application app, String majorDomain, long majorDomainId, int mode) {
        init(app, majorDomain, majorDomainId, mode, REGIONAL_CHINA);
    }

    /**
     * init AC module with Application context
     *
     * @param app
     * @param majorDomain
     * @param majorDomainId
     * @param mode          mode
     *                      {@link #TEST_MODE}
     *                      {@link #PRODUCTION_MODE}
     * @param regional
     *                      {@link #REGIONAL_CHINA}
     *                      {@link #REGIONAL_SOUTHEAST_ASIA}
     *                      {@link #REGIONAL_EAST_CHINA}
     *                      {@link #REGIONAL_NORTH_AMERICA}
     *                      {@link #REGIONAL_CENTRAL_EUROPE}
     *
     */
    public static void init(Application app, String majorDomain, long majorDomainId, int mode, int regional) {
        // The application context is kept rather than the Application itself. Every other call
        // here that reads context, such as the login check in sendToService, depends on init
        // having run first.
        context = app.getApplicationContext();
        AC.majorDomain = majorDomain;
        AC.majorDomainId = majorDomainId;
        ACConfiguration.setMode(mode);
        ACConfiguration.setRegional(regional);
        // discover local devices once at startup, results are ignored
        findLocalDevice(INIT_APP_DEFAULT_TIMEOUT, new PayloadCallback<List<ACDeviceFind>>() {
            @Override
            public void success(List<ACDeviceFind> deviceFinds) {

            }

            @Override
            public void error(ACException exception) {

            }
        });
        // The socket connection is started last, after mode and regional are stored in
        // ACConfiguration.
        sSocketManager.tryConnect();
    }

    /**
     * set address(socket path) for sending request to device which on the same wifi router
     *
     * @param address
     */
    public static void setSendToLocalUDS(final String address) {
        AC.address = address;
    }

    /**
     * set the address of the BradaLin servers
     *
     * @param routerAddr
     */
    public static void setRouterAddress(String routerAddr) {
        ACConfiguration.setRouterAddr(routerAddr);
    }

    /**
     * set the regional of the BradaLin servers
     *
     * @param regional
     *                      {@link #REGIONAL_CHINA}
     *                      {@link #REGIONAL_SOUTHEAST_ASIA}
     *                      {@link #REGIONAL_EAST_CHINA}
     *                      {@link #REGIONAL_NORTH_AMERICA}
     *                      {@link #REGIONAL_CENTRAL_EUROPE}
     */
    public static void setRegional(int regional) {
        ACConfiguration.setRegional(regional);
    }

    /**
     * send ACMsg to BradaLin servers
     *
     * @param subDomain
     * @param name
     * @param version
     * @param req
     * @param callback
     */

    public static void sendToService(final String subDomain, String name, int version, ACMsg req, final PayloadCallback<ACMsg> callback) {
        // A null name throws here instead of reporting an error. An empty name, a version of 0 or
        // less, or a null req all lead to INVALID_PARAMETERS through the callback.
        if (name.length() > 0 && version > 0 && req != null) {
            // A stored user id of zero or less, or no stored id at all (read as -1), counts as not
            // logged in. The request is then refused before any network call.
            if (PreferencesUtils.getLong(context, "ablecloud_private_userId", -1) <= 0) {
                callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            } else {
                req.setContext(subDomain);
                // A socket path set through setSendToLocalUDS takes the place of the configured
                // router address. Once set, it stays in use until it is set again.
                new ACServiceClient(name, version, address == null ? ACConfiguration.getRouterAddr() : address, req, callback, new ACMsgListener() {
                    @Override
                    public void finish(ACMsg resp) {
                        callback.success(resp);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        }
    }

    /**
     * send ACMsg to BradaLin servers without signed
     *
     * @param subDomain
     * @param name
     * @param version
     * @param req
     * @param callback
     */

    public static void sendToServiceWithoutSign(final String subDomain, String name, int version, ACMsg req, final PayloadCallback<ACMsg> callback) {
        // Same parameter rule as sendToService: a non-empty name, a positive version and a
        // non-null req.
        if (name.length() > 0 && version > 0 && req != null) {
            // Builds its own context with id 0 and access mode "1" instead of the subDomain string
            // context that the signed path uses. No login check is made on this path.
            ACContext context = new ACContext(majorDomain, subDomain, 0);
            context.setAccessMode("1");
            req.setContext(context);
            new ACServiceClient(name, version, address == null ? ACConfiguration.getRouterAddr() : address, req, callback, new ACMsgListener() {
                @Override
                public void finish(ACMsg resp) {
                    callback.success(resp);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
        }
    }

    /**
     * find all devices on the same wifi router
     *
     * @param timeout
     * @param callback
     */
    public static void findLocalDevice(int timeout, final PayloadCallback<List<ACDeviceFind>> callback) {
        // Bound to the main looper, so success and error always run on the UI thread whichever
        // thread started the search.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // find error
                    case 3:
                        if (ACConstant.deviceFinds != null) {
                            ACConstant.deviceFinds.clear();
                        }
                        callback.error((ACException) msg.obj);
                        break;
                    // find finished
                    case 5: {
                        List<ACDeviceFind> deviceFinds = (List<ACDeviceFind>) msg.obj;
                        // Walks the list by index and steps i back after each removal, so the
                        // entry that slides into the removed slot is still checked. Example: ids
                        // of length 12, 5, 4 and 12 drop the two short ones and keep the two long
                        // ones.
                        for (int i = 0; i < deviceFinds.size(); i++) {
                            ACDeviceFind deviceFind = deviceFinds.get(i);
                            // Entries whose physical device id has fewer than 8 characters are
                            // dropped before the list is stored or passed on, so callers only ever
                            // see ids of 8 or more characters.
                            if (deviceFind.getPhysicalDeviceId().length() < 8) {
                                deviceFinds.remove(deviceFind);
                                i--;
                            }
                        }
                        // The filtered list is kept in ACConstant.deviceFinds as the latest
                        // result, while an error clears the earlier result instead of leaving
                        // stale devices behind.
                        ACConstant.deviceFinds = deviceFinds;
                        callback.success(deviceFinds);
                        break;
                    }
                }
            }
        };
        // Without wifi no search is started. The error still goes through the handler, so the
        // callback is never called synchronously from inside this method.
        if (!ACUtils.isWifiConnected()) {
            Message msg = new Message();
            msg.what = 3;
            msg.obj = new ACException(ACException.NO_NETWORK_AVAILABLE, "no wifi connect");
            handler.sendMessage(msg);
        } else {
            ACDeviceLocalManager.findDevice(timeout, 1000, handler);
        }
    }

    /**
     * get single instance for accounts management of the BradaLin servers
     *
     * @return ACAccountMgr
     */
    public static ACAccountMgr accountMgr() {
        // Lazy creation without synchronization. Two threads calling this at the same moment could
        // each build an instance. Only notificationMgr, pushMgr and fileMgr are synchronized.
        if (accountMgr == null) {
            accountMgr = new ACAccountManager();
        }
        return accountMgr;
    }

    /**
     * get single instance for messages feedback to the BradaLin servers
     *
     * @return ACFeedbackMgr
     */
    public static ACFeedbackMgr feedbackMgr() {
        if (feedbackMgr == null) {
            feedbackMgr = new ACFeedbackManager();
        }
        return feedbackMgr;
    }

    /**
     * get ACDeviceActivator for connect device with BradaLin servers
     *
     * @return ACDeviceActivator
     */
    public static ACDeviceActivator deviceActivator() {
        // Returns a new activator on every call, unlike the cached managers.
        return new ACDeviceActivator();
    }

    /**
     * get ACDeviceActivator for connect device with BradaLin servers
     *
     * @param deviceType
     * @return ACDeviceActivator
     */
    public static ACDeviceActivator deviceActivator(int deviceType) {
        return new ACDeviceActivator(deviceType);
    }

    /**
     * get single instance for account and device bind management
     */
    public static ACBindMgr bindMgr() {
        if (bindMgr == null) {
            bindMgr = new ACBindManager();
        }
        return bindMgr;
    }

    /**
     * get single instance for devices management
     */
    public static ACDeviceMgr deviceMgr() {
        if (deviceMgr == null) {
            deviceMgr = new ACDeviceManager();
        }
        return deviceMgr;
    }

    /**
     * get single instance for messages management
     */
    @Deprecated
    public synchronized static ACNotificationMgr notificationMgr() {
        if (notificationMgr == null) {
            notificationMgr = new ACNotificationManager();
        }
        return notificationMgr;
    }

    /**
     * get single instance for push notification
     *
     * @return ACPushMgr
     */
    public synchronized static ACPushMgr pushMgr() {
        if (pushMgr == null) {
            pushMgr = new ACPushManager();
        }
        return pushMgr;
    }

    /**
     * get single instance for management of BradaLin data of the BradaLin servers
     *
     * @return ACClassDataMgr
     */
    public static ACClassDataMgr classDataMgr() {
        if (classDataMgr == null) {
            classDataMgr = new ACClassDataManager();
        }
        return classDataMgr;
    }

    /**
     * get single instance for management of device data(logs, alerts and so on) of the BradaLin servers
     *
     * @return ACDeviceDataMgr
     */
    public static ACDeviceDataMgr deviceDataMgr() {
        if (deviceDataMgr == null) {
            deviceDataMgr = new ACDeviceDataManager();
        }
        return deviceDataMgr;
    }

    /**
     * get single instance for management of BradaLin data of the BradaLin servers
     *
     * @return ACDataMgr
     */
    public static ACDataMgr customDataMgr() {
        if (customDataMgr == null) {
            customDataMgr = new ACDataManager();
        }
        return customDataMgr;
    }

    /**
     * get a new instance for creating, updating, deleting and querying application timer.
     *
     * @return ACTimerMgr
     */
    @Deprecated
    public static ACTimerMgr timerMgr() {
        // Timer managers are created fresh on each call and never cached, so each caller gets its
        // own instance.
        return new ACTimerManager();
    }

    /**
     * get a new instance for creating, updating, deleting and querying application timer.
     *
     * @param timeZone
     * @return ACTimerMgr
     */
    @Deprecated
    public static ACTimerMgr timerMgr(TimeZone timeZone) {
        return new ACTimerManager(timeZone);
    }

    /**
     * get a new instance for creating, updating, deleting and querying device timer.
     *
     * @param deviceId
     * @return ACDeviceTimerMgr
     */
    public static ACDeviceTimerMgr deviceTimerMgr(long deviceId) {
        return new ACDeviceTimerManager(deviceId);
    }

    /**
     * get a new instance for creating, updating, deleting and querying device timer.
     *
     * @param deviceId
     * @param timeZone
     * @return ACDeviceTimerMgr
     */
    public static ACDeviceTimerMgr deviceTimerMgr(long deviceId, TimeZone timeZone) {
        return new ACDeviceTimerManager(deviceId, timeZone);
    }

    /**
     * get a new instance for creating, updating, deleting and querying user timer.
     *
     * @return ACUserTimerMgr
     */
    public static ACUserTimerMgr userTimerMgr() {
        return new ACUserTimerManager();
    }

    /**
     * get a new instance for creating, updating, deleting and querying user timer.
     *
     * @param timeZone
     * @return ACUserTimerMgr
     */
    public static ACUserTimerMgr userTimerMgr(TimeZone timeZone) {
        return new ACUserTimerManager(timeZone);
    }

    /**
     * get OTA management instance
     *
     * @return OTA management instance
     */
    public static ACOTAMgr otaMgr() {
        if (otaMgr == null) {
            otaMgr = new ACOTAManager();
        }
        return otaMgr;
    }

    /**
     * get File management instance
     */
    public synchronized static ACFileMgr fileMgr() {
        if (fileMgr == null) {
            fileMgr = new ACFileManager();
        }
        return fileMgr;
    }

    /**
     * get Weather management instance
     *
     * @return Weather mangement instance
     */
    public static ACWeatherMgr weatherMgr() {
        if (weatherMgr == null) {
            weatherMgr = new ACWeatherManager();
        }
        return weatherMgr;
    }

    /**
     * get Ranking management instance
     *
     * @return Ranking management instance
     */
    public static ACRankingMgr rankingMgr() {
        if (rankingMgr == null) {
            rankingMgr = new ACRankingManager();
        }
        return rankingMgr;
    }

    /**
     * get product manager instance
     *
     * @return product manager instance
     */
    public static ACProductMgr productMgr() {
        if (productMgr == null) {
            productMgr = new ACProductManager();
        }
        return productMgr;
    }
}
