/*
 * Wraps the cloud SDK for the plug screens. Commands go through send, which calls
 * sendToDeviceWithOption with a 5-second timeout and returns the reply bytes; the typed methods
 * build a payload, call send, then parse the reply or drop it. Online state and device lists come
 * from listDevicesWithStatus. For push updates, subscribe connects and then watches a table,
 * receive registers the handler, and unSubscribe removes the watch. SDK failures reach callers as
 * a message and an error code through fail, and voidResult adapts byte replies for
 * WIFIVoidCallback users.
 */
package com.solbevio.code.util;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACPushReceive;
import com.bradalin.service.ACPushTable;
import com.bradalin.service.ACUserDevice;
import com.solbevio.code.listener.WIFICallback;
import com.solbevio.code.listener.WIFIVoidCallback;
import com.solbevio.mode.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import solbevio.wifiplug.lib.model.CmdGenerator;
import solbevio.wifiplug.lib.model.CmdWordDefine;
import solbevio.wifiplug.lib.model.ControlCmdEnum;
import solbevio.wifiplug.lib.model.RunningStatus;
import solbevio.wifiplug.lib.model.TimerSetting;
import solbevio.wifiplug.lib.model.TimerSettingParser;

/**
 * 插座的命令(经云端发给设备)、在线状态、设备列表和推送订阅
 */
public class DeviceUtils {
    /**
     * 在线状态: 0 离线, 1 在线 (ACUserDevice.getStatus)
     */
    public static final int OFFLINE = 0;
    /**
     * 推送订阅的数据表: 插座的运行状态, 主键为设备物理ID
     */
    private static final String PUSH_CLASS_NAME = "plug";
    /**
     * 发给设备的命令的超时, 毫秒
     */
    private static final int TIMEOUT = 5000;

    /**
     * 在线状态, 取自带状态的设备列表; 列表中没有该设备(已解绑)时按离线回报
     */
    public static void queryDeviceStatus(final String physicalDeviceId, long subDomainId, final WIFICallback<Integer> callback) {
        // Fetches the full bound list and scans it for the matching physical id.
        AC.bindMgr().listDevicesWithStatus(new PayloadCallback<List<ACUserDevice>>() {
            @Override
            public void success(List<ACUserDevice> devices) {
                // Starting at OFFLINE means an empty list or a missing device gives 0 through
                // onSuccess, never onFailure.
                int status = OFFLINE;
                for (ACUserDevice device : devices) {
                    // Calls equals on the argument, so physicalDeviceId must not be null; the
                    // first match wins.
                    if (physicalDeviceId.equals(device.getPhysicalDeviceId())) {
                        status = device.getStatus();
                        break;
                    }
                }
                callback.onSuccess(status);
            }

            @Override
            public void error(ACException e) {
                fail(callback, e);
            }
        });
    }

    /**
     * 绑定的设备及其在线状态
     */
    public static void listDevicesWithStatus(final WIFICallback<List<DeviceInfo>> callback) {
        // Each ACUserDevice becomes a DeviceInfo in the same order; an empty list gives an empty
        // list.
        AC.bindMgr().listDevicesWithStatus(new PayloadCallback<List<ACUserDevice>>() {
            @Override
            public void success(List<ACUserDevice> devices) {
                List<DeviceInfo> list = new ArrayList<DeviceInfo>();
                for (ACUserDevice device : devices) {
                    list.add(new DeviceInfo(device));
                }
                callback.onSuccess(list);
            }

            @Override
            public void error(ACException e) {
                fail(callback, e);
            }
        });
    }

    /**
     * 打开或关闭一路开关; 已知离线时不发送
     */
    public static void openOrClosePlug(String physicalDeviceId, long subDomainId, byte port, boolean open, int status,
                                       final WIFIVoidCallback callback) {
        // Only the status passed in is checked, with no fresh query. Any nonzero value lets the
        // command go out, and 0 fails at once with LOCAL_DEVICE_OFFLINE.
        if (status == OFFLINE) {
            callback.onFailure("device offline", ACException.LOCAL_DEVICE_OFFLINE);
            return;
        }
        // One command for one port, Open or Close, serialized by CmdGenerator and sent with the
        // CONTROL word; voidResult drops the device's reply bytes.
        CmdGenerator cmdGenerator = new CmdGenerator();
        cmdGenerator.addCmd(port, open ? ControlCmdEnum.Open : ControlCmdEnum.Close);
        send(physicalDeviceId, subDomainId, CmdWordDefine.CONTROL, cmdGenerator.toBytes(), voidResult(callback));
    }

    /**
     * 运行状态(第一条记录: 开关、电压、电流、功率)
     */
    public static void queryRunningState(String physicalDeviceId, long subDomainId, final WIFICallback<RunningStatus> callback) {
        // Reuses the per-port query and keeps only the first entry of the parsed list.
        TrendUtils.queryRunningState(physicalDeviceId, subDomainId, new WIFICallback<List<RunningStatus>>() {
            @Override
            public void onSuccess(List<RunningStatus> data) {
                // An empty parse result is reported as INVALID_PAYLOAD instead of a success with
                // no value.
                if (data.isEmpty()) {
                    callback.onFailure("no running state", ACException.INVALID_PAYLOAD);
                } else {
                    callback.onSuccess(data.get(0));
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                callback.onFailure(msg, code);
            }
        });
    }

    /**
     * 查询定时; indexId 为 0 时查询全部
     */
    public static void queryTimer(String physicalDeviceId, long subDomainId, byte indexId, final WIFICallback<List<TimerSetting>> callback) {
        // The payload is the single index byte, so index 3 sends {3}. An empty reply reaches
        // TimerSettingParser as a zero-length array.
        send(physicalDeviceId, subDomainId, CmdWordDefine.TIMER_QUERY, new byte[]{indexId}, new WIFICallback<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
                callback.onSuccess(TimerSettingParser.parse(data));
            }

            @Override
            public void onFailure(String msg, int code) {
                callback.onFailure(msg, code);
            }
        });
    }

    /**
     * 新增或修改定时(按序号)
     */
    public static void setTimer(String physicalDeviceId, long subDomainId, TimerSetting setting, WIFIVoidCallback callback) {
        // TimerSettingParser.toBytes encodes the whole setting as the TIMER_SET payload, and the
        // reply is discarded.
        send(physicalDeviceId, subDomainId, CmdWordDefine.TIMER_SET, TimerSettingParser.toBytes(setting), voidResult(callback));
    }

    public static void removeTimer(String physicalDeviceId, long subDomainId, byte indexId, WIFIVoidCallback callback) {
        // The payload is just the index byte, as in queryTimer.
        send(physicalDeviceId, subDomainId, CmdWordDefine.TIMER_REMOVE, new byte[]{indexId}, voidResult(callback));
    }

    /**
     * 启用(1)或停用(0)定时
     */
    public static void openOrCloseTimer(String physicalDeviceId, long subDomainId, byte indexId, byte open, WIFIVoidCallback callback) {
        // Two-byte payload, index first and flag second; for example, enabling index 2 sends {2,
        // 1}.
        send(physicalDeviceId, subDomainId, CmdWordDefine.OPENCLOSE_TIMER, new byte[]{indexId, open}, voidResult(callback));
    }

    /**
     * 连接推送服务并订阅设备的状态变化; 成功时回调订阅的数据表, 供取消订阅
     */
    public static void subscribe(String physicalDeviceId, long opType, final WIFICallback<ACPushTable> callback) {
        // The watched row is chosen by a primary key holding the physical id under the name
        // physicalDeviceId.
        ACObject primaryKey = new ACObject();
        primaryKey.put("physicalDeviceId", physicalDeviceId);
        // opType is cast to int for ACPushTable.
        final ACPushTable table = new ACPushTable(PUSH_CLASS_NAME, primaryKey, (int) opType);
        // watch runs only after connect succeeds; a connect failure goes to the callback and no
        // watch is attempted.
        AC.pushMgr().connect(new VoidCallback() {
            @Override
            public void success() {
                AC.pushMgr().watch(table, new VoidCallback() {
                    @Override
                    public void success() {
                        // Returns this same table instance so the caller can later pass it to
                        // unSubscribe.
                        callback.onSuccess(table);
                    }

                    @Override
                    public void error(ACException e) {
                        fail(callback, e);
                    }
                });
            }

            @Override
            public void error(ACException e) {
                fail(callback, e);
            }
        });
    }

    /**
     * 推送来的数据
     */
    public static void receive(final WIFICallback<ACPushReceive> callback) {
        // Each success from the push manager is passed straight on, and errors go through fail.
        AC.pushMgr().onReceive(new PayloadCallback<ACPushReceive>() {
            @Override
            public void success(ACPushReceive data) {
                callback.onSuccess(data);
            }

            @Override
            public void error(ACException e) {
                fail(callback, e);
            }
        });
    }

    /**
     * 取消订阅; callback 可为 null
     */
    public static void unSubscribe(ACPushTable table, final WIFIVoidCallback callback) {
        // Unlike the other methods here, both branches check the callback for null before using
        // it.
        AC.pushMgr().unwatch(table, new VoidCallback() {
            @Override
            public void success() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void error(ACException e) {
                if (callback != null) {
                    callback.onFailure(message(e), e.getErrorCode());
                }
            }
        });
    }

    /**
     * 发一条命令给设备, 回调设备回复的载荷
     */
    static void send(String physicalDeviceId, long subDomainId, int code, byte[] payload, final WIFICallback<byte[]> callback) {
        // The device is addressed by physical id and subdomain, with the command word and payload
        // wrapped in ACDeviceMsg and the 5000 ms TIMEOUT.
        AC.bindMgr().sendToDeviceWithOption(physicalDeviceId, subDomainId, new ACDeviceMsg(code, payload), TIMEOUT,
                new PayloadCallback<ACDeviceMsg>() {
                    @Override
                    public void success(ACDeviceMsg reply) {
                        // Null reply content becomes an empty array, so callers and parsers always
                        // receive a non-null array.
                        callback.onSuccess(reply.getContent() == null ? new byte[0] : reply.getContent());
                    }

                    @Override
                    public void error(ACException e) {
                        fail(callback, e);
                    }
                });
    }

    /**
     * Adapts a void callback to the byte form that send uses, dropping the reply bytes.
     */
    private static WIFICallback<byte[]> voidResult(final WIFIVoidCallback callback) {
        return new WIFICallback<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String msg, int code) {
                callback.onFailure(msg, code);
            }
        };
    }

    /**
     * Single point that turns an ACException into onFailure with its error code.
     */
    private static void fail(WIFICallback<?> callback, ACException e) {
        callback.onFailure(message(e), e.getErrorCode());
    }

    private static String message(ACException e) {
        // Uses getMessage and falls back to getDescription when that is null.
        return e.getMessage() != null ? e.getMessage() : e.getDescription();
    }
}
