/*
 * Decodes a live status payload of 7-byte records into RunningStatus objects, each stamped with
 * the time of parsing. Each record starts with its own port byte, followed by the same six reading
 * bytes as a history record.
 */
package solbevio.wifiplug.lib.model;

import solbevio.wifiplug.lib.util.BytesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:   Relay
 *
 */
public class RunningStatusParser {
    public static List<RunningStatus> parse(byte[] payload) {
        List<RunningStatus> lstRet = new ArrayList<RunningStatus>();
        // A payload of 6 bytes or fewer gives an empty list; otherwise the length should be a
        // multiple of 7.
        if (payload.length > 6) {
            for (int i = 0; i < payload.length; ) {
                RunningStatus runningStatus = new RunningStatus();
                runningStatus.port = payload[i + 0];
                // 时间戳
                runningStatus.reportTime = System.currentTimeMillis();
                // 开关状态
                if ((payload[i + 1] & 0x80) == 0x80) {
                    runningStatus.currentState = true;
                }
                // 瞬时电压
                String sTmp = BytesUtil.byteToBit(payload[i + 1]);
                String sEleCurrent = sTmp.substring(1, 4);
                String sVoltage = sTmp.substring(4, 8);
                sVoltage = sVoltage + BytesUtil.byteToBit(payload[i + 2]);
                runningStatus.voltage = Integer.parseInt(sVoltage, 2);

                // 瞬时电流
                sEleCurrent = sEleCurrent + BytesUtil.byteToBit(payload[i + 3]);
                runningStatus.electricCurrent = Integer.parseInt(sEleCurrent, 2);

                //瞬时功率
                byte[] power = BytesUtil.subBytes(payload, i + 4, 2);
                runningStatus.instantaneousPower = BytesUtil.bytesToInt(power);

                // 电量和故障
                runningStatus.hasFault = false;
                if ((payload[i + 6] & 0x80) == 0x80) {
                    runningStatus.hasFault = true;
                }
                // Bit 7 is the fault flag, and the low seven bits give consumption from 0 to 127.
                runningStatus.powerConsumption = payload[i + 6] & 0x7f;

                i = i + 7;
                lstRet.add(runningStatus);
            }
        }
        return lstRet;
    }
}
