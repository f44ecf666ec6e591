/*
 * Decodes a history payload into RunningStatus records. The first byte is the port, shared by
 * every record, and 11-byte records follow, each holding a timestamp, switch state, voltage,
 * current, power, fault flag and consumption.
 */
package solbevio.wifiplug.lib.model;

import solbevio.wifiplug.lib.util.BytesUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Description:   RunningStatus工具类
 *
 */
public class RunningStatusHistoryParser {
    public static List<RunningStatus> parse(byte[] payload) {
        List<RunningStatus> lstRet = new ArrayList<RunningStatus>();
        // A payload of 11 bytes or fewer gives an empty list; otherwise the bytes after the port
        // should be a whole number of 11-byte records.
        if (payload.length > 11) {
            byte bPort = payload[0];

            for (int i = 1; i < payload.length; ) {
                RunningStatus runningStatus = new RunningStatus();
                runningStatus.port = bPort;
                int iYear = 2000 + payload[i + 0];
                String sDate;
                // Record bytes 0 to 4 are the year offset from 2000, month, day, hour and minute,
                // and seconds are always 00. A record that fails to parse is skipped without being
                // added.
                sDate = String.format("%s-%s-%s %s:%s:00", iYear, payload[i + 1], payload[i + 2], payload[i + 3], payload[i + 4]);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date;
                try {
                    date = format.parse(sDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    i = i + 11;
                    continue;
                }
                runningStatus.reportTime = date.getTime();

                // 开关状态
                if ((payload[i + 5] & 0x80) == 0x80) {
                    runningStatus.currentState = true;
                }
                // 瞬时电压
                String sTmp = BytesUtil.byteToBit(payload[i + 5]);
                String sEleCurrent = sTmp.substring(1, 4);
                String sVoltage = sTmp.substring(4, 8);
                sVoltage = sVoltage + BytesUtil.byteToBit(payload[i + 6]);
                runningStatus.voltage = Integer.parseInt(sVoltage, 2);

                // 瞬时电流
                sEleCurrent = sEleCurrent + BytesUtil.byteToBit(payload[i + 7]);
                runningStatus.electricCurrent = Integer.parseInt(sEleCurrent, 2);

                //瞬时功率
                byte[] power = BytesUtil.subBytes(payload, i + 8, 2);
                runningStatus.instantaneousPower = BytesUtil.bytesToInt(power);

                // 电量和故障
                runningStatus.hasFault = false;
                if ((payload[i + 10] & 0x80) == 0x80) {
                    runningStatus.hasFault = true;
                }
                // Byte 10 has bit 7 as the fault flag and its low seven bits as consumption, from
                // 0 to 127.
                runningStatus.powerConsumption = payload[i + 10] & 0x7f;

                i = i + 11;
                lstRet.add(runningStatus);
            }
        }
        return lstRet;
    }
}
