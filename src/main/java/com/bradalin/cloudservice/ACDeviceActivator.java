/*
 * Provisions a Wi-Fi module onto the user's network and waits for the module to announce itself.
 * The constructor prepares one of several provisioning libraries, chosen by deviceType. Each start
 * method then builds a fresh Handler that turns numbered messages into PayloadCallback success,
 * error and onFinish calls, and launches the inner AbleLink runnable on a new thread. AbleLink
 * pushes the SSID and password through the chosen library, then listens on UDP port 8689 for
 * device reports. startApLink polls once a second until the phone has joined the device's own
 * network, and only then starts listening. stopAbleLink is reached from both the handlers and
 * callers; it closes the sockets and stops the library of the current session.
 */
package com.bradalin.cloudservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import cn.com.broadlink.bleasyconfig.BLEasyConfig;

import com.AI6060H.SendUdpThread;
import com.RALRITIX.xmitterTask;
import com.QUAROTRA.UdpCallBackIf;
import com.QUAROTRA.smartConfig;
import com.bradalin.inspire.clientservice.Inspire;
import com.bradalin.service.ACDeviceBind;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceFindDetail;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMessage;
import com.bradalin.service.ACMessageHead;
import com.bradalin.service.ACWifiInfo;
import com.bradalin.utils.LogUtil;
import com.bradalin.utils.PreferencesUtils;
import com.broadcom.cooee.Cooee;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.integrity_project.smartconfiglib.SmartConfig;
import com.integrity_project.smartconfiglib.SmartConfigListener;
import com.mxchip.easylink.EasyLinkAPI;
import com.mxchip.easylink.FTCListener;
import com.realtek.simpleconfiglib.SCLibrary;
import com.winnermicro.smartconfig.ConfigType;
import com.winnermicro.smartconfig.ISmartConfig;
import com.winnermicro.smartconfig.SmartConfigFactory;
import com.pelrovia.api.Sniffer;
import com.xlwtech.util.XlwDevice;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;

import mediatek.android.IoTManager.IoTManagerNative;

import org.json.JSONException;
import org.json.JSONObject;

import yhq.jad.easysdk.EasySdk;

/**
 * <p>设备网络配置<br>
 */
public class ACDeviceActivator {
	/**
	 * Fixed for the object's lifetime: it selects what the constructor prepares and which branch
	 * AbleLink.run and stopAbleLink take, so switching library needs a new activator.
	 */
	private int deviceType;
	private WifiManager mWifiManager;

	public static final String TAG = "ACDeviceActivator";
	/**
	 * Set by startAbleLink and startApLink and cleared as the first step of stopAbleLink, so a
	 * second stop call, for example one from a handler case after the caller already stopped, does
	 * nothing.
	 */
	private boolean isAbleLink = false;
	/**
	 * When true, the startAbleLink variants also open a local discovery socket through
	 * ACDeviceLocalManager.findDevice with the session timeout and handler; stopAbleLink closes
	 * it.
	 */
	private boolean isAbleLinkDebugMode;
	ACDeviceApWifi apWifi;
	ACDeviceApLink apLink;
	AbleLink ableLink;
	/**
	 * Every start method replaces this, and AbleLink.run reads it at posting time, so a worker
	 * thread reports to whichever handler is current when it posts.
	 */
	Handler handler;
	/**
	 * Non-null only in debug mode, between a startAbleLink call and the next stopAbleLink.
	 */
	DatagramSocket findSocket;
	/**
	 * Cache of the last BSSID read; getBssid returns it unchanged (null before any read) when no
	 * fresh value can be read.
	 */
	private String bssid;
	/**
	 * Cache of the last SSID read, without quotes; same fallback rule as bssid.
	 */
	private String ssid;
	/**
	 * Only the handles for the current deviceType are ever assigned; tiSmartConfig, mEsptouchTask
	 * and sendUdpThread are created lazily inside AbleLink.run rather than by the constructor.
	 */
	IoTManagerNative iotManager;
	ISmartLinker mSnifferSmartLinker;
	EasyLinkAPI elapi;
	xmitterTask xmitter;
	Sniffer sniffer;
	ISmartConfig iSmartConfig;
	EasySdk sdk;
	SCLibrary SCLib;
	IEsptouchTask mEsptouchTask;
	SendUdpThread sendUdpThread;
	SmartConfig tiSmartConfig;
	XlwDevice xlwDevice;
	BLEasyConfig easyConfig;
	/**
	 * Ends the first sending phase of the SimpleConfig thread and skips the second. The handler
	 * sets it on message 0, and the sender sets it once its own count reaches timeOut.
	 */
	boolean configTimesUp;
	
	/**
	 * Byte codes produced by getAuthMode and passed to StartSmartConnection in the MTK branch of
	 * run.
	 */
	private byte AuthModeOpen = 0; // OPEN-NONE  OPEN-WEP
	private byte AuthModeShared = 1; // SHARED
	private byte AuthModeAutoSwitch = 2;
	private byte AuthModeWPA = 3; 
	private byte AuthModeWPAPSK = 4; //WPA-PSK
	private byte AuthModeWPANone = 5;
	private byte AuthModeWPA2 = 6;
	private byte AuthModeWPA2PSK = 7; //WPA2-PSK
	private byte AuthModeWPA1WPA2 = 8; //WPA-EAP WPA2-EAP
	private byte AuthModeWPA1PSKWPA2PSK = 9; //WPA-PSK WPA2-PSK
	/**
	 * Both persist across calls: getAuthMode returns the previous mAuthMode, initially 0, when no
	 * scan result carries the SSID.
	 */
	private String mAuthString;
	private byte mAuthMode;
	private boolean hasCallbackError;//用于标记是否回调过错误，由于只能callback其中一个
	private boolean hasFindDeviceStatus;//用于标记是否已经收到定位了连接状态的设备，如果有则丢弃静默连接的结果
	private boolean isAbleLinkSuc;

	/**
	 * @param deviceType 配网设备类型，决定使用的配网库.<br>
	 * <pre>
	 *      0：MediaTek IoTManager SmartConnection.<br>
	 *      1：HiFlying SmartLink.<br>
	 *      2：MXCHIP EasyLink.<br>
	 *      3：Ralritix.<br>
	 *      4：Pelrovia Sniffer.<br>
	 *      5：Quarotra smartConfig.<br>
	 *      6：WinnerMicro SmartConfig.<br>
	 *      7：EasySdk.<br>
	 *      8：SmartConfig(integrity_project).<br>
	 *      9：Espressif EsptouchTask.<br>
	 *      10:Realtek SimpleConfig.<br>
	 *      11:AI6060H.<br>
	 *      12:XlwDevice.<br> 
	 *      13:Broadlink BLEasyConfig.<br>
	 *      14:Broadcom Cooee.<br>
	 *      其他：仅接收设备上报的信息.</pre><br>
	 */
	public ACDeviceActivator(int deviceType) {
		this.deviceType = deviceType;
		// Types with no case here, such as QUAROTRA, TI, ESP8266, AI6060H and COOEE, either use
		// static calls or build their object in AbleLink.run. An unknown type leaves every library
		// field null, so run only listens.
		switch (deviceType) {
		case AC.DEVICE_MTK:
			iotManager = new IoTManagerNative();
			// Initialised once per activator; run and stopAbleLink only start and stop the
			// connection afterwards.
			iotManager.InitSmartConnection();
			break;
		case AC.DEVICE_HF:
			mSnifferSmartLinker = MulticastSmartLinker.getInstance();
			break;
		case AC.DEVICE_MX:
			elapi = new EasyLinkAPI(AC.context);
			break;
		case AC.DEVICE_RALRITIX:
			xmitter = new xmitterTask();
			break;
		case AC.DEVICE_QCA4004:
			sniffer = Sniffer.getInstance();
			break;
		case AC.DEVICE_WM:
			SmartConfigFactory factory = new SmartConfigFactory();
			iSmartConfig = factory.createSmartConfig(ConfigType.UDP, AC.context);
			break;
		case AC.DEVICE_RAK:
			sdk = new EasySdk();
			break;
		case AC.DEVICE_REALTEK:
			System.loadLibrary("simpleconfiglib"); // SimpleConfig
			SCLib = new SCLibrary();
			//Must Init first time.	
			SCLib.rtk_sc_init();
			SCLib.WifiInit(AC.context);		
			// This Handler has no Looper argument, so it binds to the constructing thread's
			// looper, and that thread must have one. Message 0 stops sending and sets
			// configTimesUp, which the sender thread notices within a second. Message -1 stops
			// sending without the flag. Other codes are only logged.
			SCLib.TreadMsgHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						SCLib.rtk_sc_stop();
						configTimesUp = true;
						break;
					case 1:
						LogUtil.d(TAG, "DiscoverACK");
						break;
					case -2:
						LogUtil.d(TAG, "Discovery timeout.");
						break;
					case 3:
						LogUtil.d(TAG, "Del Profile ACK");
						break;
					case 4:
						LogUtil.d(TAG, "Rename Device ACK");
						break;
					case -1:
						SCLib.rtk_sc_stop();
						break;
					default:
						break;
					}
				}
			};
		    break;
		case AC.DEVICE_MILL:
			xlwDevice = XlwDevice.getInstance();
			break;
		case AC.DEVICE_GUBEI:
			easyConfig = new BLEasyConfig();
			break;
		default:
			break;
		}

		// Fetched for every type, because getSSID, getBssid, getAuthMode and several branches of
		// run read connection info from it.
		mWifiManager = (WifiManager) AC.context.getSystemService(Context.WIFI_SERVICE);
	}
	
	/**
	 * <p>使用默认配网类型(-2)</p>
	 */
	public ACDeviceActivator() {
		this(AC.DEVICE_AP);
	}
	
	/**
	 * <p>获取wifi名称</p>
	 */
	public String getSSID() {
		// When the manager is missing, Wi-Fi is off or there is no connection info, the cached
		// ssid is returned unchanged; it is null if no read has ever succeeded.
		if (null != mWifiManager) {
			if (mWifiManager.isWifiEnabled()) {// WLAN Enable
				WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
				if (wifiInfo != null) {
					ssid = wifiInfo.getSSID();
					// iLen is the length including quotes. For the platform's quoted form
					// "\"HomeNet\"", substring(1, iLen - 1) yields HomeNet. A name without both
					// quotes is kept as is.
					int iLen = ssid.length();
					// 是否带有双引号
					if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
						ssid = ssid.substring(1, iLen - 1);
					}
				}
			}
		}
		return ssid;
	}
	
	/**
	 * <p>获取wifi bssid</p>
	 */
	public String getBssid() {
		// Same fallback as getSSID. The ESP8266 branch of run passes this value to the touch task.
		if (null != mWifiManager) {
			if (mWifiManager.isWifiEnabled()) {// WLAN Enable
				WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
				if (wifiInfo != null) {
					bssid = wifiInfo.getBSSID();
				}
			}
		}
		return bssid;
	}
	
	/**
	 * Walks the latest scan results for an exact SSID match and maps its capabilities text to an
	 * auth code, also storing a label in mAuthString. The tests run in order: WEP first, combined
	 * PSK before single PSK, PSK before EAP. For example, "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" gives 9
	 * and "[WPA2-PSK-CCMP]" gives 7. An open match does not break, so a later secured result with
	 * the same SSID replaces it.
	 */
	private byte getAuthMode(String SSID) {
		List<ScanResult> ScanResultlist = mWifiManager.getScanResults();
		for (ScanResult AccessPoint : ScanResultlist) {
			if (AccessPoint.SSID.equals(SSID)) {
				boolean WpaPsk = AccessPoint.capabilities.contains("WPA-PSK");
				boolean Wpa2Psk = AccessPoint.capabilities.contains("WPA2-PSK");
				boolean Wpa = AccessPoint.capabilities.contains("WPA-EAP");
				boolean Wpa2 = AccessPoint.capabilities.contains("WPA2-EAP");
				if (AccessPoint.capabilities.contains("WEP")) {
					mAuthString = "OPEN-WEP";
					mAuthMode = AuthModeOpen;
					break;
				} else if (WpaPsk && Wpa2Psk) {
					mAuthString = "WPA-PSK WPA2-PSK";
					mAuthMode = AuthModeWPA1PSKWPA2PSK;
					break;
				} else if (Wpa2Psk) {
					mAuthString = "WPA2-PSK";
					mAuthMode = AuthModeWPA2PSK;
					break;
				} else if (WpaPsk) {
					mAuthString = "WPA-PSK";
					mAuthMode = AuthModeWPAPSK;
					break;
				} else if (Wpa && Wpa2) {
					mAuthString = "WPA-EAP WPA2-EAP";
					mAuthMode = AuthModeWPA1WPA2;
					break;
				} else if (Wpa2) {
					mAuthString = "WPA2-EAP";
					mAuthMode = AuthModeWPA2;
					break;
				} else if (Wpa) {
					mAuthString = "WPA-EAP";
					mAuthMode = AuthModeWPA;
					break;
				} else {
					// open network: keep looking at further scan results
					mAuthString = "OPEN";
					mAuthMode = AuthModeOpen;
				}
			}
		}
		return mAuthMode;
	}
	
	/**
	 * <p>是否正在配置网络</p>
	 */
	public boolean isAbleLink(){
		return isAbleLink;
	}

	/**
	 * <p>设置手动查找设备模式.</p>
	 */
	public void setAbleLinkDebugMode(boolean isDebug){
		this.isAbleLinkDebugMode = isDebug;
	}
	
	/**
	 * <p>智能连接指定设备，按构造时指定的配网类型发送配网信息，并等待该设备上报</p>
	 * @param SSID device映射的Wi-Fi ssid
	 * @param Password device映射的Wi-Fi password
	 * @param physicalDeviceId 设备ID
	 * @param timeout 超时时间-ms
	 * @param callback 配网成功/失败的结果回调<br>
	 */ 
	public void startAbleLink(final String SSID, final String Password, final String physicalDeviceId, final int timeout, final PayloadCallback<ACDeviceBind> callback) {
		LogUtil.d(TAG, "startAbleLink with SSID[" + SSID + "]");
		// The flags are reset before the handler is built, because every handler case consults
		// them and leftovers from an earlier session would suppress callbacks.
		hasCallbackError=false;
		isAbleLink=true;
		isAbleLinkSuc=false;
		hasFindDeviceStatus=false;
		// Start time of the session, used by case 4 to pass the remaining part of the timeout to
		// findDeviceStatus.
		final long timestamp=System.currentTimeMillis();
		// startTime and traceId are fixed for the whole session and stamped on every event that
		// writeAbleLinkEvent sends for it.
		final String startTime=getTime();
		final String traceId=getTraceId();
		// Created on the calling thread, which must have a Looper. Code 0 carries AbleLink's
		// failure and code 1 carries the matching report. Codes 4, 7 and 8 come from the local
		// discovery and status calls.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// The error fires at most once, and not at all once a device status has been
					// located (case 7). In that case, case 8 is left to report the detailed cause.
					// stopAbleLink runs either way.
					if(!hasCallbackError && !hasFindDeviceStatus){
						hasCallbackError=true;
						callback.error(new ACException(ACException.ABLELINK_ERROR1, "ableLink error"));
						callback.onFinish();
					}
					stopAbleLink();
					break;
				case 1:
					// Marked before stopping, so a case 8 that arrives later is ignored.
					isAbleLinkSuc=true;
					ACDeviceBind deviceBind = (ACDeviceBind) msg.obj;
					LogUtil.d(TAG, deviceBind.toString());
					callback.success(deviceBind);
					callback.onFinish();
					stopAbleLink();
					break;
				case 4://找到设备
					ACDeviceFind deviceFind=(ACDeviceFind)msg.obj;
					// Only the target device, or a device that reports an empty id, is probed.
					// With timeout 60000 and 20000 ms elapsed, findDeviceStatus gets 40000 ms.
					if(deviceFind.getPhysicalDeviceId().equals(physicalDeviceId) || deviceFind.getPhysicalDeviceId().length()==0){
						ACDeviceLocalManager.findDeviceStatus(deviceFind,(int)(timeout-(System.currentTimeMillis()-timestamp)),handler);
					}
					break;
				case 7://定位了设备连接状态
					hasFindDeviceStatus=true;
					ACDeviceFindDetail findDetail=(ACDeviceFindDetail)msg.obj;
					if(findDetail.getPhysicalDeviceId().length()>0){
						writeAbleLinkEvent(traceId,startTime,findDetail);
					}
					break;
				case 8:
					// A success still waiting in the queue wins over this failure summary.
					if(!hasMessages(1)){//完全失败，并且中间没有收到设备上报
						stopAbleLink();
						List<ACDeviceFindDetail> deviceFindDetails=(List<ACDeviceFindDetail>)msg.obj;
						if(!hasCallbackError && !isAbleLinkSuc && deviceFindDetails.size()>0){
							hasCallbackError=true;
							// Only the last detail in the list decides the error. A status outside
							// 0 to 6 raises no error, but onFinish still runs.
							ACDeviceFindDetail deviceFindDetail=deviceFindDetails.get(deviceFindDetails.size()-1);
							int status=deviceFindDetail.getLinkStatus();
							if(status==0){
								callback.error(new ACException(ACException.ABLELINK_ERROR1, "ableLink error"));
							}else if(status==1){
								if(deviceFindDetail.getPhysicalDeviceId().length()==0){
									callback.error(new ACException(ACException.ABLELINK_ERROR2, "mcu not register"));
								}else{
									callback.error(new ACException(ACException.ABLELINK_ERROR3, "long connection establishment timeout, please retry!"));
								}
							}else if(status==2){
								callback.error(new ACException(ACException.ABLELINK_ERROR3, "long connection establishment failed"));
							}else if(status==3){
								callback.error(new ACException(ACException.ABLELINK_ERROR4, "TCP handshake failed: no send msg1"));
							}else if(status==4){
								callback.error(new ACException(ACException.ABLELINK_ERROR4, "TCP handshake failed: no receive msg2"));
							}else if(status==5){
								callback.error(new ACException(ACException.ABLELINK_ERROR4, "TCP handshake failed: no receive msg4"));
							}else if(status==6){
								callback.error(new ACException(ACException.ABLELINK_ERROR5, "no receive bound broadcast"));
							}
							callback.onFinish();
						}
					}
					break;
				}
			}
		};
		// Opened before the AbleLink thread starts, so discovery and provisioning overlap for the
		// whole timeout.
		if(isAbleLinkDebugMode){
			findSocket=ACDeviceLocalManager.findDevice(timeout,2000,handler);
		}
		// Matching mode: the thread returns after the first report whose id equals
		// physicalDeviceId. This method itself returns at once.
		ableLink = new AbleLink(physicalDeviceId, timeout, SSID, Password);
		new Thread(ableLink).start();
	}

	/**
	 * <p>智能连接设备，不需要指定设备ID。按构造时指定的配网类型发送配网信息，并等待设备上报</p>
	 * @param SSID 设备连网的Wi-Fi ssid
	 * @param Password 设备连网的Wi-Fi password
	 * @param timeout 超时时间-ms
	 * @param callback 每发现一个设备的回调<br>
	 */
	public void startAbleLink(final String SSID, final String Password, final int timeout, final PayloadCallback<List<ACDeviceBind>> callback) {
		LogUtil.d(TAG, "startAbleLink with SSID[" + SSID + "]");
		hasCallbackError=false;
		isAbleLink=true;
		isAbleLinkSuc=false;
		hasFindDeviceStatus=false;
		final long timestamp=System.currentTimeMillis();
		final String startTime=getTime();
		final String traceId=getTraceId();
		// deviceList keeps reports in arrival order, and hashSet drops repeats according to
		// ACDeviceBind's own equality.
		final List<ACDeviceBind> deviceList=new ArrayList<ACDeviceBind>();
		final Set<ACDeviceBind> hashSet=new HashSet<ACDeviceBind>();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Unlike the single-device variant, stopAbleLink here runs only inside the
					// guard.
					if(!hasCallbackError && !hasFindDeviceStatus){
						hasCallbackError=true;
						callback.error(new ACException(ACException.ABLELINK_ERROR1, "ableLink error"));
						callback.onFinish();
						stopAbleLink();
					}
					break;
				case 1:
					isAbleLinkSuc=true;
					ACDeviceBind newDevice = (ACDeviceBind) msg.obj;
					// With reports A, B, A, the callback receives [A] with A new, then [A, B] with
					// only B new, and nothing for the second A. It is handed the same growing list
					// object every time.
					if (hashSet.add(newDevice)) {
						LogUtil.d(TAG,"findDevice:"+newDevice.toString());
						for(ACDeviceBind bind:deviceList){
							bind.setIsNewDevice(false);
						}
						newDevice.setIsNewDevice(true);
						deviceList.add(newDevice);
						callback.success(deviceList);
					}
					break;
				// AbleLink sends code 2 when timeOut ends after at least one report in list mode;
				// this is the normal end of a successful session.
				case 2:
					stopAbleLink();
					callback.onFinish();
					break;
				case 4://找到设备
					ACDeviceFind deviceFind=(ACDeviceFind)msg.obj;
					// No id filter here; every found device is probed with the remaining time.
					ACDeviceLocalManager.findDeviceStatus(deviceFind,(int)(timeout-(System.currentTimeMillis()-timestamp)),handler);
					break;
				case 7://定位了设备连接状态
					hasFindDeviceStatus=true;
					ACDeviceFindDetail findDetail=(ACDeviceFindDetail)msg.obj;
					if(findDetail.getPhysicalDeviceId().length()>0){
						writeAbleLinkEvent(traceId,startTime,findDetail);
					}
					break;
				case 8:
					if(!hasMessages(1)){//完全失败，并且中间没有收到设备上报
						List<ACDeviceFindDetail> deviceFindDetails=(List<ACDeviceFindDetail>)msg.obj;
						// This variant also maps status 8, and any other status becomes
						// INTERNAL_ERROR, so a failing case 8 always yields exactly one error
						// before onFinish.
						if(!hasCallbackError && !isAbleLinkSuc && deviceFindDetails.size()>0){
							hasCallbackError=true;
							ACDeviceFindDetail deviceFindDetail=deviceFindDetails.get(deviceFindDetails.size()-1);
							int status=deviceFindDetail.getLinkStatus();
							if(status==0){
								callback.error(new ACException(ACException.ABLELINK_ERROR1, "ableLink error"));
							}else if(status==1){
								if(deviceFindDetail.getPhysicalDeviceId().length()==0){
									callback.error(new ACException(ACException.ABLELINK_ERROR2, "mcu not register"));
								}else{
									callback.error(new ACException(ACException.ABLELINK_ERROR3, "long connection establishment timeout, please retry!"));
								}
							}else if(status==2){
								callback.error(new ACException(ACException.ABLELINK_ERROR3, "long connection establishment failed"));
							}else if(status==3){
								callback.error(new ACException(ACException.ABLELINK_ERROR4, "TCP handshake failed: no send msg1"));
							}else if(status==4){
								callback.error(new ACException(ACException.ABLELINK_ERROR4, "TCP handshake failed: no receive msg2"));
							}else if(status==5){
								callback.error(new ACException(ACException.ABLELINK_ERROR4, "TCP handshake failed: no receive msg4"));
							}else if(status==6){
								callback.error(new ACException(ACException.ABLELINK_ERROR5, "no receive bound broadcast"));
							}else if(status==8){
								callback.error(new ACException(ACException.ABLELINK_ERROR3, "long connection establishment failed"));
							}else{
								callback.error(new ACException(ACException.INTERNAL_ERROR, "unknown error"));
							}
							callback.onFinish();
						}
						// The stop happens after the callbacks and only when no success is queued.
						stopAbleLink();
					}
					break;
				}
			}
		};
		if(isAbleLinkDebugMode){
			findSocket=ACDeviceLocalManager.findDevice(timeout,2000,handler);
		}
		// List mode: the listener keeps posting code 1 for each report until timeOut.
		ableLink = new AbleLink(timeout, SSID, Password);
		new Thread(ableLink).start();
	}

	/**
	 * <p>AP连接设备</p>
	 * @param gateway device映射的Wi-Fi ssid
	 * @param gatewayPW device映射的Wi-Fi password
	 * @param timeout 超时时间-ms
	 * @param linkCallback 手机连接设备的结果回调<br>
	 * @param deviceCallback 验证设备绑定结果的回调<br>
	 */
	public void startApLink(final String gateway, final String gatewayPW, final int timeout, final PayloadCallback<Boolean> linkCallback,final PayloadCallback<ACDeviceBind> deviceCallback) {
		LogUtil.d(TAG, "AP connection with : ssid = " + gateway);
		// Used by the polling tick to test whether the phone's Wi-Fi link is up.
		final ConnectivityManager connectManager = (ConnectivityManager) AC.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Codes 0 and 1 go to deviceCallback, while codes 2 and 3 go to linkCallback,
				// which may be null.
				case 0:
					deviceCallback.error((ACException)msg.obj);
					break;
				case 1:
					deviceCallback.success((ACDeviceBind)msg.obj);
					break;
				case 2:
					if(linkCallback!=null){
						linkCallback.error((ACException)msg.obj);
					}
					break;
				case 3:
					// The payload is a boxed Byte: 0 reports success(true) and any other value
					// reports success(false).
					byte flag=(Byte)msg.obj;
					if(linkCallback!=null){
						if(flag==0){
							linkCallback.success(true);
						}else{
							linkCallback.success(false);
						}
					}
					break;
				case 4:
					LogUtil.d(TAG, getSSID() + ":" + gateway);
					LogUtil.d(TAG,"timeout:"+ableLink.getTimeOut());
					// ableLink's timeOut is the countdown for both waiting and listening. With
					// timeout 30000 and the phone joining on the eighth tick, the listener starts
					// with 22000 ms left. With timeout 5000 and no join, the fifth tick reaches 0
					// and sends the timeout through code 0.
					ableLink.decreaseTimeOut();
					if(ableLink.getTimeOut()<=0){
						LogUtil.d(TAG, "C: time out");
						Message message = new Message();
						message.what = 0;
						message.obj = new ACException(ACException.TIMEOUT, "timeout");
						sendMessage(message);
					}else{
						// Once the phone is connected to the gateway SSID, the listener starts and
						// no further tick is scheduled. Otherwise the check repeats in 1000 ms.
						if (connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED && getSSID().equals(gateway)) {
							new Thread(ableLink).start();
						} else {
							handler.sendEmptyMessageDelayed(4, 1000);
						}
					}
				break;
				}
			}
		};
		// Order: start the link helper, create the listener in first-report mode, schedule the
		// first tick after 1 s, then mark the session active so stopAbleLink will tear it down.
		apLink = new ACDeviceApLink(timeout, gateway, gatewayPW, handler);
		new Thread(apLink).start();
		ableLink=new AbleLink(timeout);
		handler.sendEmptyMessageDelayed(4, 1000);
		isAbleLink=true;
	}

	/**
	 * <p>侦测Wi-Fi模块所在局域网内可用接入点</p>
	 * @param timeout 超时时间-ms
	 * @param callback 查询到的可用接入点结果回调<br>
	 */
	public void searchAvailableWifi(int timeout, final PayloadCallback<List<ACWifiInfo>> callback) {
		// Replaces the session handler but does not set isAbleLink. Code 0 is expected to carry an
		// ACException, and code 1 a List<ACWifiInfo>.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					callback.error((ACException)msg.obj);
					break;
				case 1:
					List<ACWifiInfo> wifiInfos = (List<ACWifiInfo>) msg.obj;
					callback.success(wifiInfos);
					break;
				}
			}
		};
		apWifi = new ACDeviceApWifi(timeout, handler);
		new Thread(apWifi).start();
	}

	/**
	 * <p>停止配网</p>
	 */
	public void stopAbleLink() {
		LogUtil.d(TAG, "stopAbleLink---current ableLink status["+isAbleLink+"]");
		if (isAbleLink) {
			// Cleared before teardown, so a handler case that calls stop again during the teardown
			// returns at once.
			isAbleLink=false;
			// A single try covers every step, so an exception in one step skips the remaining ones
			// and is only logged.
			try {
				if (findSocket != null) {
					findSocket.close();
					findSocket = null;
				}
				if (ableLink != null) {
					ableLink.closeSocket();
					ableLink = null;
				}
				if (apLink != null) {
					apLink.closeSocket();
					apLink = null;
					// Pending polling ticks are removed only for an AP session, so no tick can
					// restart a listener after stop.
					handler.removeMessages(4);
				}
				if (apWifi != null) {
					apWifi.closeSocket();
					apWifi = null;
				}
				switch (deviceType) {
				case AC.DEVICE_MTK:
					if (iotManager != null) {
						iotManager.StopSmartConnection();
					}
					break;
				case AC.DEVICE_HF:
					if (mSnifferSmartLinker != null) {
						mSnifferSmartLinker.setOnSmartLinkListener(null);
						mSnifferSmartLinker.stop();
					}
					break;
				case AC.DEVICE_MX:
					elapi.stopEasyLink();
					break;
				case AC.DEVICE_RALRITIX:
					xmitter.cancel(true);
					break;
				case AC.DEVICE_QCA4004:
					if (sniffer != null) {
						sniffer.stopSniffer();
					}
					break;
				case AC.DEVICE_QUAROTRA:
					// Called statically; the constructor created no object for this type.
					smartConfig.stopConfig();
					break;
				case AC.DEVICE_WM:
					if (iSmartConfig != null) {
						iSmartConfig.stopConfig();
					}
					break;
				case AC.DEVICE_RAK:
					if (sdk != null) {
						sdk.Stop();
					}
					break;
				case AC.DEVICE_TI:
					// Assigned only once run reached the TI branch.
					tiSmartConfig.stopTransmitting();
					break;
				case AC.DEVICE_ESP8266:
					if (mEsptouchTask != null) {
						mEsptouchTask.interrupt();
					}
					break;
				case AC.DEVICE_REALTEK:
					SCLib.rtk_sc_stop();	
					SCLib.rtk_sc_exit();
					break;
				case AC.DEVICE_AI6060H:
					if (sendUdpThread != null) {
						sendUdpThread.setExitProcess(true);
						sendUdpThread.interrupt();
						sendUdpThread = null;
					}
					break;
				case AC.DEVICE_MILL:
					xlwDevice.SmartConfigStop();
					break;
				case AC.DEVICE_GUBEI:
					easyConfig.stop();
					break;
				case AC.DEVICE_COOEE:
					// Clearing the volatile flag ends the sender loop after its current send.
					// Dropping the thread lets the next run build a new one, since a finished
					// Thread cannot be restarted.
					mDone = false;
					mCooeeThread = null;
					break;
				}
			} catch (Exception e) {
				LogUtil.d(TAG,"stopAbleLink exception:"+e.toString());
			}
		}
	}

	/**
	 * Runs one provisioning session off the main thread. It starts the selected library with the
	 * credentials, then receives device reports on UDP and posts codes 0, 1 or 2 to the handler.
	 * The constructor sets the mode: matching (a target id), list (every report) or first-report
	 * (AP flow, no credentials).
	 */
	class AbleLink implements Runnable {

		/**
		 * Fixed UDP port that device reports are expected on; the socket binds it on any local
		 * address.
		 */
		private int SERVERPORT = 8689;
		private String SSID;
		private String Password;
		private String physicalId;
		/**
		 * Set in list mode once a report is posted; it decides between code 2 and a timeout error
		 * when time runs out.
		 */
		private boolean deviceReported = false;
		/**
		 * getFirst ends the thread at the first report from the right domain. isMatching ends it
		 * at the first report whose id equals physicalId. With both false, the thread keeps
		 * listening.
		 */
		private boolean getFirst = false;
		/**
		 * Budget in milliseconds; in the AP flow it is reduced by decreaseTimeOut before run
		 * starts.
		 */
		private int timeOut;
		private boolean isMatching;

		DatagramSocket datagramSocket = null;

		public AbleLink(String physicalId, int timeOut, String SSID, String Password) {
			this.timeOut = timeOut;
			this.physicalId = physicalId;
			this.SSID = SSID;
			this.Password = Password;
			getFirst = false;
			isMatching = true;
		}

		public AbleLink(int timeOut, String SSID, String Password) {
			this.timeOut = timeOut;
			this.SSID = SSID;
			this.Password = Password;
			getFirst = false;
			isMatching = false;
		}

		/**
		 * SSID and Password stay null here, so a library branch in run would receive nulls; the AP
		 * flow relies on deviceType selecting no library.
		 */
		public AbleLink(int timeOut) {
			this.timeOut = timeOut;
			getFirst = true;
			isMatching = false;
		}

		public void decreaseTimeOut() {
			// Called once per one-second polling tick of startApLink.
			timeOut -= 1000;
		}

		public int getTimeOut() {
			return timeOut;
		}

		public void run() {
			try {
				// Negative types select no library, so the start message is skipped for them.
				if(deviceType>=0){
					LogUtil.d(TAG, "startAbleLink...");
				}
				switch (deviceType) {
				case AC.DEVICE_MTK:
					if (iotManager != null) {
						// The auth code comes from the latest scan results for the target SSID.
						iotManager.StartSmartConnection(SSID, Password, "FF:FF:FF:FF:FF:FF", getAuthMode(SSID));
					}
					break;
				case AC.DEVICE_HF:
					// The listener is set after start and only logs; the device report still
					// arrives over the UDP loop below.
					mSnifferSmartLinker.start(AC.context, Password, SSID);
					mSnifferSmartLinker.setOnSmartLinkListener(new OnSmartLinkListener() {
						@Override
						public void onLinked(SmartLinkedModule smartLinkedModule) {
							LogUtil.d(TAG, "C: 发现设备-->mac:" + smartLinkedModule.getMac() + "  ip:" + smartLinkedModule.getIp());
						}

						@Override
						public void onCompleted() {
							LogUtil.d(TAG, "C: 配置完成");
						}

						@Override
						public void onTimeOut() {
							LogUtil.d(TAG, "C: 配置超时");
						}
					});
					break;
				case AC.DEVICE_MX:
					elapi.startFTC(SSID, Password, new FTCListener() {
						@Override
						public void onFTCfinished(String ip, String jsonString) {
							LogUtil.d(TAG, ip + " " + jsonString);
						}

						@Override
						public void isSmallMTU(int MTU) {

						}
					});
					break;
				case AC.DEVICE_RALRITIX:
					// CRC-32 of the password and SSID bytes in the platform default charset,
					// stored as int, while the lengths use String.length().
					CRC32 crc32 = new CRC32();
					crc32.reset();
					crc32.update(Password.getBytes());
					xmitter.passCRC = (int) crc32.getValue();
					xmitter.passphrase = Password.getBytes();
					xmitter.passLen = Password.length();

					xmitter.ssid = SSID;
					xmitter.ssidLen = SSID.length();
					CRC32 crc32_ssid = new CRC32();
					crc32_ssid.reset();
					crc32_ssid.update(xmitter.ssid.getBytes());
					xmitter.ssidCRC = (int) crc32_ssid.getValue();

					xmitter.mac = new char[6];
					xmitter.preamble = new char[6];
					xmitter.preamble[0] = 'E';
					xmitter.preamble[1] = 'Z';
					xmitter.preamble[2] = 'P';
					xmitter.preamble[3] = 'R';
					xmitter.preamble[4] = '2';
					xmitter.preamble[5] = '2';
					WifiInfo wifiInf = mWifiManager.getConnectionInfo();
					// The phone's BSSID "aa:bb:cc:dd:ee:ff" is split into six hex fields, each
					// parsed into a char; for example "1c" becomes 28.
					String[] macParts = wifiInf.getBSSID().split(":");
					LogUtil.d("MRVL", wifiInf.getBSSID());
					for (int i = 0; i < 6; i++) {
						xmitter.mac[i] = (char) Integer.parseInt(macParts[i], 16);

					}
					xmitter.resetStateMachine();
					xmitter.execute("");
					break;
				case AC.DEVICE_QCA4004:
					if (sniffer != null) {
						sniffer.startSniffer(SSID, Password);
					}
					break;
				case AC.DEVICE_QUAROTRA:
					smartConfig.startConfig(AC.context, SSID, Password, new UdpCallBackIf() {
						@Override
						public void udp_appConfigAck(int receiveData) {
							if (receiveData > 0) {
								LogUtil.d(TAG, "C: 配置完成");
							} else {
								LogUtil.d(TAG, "C: 配置超时");
							}
						}
					});
					break;
				case AC.DEVICE_WM:
					if (null != iSmartConfig) {
						// If Wi-Fi is on and a password is given, the saved network whose quoted
						// SSID matches is re-enabled first; MyNet is compared as "\"MyNet\"".
						// startConfig then gets only the password.
						if (mWifiManager.isWifiEnabled() && Password != null) {
							String ssidFormat = "\"%s\"";
							String ssidf = String.format(ssidFormat, SSID);
							int nId = -1;
							List<WifiConfiguration> wifiConfigs = mWifiManager.getConfiguredNetworks();
							for (WifiConfiguration wifiConf : wifiConfigs) {
								if (wifiConf.SSID.equals(ssidf)) {
									nId = wifiConf.networkId;
									break;
								}
							}
							if (nId >= 0) {
								mWifiManager.enableNetwork(nId, true);
							}

						}
						iSmartConfig.startConfig(Password);
					}
					break;
				case AC.DEVICE_RAK:
					if (null != sdk) {
						byte[] psk_data = null;
						// Builds the password, a zero byte, then the SSID. For password "abc" and
						// SSID "net", "abc0net" becomes the 7 bytes a b c 0x00 n e t once index 3
						// is zeroed.
						psk_data = (Password + "0" + SSID).getBytes();
						psk_data[Password.length()] = 0;
						sdk.Start(psk_data, psk_data.length);
					}
					break;
				case AC.DEVICE_TI:
					// DhcpInfo stores the address low byte first, so 0x0101A8C0 formats as
					// 192.168.1.1.
					int gatewayIp = mWifiManager.getDhcpInfo().gateway;
					String gateway = (gatewayIp & 0xff) + "." + (gatewayIp >> 8 & 0xff) + "." + (gatewayIp >> 16 & 0xff) + "." + (gatewayIp >> 24 & 0xff);
					tiSmartConfig = new SmartConfig(new SmartConfigListener() {
						@Override
						public void onSmartConfigEvent(SmtCfgEvent event, Exception e) {
						}
					}, new byte[3],Password , null, gateway , SSID, (byte)0,"");
					tiSmartConfig.transmitSettings();
					break;
				case AC.DEVICE_ESP8266:
					// Runs on its own thread, so this run continues straight into the UDP
					// listening loop.
					new Thread(new Runnable() {
						@Override
						public void run() {
							mEsptouchTask = new EsptouchTask(SSID, getBssid(), Password, false, AC.context);
							mEsptouchTask.executeForResults(0);
						}
					}).start();
					break;
				case AC.DEVICE_REALTEK:
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Polls the phone's IP up to 200 times with no pause between polls. If
							// it is still 0, nothing is sent, but the listener below still runs
							// until timeOut.
							int connect_count = 200;
							int wifiIP = SCLib.WifiGetIpInt();
							while ((connect_count > 0) && (wifiIP == 0)) {
								wifiIP = SCLib.WifiGetIpInt();
								connect_count--;
							}
							if (wifiIP != 0) {
								SCLib.rtk_sc_reset();
								// Set default PIN
								SCLib.rtk_sc_set_default_pin("");
								SCLib.rtk_sc_set_pin(null);
								SCLib.rtk_sc_set_ssid(SSID);
								SCLib.rtk_sc_set_password(Password);
								// Set phone Ip
								SCLib.rtk_sc_set_ip(wifiIP);
								SCLib.rtk_sc_build_profile();
								//ms
								SCLibrary.ProfileSendTimeMillis = 120000;	
								//ms
								SCLibrary.ProfileSendTimeIntervalMs = 50;
								//ms
								SCLibrary.PacketSendTimeIntervalMs = 0;
								SCLibrary.EachPacketSendCounts = 1;
								// Reset before starting, so a flag left from an earlier session
								// cannot end phase one immediately.
								configTimesUp = false;
								// Must run after the defaults above and before rtk_sc_start,
								// because it overrides those intervals for particular handsets and
								// fast links.
								exception_action();
								SCLib.rtk_sc_start();
								int second_count=0;
								// first phase: at most 30 s, or until timed out / finished
								while(true){
									try {
										Thread.sleep(1000);
										second_count=second_count+1000;
										// timeOut is in ms. If it is 30000 or less, phase one ends
										// on timeout and the method returns without a second
										// phase.
										if(second_count>=timeOut){
											configTimesUp=true;
										}
										if (configTimesUp || second_count >= 30000){
												break;
										}
									} catch (InterruptedException e) {
										break;
									}
								}			
								if(configTimesUp){
									return;
								}
								// second phase: slower sending for the rest of the timeout
								int config_count=0;
								SCLibrary.ProfileSendTimeIntervalMs = 200;
								SCLibrary.PacketSendTimeIntervalMs = 10;
								SCLibrary.EachPacketSendCounts = 1;
								while(true){
									try {
										Thread.sleep(1000);
										config_count++;
										// The second phase runs about (timeOut-30000)/1000 more
										// seconds. For timeOut 60000 that is 30 ticks plus one
										// before the loop breaks.
										int times=((timeOut-30000)/1000);
										if (times-config_count < 0){
											break;
										}
									} catch (InterruptedException e) {
										break;
									}
								}
								// Reached only after phase two; an early return after phase one
								// leaves stopping to the handler or stopAbleLink.
								SCLib.rtk_sc_stop();
							}
						}
					}).start();
					break;
				case AC.DEVICE_AI6060H:
					// A sender is created only when none exists; stopAbleLink interrupts it and
					// clears the field.
					if (sendUdpThread == null) {
						sendUdpThread = new SendUdpThread(SSID, Password, mWifiManager.getConnectionInfo().getIpAddress());
						sendUdpThread.setExitProcess(false);
						sendUdpThread.start();
					}
					break;
				case AC.DEVICE_MILL:
					// The listener callbacks only log. SmartConfigStart receives the same
					// millisecond budget that the UDP loop uses.
					xlwDevice.SetXlwDeviceListener(new XlwDevice.XlwDeviceListener() {
						@Override
						public void onStatusChange(String deviceId, int status) {
							
						}
						
						@Override
						public boolean onSmartFound(String mac,String ip, String deviceType, String bdevid, String extends_info) {
							LogUtil.d("ACDeviceActivatorMILL", String.format("onSmartFound(),mac=%s, ip=%s, ver=%s, cap=%s, ext=%s",mac, ip, deviceType, bdevid, extends_info));
							return true;
						}
						
						@Override
						public boolean onSearchFound(String mac, String ip, String deviceType, String bdevid, String extends_info) {
							LogUtil.d("ACDeviceActivatorMILL", String.format("onSearchFound(), mac=%s, ip=%s, version=%s, capability=%s, ext=%s",mac, ip, deviceType, bdevid, extends_info));
							return true;
						}
						
						@Override
						public void onReceive(String devId, byte[] rsp, int rspLen) {
							String msg = new String(rsp, 0, rspLen);
							LogUtil.d("ACDeviceActivatorMILL", String.format("Main onReceive(): mac=%s, length=%d, rsp=%s", devId, rspLen, msg));
						}
						
						@Override
						public void onSendError(String devId, int sn, int errCode) {
							if (errCode == -1) {
								LogUtil.d("ACDeviceActivatorMILL", String.format("onSendError(): mac=%s, sn=%d, send busy", devId, sn));
							} else if (errCode == -10) {
								LogUtil.d("ACDeviceActivatorMILL", String.format("onSendError(): mac=%s, sn=%d, send time out", devId, sn));
							} else if (errCode == -2) {
								LogUtil.d("ACDeviceActivatorMILL", String.format("onSendError(): mac=%s, sn=%d, device mac invalid", devId, sn));
							} else if (errCode == -11) {
								LogUtil.d("ACDeviceActivatorMILL", String.format("onSendError(): mac=%s, sn=%d, device offline", devId, sn));
							} else if (errCode == -3) {
								LogUtil.d("ACDeviceActivatorMILL", String.format("onSendError(): mac=%s, sn=%d, device not in local network", devId, sn));
							} else if (errCode == -4) {
								LogUtil.d("ACDeviceActivatorMILL", String.format("onSendError(): mac=%s, sn=%d, device not in local network", devId, sn));
							} else {
								LogUtil.d("ACDeviceActivatorMILL", String.format("onSendError(): mac=%s, sn=%d, err=%d", devId, sn, errCode));
							}
							
						}
					});
					xlwDevice.SmartConfigStart(SSID, Password, timeOut);
					break;
				case AC.DEVICE_GUBEI:
					easyConfig.start(SSID, Password, timeOut, AC.context);
					break;
				case AC.DEVICE_COOEE:
					// mDone prevents a second sender. The loop resends with the phone's IPv4 as an
					// int until stopAbleLink clears the flag.
					if (!mDone) {
						mDone = true;
						final int localIp = mWifiManager.getConnectionInfo().getIpAddress();
						if (null == mCooeeThread) {
							mCooeeThread = new Thread() {
								public void run() {
									while (mDone) {
										Cooee.send(SSID, Password, localIp);
									}
								}
							};
						}
						mCooeeThread.start();
					}				
					break;
				}

				LogUtil.d(TAG, "C: Connecting...");
				// One socket per AbleLink, reused if run is entered again. setReuseAddress must
				// precede bind to take effect, so a new session can bind port 8689 while an older
				// socket is still closing.
				if(datagramSocket==null){
					datagramSocket = new DatagramSocket(null);
					datagramSocket.setReuseAddress(true);
					datagramSocket.bind(new InetSocketAddress(SERVERPORT));
				}
				// A one-second receive timeout lets the loop re-check elapsed time at least every
				// second; each timeout is swallowed below.
				datagramSocket.setSoTimeout(1000);
				// Datagrams longer than 80 bytes are truncated to fit the buffer.
				byte[] buf = new byte[80];
				DatagramPacket headPacket = new DatagramPacket(buf, buf.length);
				long timestamp = System.currentTimeMillis();
				LogUtil.d(TAG, "C: Receiving...");
				// timeOut is a budget in milliseconds, measured from after the chosen library was
				// started, not from startAbleLink.
				while (System.currentTimeMillis() - timestamp <= timeOut) {
					try{
						datagramSocket.receive(headPacket);
					}catch (SocketTimeoutException e){
						//ignore will try again
					}
					ACMessage message = ACMessage.getUDPZMessage(buf);
					if (message != null) {
						ACMessageHead msgHead = message.getMessageHead();
						// Only messages with code 27 and a payload of at least 16 bytes are
						// parsed; everything else is skipped.
						if (msgHead.getPayloadLen() >= 16 && msgHead.getMsgCode() == 27) {
							byte[] payload = message.getMsgPayload(); 
							// Version 1 ids are always 16 bytes. Otherwise the id fills the
							// payload after 8 bytes, so a payloadLen of 28 gives a 20-byte id.
							// Payloads shorter than 8 + idLen are skipped.
							int idLen = msgHead.getVersion() == 1 ? 16 : msgHead.getPayloadLen() - 8;
							if (payload == null || payload.length < 8 + idLen) {
								continue;
							}
							// Bytes 0 to 5 form a big-endian 48-bit domain: 00 00 00 00 01 02
							// gives 258. Bytes 6 and 7 give the sub domain: 00 05 gives 5.
							long majorDomainId = ((long) (payload[0] & 0xFF) << 40) + ((long) (payload[1] & 0xFF) << 32)
									             + ((long) (payload[2] & 0xFF) << 24) + ((long) (payload[3] & 0xFF) << 16)
		                                         + (long) ((payload[4] & 0xFF) << 8) + (long) (payload[5] & 0xFF);
					        long subDomainId = (long) ((payload[6] & 0xFF) << 8) + (long) (payload[7] & 0xFF);
							String physicalDeviceId = null;
							if(msgHead.getVersion()==1)
								physicalDeviceId = new String(payload,8,16);
							else
								physicalDeviceId = new String(payload,8,msgHead.getPayloadLen()-8);
							Message msg = handler.obtainMessage();
							msg.what = 1;
							// Reports from any other major domain are ignored and listening
							// continues.
							if (majorDomainId == AC.majorDomainId) {
								// AP mode (getFirst) and matching mode stop at the first report.
								// List mode keeps listening until timeOut and sets deviceReported so the
								// timeout path ends with message 2 instead of an error.
								if (getFirst) {
									msg.obj = new ACDeviceBind(subDomainId , physicalDeviceId);
									handler.sendMessage(msg);
									return;
								} else {
									// only send message when the physicalId matches
									if (isMatching && physicalDeviceId.equals(physicalId)) {
										msg.obj = new ACDeviceBind(subDomainId , physicalDeviceId);
										handler.sendMessage(msg);
										return;
									} else if (!isMatching) {
										deviceReported = true;
										msg.obj = new ACDeviceBind(subDomainId , physicalDeviceId);
										handler.sendMessage(msg);
									}
								}
							}
						}
					}
				}
				//寻找设备已经超时
				throw new SocketTimeoutException();
			} catch (SocketTimeoutException e) {
				LogUtil.d(TAG, "C: time out");
				// List mode with at least one report ends normally with code 2; every other case
				// gets code 0 with TIMEOUT.
				if (deviceReported) {
					handler.sendEmptyMessage(2);
				} else {
					Message msg=handler.obtainMessage();
					msg.what=0;
					msg.obj=new ACException(ACException.TIMEOUT,"time out");
					handler.sendMessage(msg);
				}
			} catch (SocketException e) {
				// Closing the socket from stopAbleLink unblocks receive with a SocketException,
				// which lands here and posts nothing. Bind failures land here too.
				LogUtil.d(TAG, e.toString());
			} catch (Exception e) {
				// Any other failure, such as a parse error or a null field in a library branch,
				// becomes code 0 with INTERNAL_ERROR.
				Message msg=handler.obtainMessage();
				msg.what=0;
				msg.obj=new ACException(ACException.INTERNAL_ERROR,e.toString());
				handler.sendMessage(msg);
			}
		}

		public void closeSocket() {
			// Called from stopAbleLink on another thread; closing unblocks a pending receive in
			// run.
			if (datagramSocket != null) {
				LogUtil.d(TAG, "C: Socket close.");
				datagramSocket.close();
			}
		}
	}
	
	/**
	 * Shared between the COOEE branch of run and stopAbleLink. mDone is volatile so the sender
	 * loop sees the clear made on the stopping thread.
	 */
	Thread mCooeeThread = null;
	volatile boolean mDone = false;

	/**
	 * Overrides the SimpleConfig packet interval for particular manufacturer and model strings;
	 * the Sony test uses indexOf > 0, so it matches only when the text does not start the model
	 * name. The link-speed test runs last and wins. At 150 Mbps, for example, the profile interval
	 * becomes 100 ms and the packet interval 15 ms, whatever the model.
	 */
	private void exception_action(){
		// Tune packet send intervals for specific phone models
		if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Samsung")){
			 if (android.os.Build.MODEL.equalsIgnoreCase("G9008"))
				 SCLibrary.PacketSendTimeIntervalMs = 10;
			 else if (android.os.Build.MODEL.contains("SM-G9208"))
				 SCLibrary.PacketSendTimeIntervalMs = 10;
			 else if (android.os.Build.MODEL.contains("N900"))
				 SCLibrary.PacketSendTimeIntervalMs = 5;
			 else if (android.os.Build.MODEL.contains("SM-N910U"))
				 SCLibrary.PacketSendTimeIntervalMs = 5;
		}
		else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
			 if (android.os.Build.MODEL.equalsIgnoreCase("MI 4W"))
				 SCLibrary.PacketSendTimeIntervalMs = 5;
		}
		else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Sony")){
			 if (android.os.Build.MODEL.indexOf("Xperia") > 0)
				 SCLibrary.PacketSendTimeIntervalMs = 5;
		}
		
		WifiInfo wifiinfo = mWifiManager.getConnectionInfo();
	    if (wifiinfo.getLinkSpeed() > 78){
	    	SCLibrary.ProfileSendTimeIntervalMs=100; 
	    	SCLibrary.PacketSendTimeIntervalMs = 15;
	   	}
    }
	
	/**
	 * Subtracting the zone and DST offsets before formatting in the default zone yields UTC
	 * wall-clock text. The appended "000" pads milliseconds to six fraction digits, and "+0000"
	 * marks a zero offset.
	 */
	private String getTime(){
		Calendar cal = Calendar.getInstance();
	    int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
	    int dstOffset = cal.get(Calendar.DST_OFFSET);
	    cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
	    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	    String retStr=sdf.format(new Date(cal.getTimeInMillis()))+"000+0000";
	    return retStr;
	}
	
	/**
	 * Sixteen random bytes become 32 lowercase hex characters; a byte of 0x05 gives "5", which is
	 * padded to "05".
	 */
	private String getTraceId(){
		byte[] buf=new byte[16];
		Random random=new Random();
		random.nextBytes(buf);
		StringBuilder sbTraceId = new StringBuilder();
		for (byte b : buf) {
		    String result = Integer.toHexString( b & 0xFF);
		    if (result.length() < 2) {
		    	sbTraceId.append(0);
		    }
		    sbTraceId.append(result.toLowerCase());
		}
		return sbTraceId.toString();
	}
	
	/**
	 * Sends one link-status event per located device, with uid read from preferences (0 when
	 * absent). A missing tracking class, a JSON error or a null field drops the event silently, so
	 * provisioning goes on.
	 */
	private void writeAbleLinkEvent(String traceId,String startTime,ACDeviceFindDetail findDetail){
		try {
			JSONObject json = new JSONObject();
			json.put("uid", PreferencesUtils.getLong(AC.context,"ablecloud_private_userId",0));
			json.put("did", findDetail.getPhysicalDeviceId());
			json.put("start_time", startTime);
			json.put("trace_id", traceId);
			json.put("dev_link_status", findDetail.getLinkStatus());
			json.put("lqi", findDetail.getLinkQuality());
			json.put("mod_version", findDetail.getWifiVersion());
			json.put("apm_type", "apm_device_link_status");
			Inspire.getInstance(AC.context).track("apm_device_link_status", json);
		} catch (NoClassDefFoundError e) {
			//DO NOTHING;
		} catch (JSONException e) {
			//DO NOTHING;
		} catch (NullPointerException e){
			//DO NOTHING;
		}
	}
}
