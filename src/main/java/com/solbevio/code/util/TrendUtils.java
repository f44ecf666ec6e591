/*
 * Queries a plug's running status through DeviceUtils.send with the RUNNING_QUERY word and an
 * empty payload, then parses the reply with RunningStatusParser. Separately maps one RunningStatus
 * into a StatDetailEntity for display.
 */
package com.solbevio.code.util;

import com.solbevio.code.listener.WIFICallback;
import com.solbevio.mode.entity.StatDetailEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import solbevio.wifiplug.lib.model.CmdWordDefine;
import solbevio.wifiplug.lib.model.RunningStatus;
import solbevio.wifiplug.lib.model.RunningStatusParser;

/**
 * 运行状态(电压、电流、功率)的读取与转换
 */
public class TrendUtils {

    /**
     * 查询运行状态, 每路一条
     */
    public static void queryRunningState(String physicalDeviceId, long subDomainId, final WIFICallback<List<RunningStatus>> callback) {
        // The query carries no arguments, and an empty reply reaches the parser as a zero-length
        // array.
        DeviceUtils.send(physicalDeviceId, subDomainId, CmdWordDefine.RUNNING_QUERY, new byte[0], new WIFICallback<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
                callback.onSuccess(RunningStatusParser.parse(data));
            }

            @Override
            public void onFailure(String msg, int code) {
                callback.onFailure(msg, code);
            }
        });
    }

    /**
     * 运行状态转统计详情, 数值按设备上报的原值
     */
    public static StatDetailEntity convertRunningStatusToStatDetail(RunningStatus status) {
        StatDetailEntity detail = new StatDetailEntity();
        // Treats reportTime as epoch milliseconds and formats it in the default time zone,
        // dropping the seconds.
        detail.Time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(status.reportTime));
        detail.voltage = status.voltage;
        detail.electricCurrent = status.electricCurrent;
        detail.instantaneousPower = status.instantaneousPower;
        return detail;
    }
}
